/*
 * Starts the app once for the whole class, through MainVS on the launcher's sample members, and
 * checks what that start left behind: groups, log, team members, images, role checks, mission
 * progress, weight text, donut charts and the gallery panel. Every test shares the one DBOps
 * instance and database, so rows a test inserts stay for the others.
 */
package cloud.normelin.icu.data;

import static org.junit.jupiter.api.Assertions.*;

import cloud.normelin.icu.MainVS;
import cloud.normelin.icu.team.TeamMembers;
import cloud.normelin.icu.ui.phone.portrait.Gallery_phone_portrait;

import com.iizix.NotFoundException;
import com.iizix.api.ui.UI;
import com.iizix.api.ui.UIPanel;

import com.iizix.server.Launcher;
import com.iizix.server.db.DBUtilities;
import com.iizix.server.db.GroupInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The app started by MainVS on a new database holding the launcher's sample members.
 */
class DBOpsTest {

  /**
   * Set once in start and read by every test.
   */
  static DBOps dbOps;

  @BeforeAll
  static void start() throws Throwable {
    // Set before MainVS, since StartFailureTest shows that a start without this sender fails with
    // NotFoundException.
    System.setProperty("iizix.mailsender.ICU-MailSender", "icu@localhost");
    // Adds ICU-Team and ICU-Admin with Alice and Bruno only when ICU-Team is absent, so a database
    // that already has them gets nothing new.
    Launcher.addSampleMembers();
    new MainVS(Launcher.assets());
    dbOps = DBOps.getInstance();
  }

  @Test
  void startSetsUpGroupsMembersLogAndIcons() throws Throwable {
    try (Connection conn = DBUtilities.getPooledConnection(); Statement st = conn.createStatement()) {
      // ICU-Team and ICU-Admin existed before the start and are reused
      ResultSet rs = st.executeQuery("SELECT name, COUNT(*) FROM iz_groups GROUP BY name ORDER BY name");
      // Expects exactly these three groups, each with a count of 1: ICU-Follower is the only one
      // the start adds, and a second ICU-Team or ICU-Admin would count 2.
      for (String group : List.of("ICU-Admin", "ICU-Follower", "ICU-Team")) {
        assertTrue(rs.next());
        assertEquals(group, rs.getString(1));
        assertEquals(1, rs.getInt(2));
      }
      assertFalse(rs.next());
      // Bruno's later row is inserted first, so the expected order first, second can only come
      // from sorting by log_time.
      st.execute("INSERT INTO icu_log VALUES('2024-02-13 08:00:00', 'Bruno', 'second'), ('2024-02-12 07:30:00', 'Alice', 'first')");
      conn.commit();
    }
    // Reloaded because the list in memory holds only what the last load read.
    LogEntry.loadLogEntries();
    assertEquals(List.of("first", "second"), LogEntry.getLogEntries().stream().map(entry -> entry.text).toList());

    // The members come in user-name order, and the stub images print as their file names, icon
    // first.
    assertEquals(List.of("Alice:Alice-icon.png:Alice.png", "Bruno:Bruno-icon.png:Bruno.png"), TeamMembers.getTeamMembers()
        .stream().map(member -> member.user.name + ":" + member.icon + ":" + member.image).toList());
    assertEquals("iiziAdmin", DBOps.systemTeamMember.user.name);
    assertEquals("ICU-System.png", DBOps.systemTeamMember.image.toString());
    assertEquals("RIB-icon.png", DBOps.iconRIB.toString());
    // A second call with null assets returns the instance already started.
    assertSame(dbOps, DBOps.getInstance(null));
  }

  @Test
  void roleChecksFollowTheGroups() throws Exception {
    try (Connection conn = DBUtilities.getPooledConnection()) {
      // Each role check takes an array of groups, so one-element arrays test each group alone.
      GroupInfo[] follower = { GroupInfo.getGroup(conn, "ICU-Follower") };
      GroupInfo[] team = { GroupInfo.getGroup(conn, "ICU-Team") };
      GroupInfo[] admin = { GroupInfo.getGroup(conn, "ICU-Admin") };
      GroupInfo[] none = { GroupInfo.createGroup(conn, "Other", "None of the app's", false, true) };
      // The flags are valid, team, admin in the order roles builds them; each group grants its own
      // role and every role below it.
      assertArrayEquals(new boolean[] { true, false, false }, roles(follower));
      assertArrayEquals(new boolean[] { true, true, false }, roles(team));
      assertArrayEquals(new boolean[] { true, true, true }, roles(admin));
      // A group outside the app's three grants no role.
      assertArrayEquals(new boolean[] { false, false, false }, roles(none));
    }
  }

  private static boolean[] roles(GroupInfo[] groups) {
    return new boolean[] { dbOps.isValidUser(groups), dbOps.isTeamUser(groups), dbOps.isAdminUser(groups) };
  }

  @Test
  void missionDataIsACopyCompletedNowThatTheWindowHasClosed() {
    MissionData missionData = dbOps.getMissionData();
    // Each call returns a new copy.
    assertNotSame(missionData, dbOps.getMissionData());
    // The window has closed, so the percentage is capped at 100.
    assertEquals(100, missionData.getCompletedPercentage());
  }

  @Test
  void formatWeightRoundsToTenthsOfThousands() {
    assertEquals("999", DBOps.formatWeight(999));
    // From 1000 up the weight is shown in thousands with one decimal and a comma, as 12345 gives
    // 12,3K.
    assertEquals("1,0K", DBOps.formatWeight(1000));
    assertEquals("12,3K", DBOps.formatWeight(12345));
  }

  @Test
  void donutChartsShowThePercentageAndAreRebuiltOnlyWhenItChanges() {
    String en = DBOps.getDonutChart_en().toString();
    assertTrue(en.contains(">100%<") && en.contains("COMPLETED"), en);
    assertTrue(DBOps.getDonutChart_fr().toString().contains("ACCOMPLIE"));
    // false because the charts were already built for 100; the first 42 rebuilds, the second finds
    // it unchanged.
    assertFalse(DBOps.createDonutCharts(100));
    assertTrue(DBOps.createDonutCharts(42));
    assertFalse(DBOps.createDonutCharts(42));
    assertTrue(DBOps.getDonutChart_fr().toString().contains(">100%<"));
    // Values outside 0 to 100 are refused.
    assertThrows(IllegalArgumentException.class, () -> DBOps.createDonutCharts(101));
    assertThrows(IllegalArgumentException.class, () -> DBOps.createDonutCharts(-1));
  }

  @Test
  void galleryPanelShowsTheMembersImagesInOrder() throws Exception {
    UIPanel panel = UIPanel.create(Gallery_phone_portrait.class);
    // The gallery holds the members' images, not their icons, in user-name order.
    assertEquals("[Alice.png, Bruno.png]", Arrays.toString(panel.getGallery("gallery").getValue()));
  }

  /**
   * No panel resource exists at this ref.
   */
  @UI(ref = "icu:/panel/phone/none")
  static class NoPanel {
  }

  @Test
  void panelRefWithoutResourceIsRefused() {
    NotFoundException e = assertThrows(NotFoundException.class, () -> UIPanel.create(NoPanel.class));
    assertTrue(e.getMessage().contains("icu:/panel/phone/none"), e.getMessage());
  }
}
