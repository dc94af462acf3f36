// Stands in for the application server (com.iizix), which can't be had here: it does the server's
// part in starting the app and no more.
package com.iizix.server;

import cloud.normelin.icu.MainVS;
import cloud.normelin.icu.data.DBOps;
import cloud.normelin.icu.team.TeamMember;
import cloud.normelin.icu.team.TeamMembers;
import cloud.normelin.icu.ui.phone.portrait.Gallery_phone_portrait;

import com.iizix.NotFoundException;
import com.iizix.api.ui.UIPanel;
import com.iizix.prop.PropCnr;
import com.iizix.server.db.DBUtilities;
import com.iizix.server.db.GroupInfo;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;

public class Launcher {

  public static void main(String[] args) throws Throwable {
    // The server's settings, where the command line gives none.
    System.getProperties().putIfAbsent("iizix.db.url", "jdbc:h2:./target/icu");
    System.getProperties().putIfAbsent("iizix.mailsender.ICU-MailSender", "icu@localhost");
    addSampleMembers();
    new MainVS(assets());

    for (TeamMember member : TeamMembers.getTeamMembers()) {
      System.out.println("Team member: " + member.user.name + " (" + member.icon + ", " + member.image + ")");
    }
    System.out.println("Completed: " + DBOps.getInstance(null).getMissionData().getCompletedPercentage() + "%");
    System.out.println("Donut chart: " + DBOps.getDonutChart_en());
    UIPanel gallery = UIPanel.create(Gallery_phone_portrait.class);
    System.out.println("Phone portrait gallery: " + Arrays.toString(gallery.getGallery("gallery").getValue()));

    System.out.println("Press Enter to stop the server.");
    for (int c = System.in.read(); c != -1 && c != '\n'; c = System.in.read()) {
    }
    System.out.println("Stopping: the app stops at its next tick, within 20 s.");
    ServerShell.getInstance().stop();
    System.out.println("Server stopped.");
  }

  /**
   * The app's assets, icu:/, from the class path.
   */
  public static PropCnr assets() throws Exception {
    return new PropCnr(Path.of(Launcher.class.getResource("/icu").toURI()));
  }

  /**
   * On a new database, adds the sample members as the server's own data: Alice in ICU-Team, Bruno
   * in ICU-Team and ICU-Admin.
   */
  public static void addSampleMembers() throws Exception {
    try (Connection conn = DBUtilities.getPooledConnection()) {
      try {
        GroupInfo.getGroup(conn, "ICU-Team");
        return;
      } catch (NotFoundException e) {
        // A new database
      }
      int team = GroupInfo.createGroup(conn, "ICU-Team", "Sample team", false, true).gid;
      int admin = GroupInfo.createGroup(conn, "ICU-Admin", "Sample admins", false, true).gid;
      conn.createStatement().execute("INSERT INTO iz_users VALUES('Alice'), ('Bruno');"
          + "INSERT INTO iz_group_members VALUES(" + team + ", 'Alice'), (" + team + ", 'Bruno'), (" + admin + ", 'Bruno')");
      conn.commit();
    }
  }
}
