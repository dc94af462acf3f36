/*
 * Keeps one shared object that sets up the server-side state of the expedition and keeps it
 * refreshed. The first getInstance(assets) call checks the timer engine and mail sender, then
 * loads or creates the admin, team and follower groups and initializes team members. It then loads
 * log entries and the required icons and builds the system team member. Finally it starts a
 * repeating 20-second timeout. Each tick re-reads the completion percentage from MissionData and
 * runs the registered Runnables, and the donut getters rebuild their HTML only when that
 * percentage has changed. Once stopInstance runs, the no-arg accessor throws and no further ticks
 * are scheduled.
 */
package cloud.normelin.icu.data;

import cloud.normelin.icu.MainVS;
import cloud.normelin.icu.team.TeamMember;
import cloud.normelin.icu.team.TeamMembers;

import com.iizix.GenericListener;
import com.iizix.ILog;
import com.iizix.NotFoundException;
import com.iizix.mail.MailSender;
import com.iizix.prop.FolderURIPropCnr;
import com.iizix.prop.PropCnr;
import com.iizix.prop.image.RuntimeImageDefinition;
import com.iizix.server.IServer;
import com.iizix.server.ServerShell;
import com.iizix.server.db.DBUtilities;
import com.iizix.server.db.GroupInfo;
import com.iizix.server.user.AuthenticatedUser;
import com.iizix.server.user.UserAuthentication;
import com.iizix.text.KString;
import com.iizix.text.KStringException;
import com.iizix.timeout.ITimeoutListener;
import com.iizix.timeout.ITimeoutTask;
import com.iizix.timeout.ITimerEngine;
import com.iizix.timeout.engine.TimerEngine;

import jakarta.mail.NoSuchProviderException;
import jakarta.mail.internet.AddressException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Single instance that sets up the groups and team members and loads data from the database into memory.
 */
public class DBOps {

  /**
   * When true, each timeout registration is logged at INFO level with the instance hash code.
   */
  private static boolean doTimerTracing = false;
  private static final String ICU_MAIL_SENDER_NAME = "ICU-MailSender";
  private static final String ADMIN_GROUP = "ICU-Admin";
  private static final String ADMIN_DESCR = "Administrators of The Impossible Cleanup Expedition";
  private static final String TEAM_GROUP = "ICU-Team";
  private static final String TEAM_DESCR = "Team members of The Impossible Cleanup Expedition";
  private static final String FOLLOWER_GROUP = "ICU-Follower";
  private static final String FOLLOWER_DESCR = "Followers of The Impossible Cleanup Expedition";
  /**
   * Milliseconds passed to the timer engine on every registration.
   */
  private static final long TIMEOUT_INTERVAL = 20_000L;
  private static final String TIMEOUT_NAME = "ICU-Timeout";
  
  /**
   * The mission start and stop instants below are fixed in this zone, not in the server's zone.
   */
  public static final ZoneId PITCAIRN_zoneID = ZoneId.of("Pacific/Pitcairn");
  public static final ZoneId UTC_zoneID = ZoneId.of("UTC");
  
  static final LocalDateTime mission2019DateTime = LocalDateTime.of(2019, Month.JUNE, 21, 16, 48);

  static final LocalDate startDate = LocalDate.of(2024, Month.FEBRUARY, 12);
  static final LocalDate stopDate = LocalDate.of(2024, Month.FEBRUARY, 29);
  /**
   * Inclusive day count: 2024 is a leap year, so Feb 29 minus Feb 12 is 17 epoch days, plus 1
   * gives 18.
   */
  static final int missionDayCount =  (int)(stopDate.toEpochDay()-startDate.toEpochDay())+1;

  static final LocalTime clockInTime = LocalTime.of(7, 0);
  static final LocalTime clockOutTime = LocalTime.of(21, 0);
  static final int CLOCK_MIN_MINUTES = -8;
  static final int CLOCK_MAX_MINUTES = 8;
  public static boolean useAutoClockIn = true;
  public static boolean useAutoClockOut = true;

  static LocalTime override_clockInTime;
  static LocalTime override_clockOutTime;
  /**
   * 07:00 on the start date and 21:00 on the stop date, both Pitcairn local time.
   */
  public static final ZonedDateTime startZonedDateTime = ZonedDateTime.of(startDate, clockInTime, PITCAIRN_zoneID);
  public static final ZonedDateTime stopZonedDateTime = ZonedDateTime.of(stopDate, clockOutTime, PITCAIRN_zoneID);
  /**
   * Whole epoch seconds times 1000; the clock times have zero seconds, so no precision is lost.
   */
  public static final long startDateTimeMillis = startZonedDateTime.toEpochSecond()*1000L;

  public static final long stopDateTimeMillis = stopZonedDateTime.toEpochSecond()*1000L;
  static final long timeOffset = 0L;
  
  /**
   * Written only inside the synchronized getInstance(assets), and reset to null when setup fails.
   */
  private static DBOps singleton;
  public static TeamMember systemTeamMember;
  
  public static RuntimeImageDefinition collectIcon;
  public static RuntimeImageDefinition removeIcon;
  public static RuntimeImageDefinition recycleIcon;
  public static RuntimeImageDefinition iconBUOY;
  public static RuntimeImageDefinition iconPADDLE;
  public static RuntimeImageDefinition iconPARASAIL;
  public static RuntimeImageDefinition iconPONTOON;
  public static RuntimeImageDefinition iconRIB;

  /**
   * Volatile because the timer thread writes it on each tick while the donut getters read it from
   * other threads.
   */
  private static volatile int nowCompletedPercent;
  /**
   * Starts at 0, but the cached charts start as null, so the first call still builds both.
   */
  private static int currentProgressPercent = 0;
  /**
   * Cached chart markup; null means it must be rebuilt before it is returned.
   */
  private static KString en_ksCurrentProgressDonut;
  private static KString fr_ksCurrentProgressDonut;
  
  private final ITimerEngine timerEngine;
  private final ITimeoutListener timeoutListener;
  /**
   * Replaced on every registration, so stopInstance always cancels the most recent one-shot task.
   */
  private ITimeoutTask timeoutTask;

  private final MailSender mailSender;
  
  private final GroupInfo teamGroup; 
  private final GroupInfo adminGroup; 
  private final GroupInfo followerGroup; 

  /**
   * Set only by stopInstance; it blocks re-registration of the timeout and makes the no-arg
   * getInstance throw.
   */
  private boolean isStopped;

  /**
   * Creates the single instance on the first call and ignores assets on later calls. The group,
   * member and icon setup below runs until it succeeds once. Every required icon or image must exist, or the
   * whole setup fails with NotFoundException. Any failure is logged as severe and rethrown to the
   * caller, and the next call starts the setup afresh.
   */
  public static synchronized DBOps getInstance(PropCnr assets) throws Throwable {
    DBOps instance = singleton;
    if (instance == null) {
      // The field is assigned before the log entries and icons load; a failure below clears it, so
      // later calls return this same object only once it is whole.
      singleton = instance = new DBOps(assets);

      try {
        LogEntry.loadLogEntries();
        
        FolderURIPropCnr imageFolder = assets.getProp("team", FolderURIPropCnr.class);
        RuntimeImageDefinition systemIcon = TeamMembers.createIcon(imageFolder, "ICU-System");
        if (systemIcon == null) {
          throw new NotFoundException("User ICU-System icon not found");
        }
        RuntimeImageDefinition systemImage = TeamMembers.createImage(imageFolder, "ICU-System");
        if (systemImage == null) {
          throw new NotFoundException("User ICU-System image not found");
        }
        
        collectIcon = TeamMembers.createIcon(imageFolder, "COLLECT");
        if (collectIcon == null) {
          throw new NotFoundException("COLLECT icon not found");
        }

        removeIcon = TeamMembers.createIcon(imageFolder, "REMOVE");
        if (removeIcon == null) {
          throw new NotFoundException("REMOVE icon not found");
        }

        recycleIcon = TeamMembers.createIcon(imageFolder, "RECYCLE");
        if (recycleIcon == null) {
          throw new NotFoundException("RECYCLE icon not found");
        }

        
        iconBUOY = TeamMembers.createIcon(imageFolder, "BUOY");
        if (iconBUOY == null) {
          throw new NotFoundException("BUOY icon not found");
        }

        iconPADDLE = TeamMembers.createIcon(imageFolder, "PADDLE");
        if (iconPADDLE == null) {
          throw new NotFoundException("PADDLE icon not found");
        }

        iconPARASAIL = TeamMembers.createIcon(imageFolder, "PARASAIL");
        if (iconPARASAIL == null) {
          throw new NotFoundException("PARASAIL icon not found");
        }

        iconPONTOON = TeamMembers.createIcon(imageFolder, "PONTOON");
        if (iconPONTOON == null) {
          throw new NotFoundException("PONTOON icon not found");
        }

        iconRIB = TeamMembers.createIcon(imageFolder, "RIB");
        if (iconRIB == null) {
          throw new NotFoundException("RIB icon not found");
        }
        
        AuthenticatedUser systemAdmin = UserAuthentication.getInstance().getUser("iiziAdmin");
        
        systemTeamMember = new TeamMember(systemAdmin, systemIcon, systemImage);
        
        // Reads the percentage before the first tick so the donut getters show a real value right
        // after setup; registerTimeout can only run here because the constructor creates the
        // listener without registering it.
        nowCompletedPercent = instance.missionData.getCompletedPercentage();
        instance.registerTimeout();
        if (doTimerTracing) {
          ILog.INFO(DBOps.class, "Registered first timeout listener: DBOps instance " + instance.hashCode());
        }

      } catch (Throwable e) {
        ILog.SEVERE(DBOps.class, "ICU - SEVERE ERROR\n\n*** FAILED LOADING THE LOG ENTRIES OR GENERATING THE IN-MEMORY DATABASE ***\n\n", e);
        singleton = null;
        throw e;
      }
    }
    return instance;
  }
  
  
  /**
   * Accessor for code in this package; it throws if setup never succeeded, if it failed and
   * cleared the field, or if the instance was stopped.
   */
  static DBOps getInstance() {
    DBOps instance = singleton;
    if (instance == null) {
      throw new IllegalStateException("The DBOps instance is NOT INITIALIZED");
    }
    if (instance.isStopped) {
      throw new IllegalStateException("The DBOps instance is STOPPED");
    }
    return instance;
  }

  
  /**
   * Values under 1000, including negatives, print as plain integers. Larger ones are shown in
   * thousands with one decimal, and the decimal point becomes a comma: 12345 → 123.45 → rounds to
   * 123 → 12.3 → "12,3K". 1950 → 19.5 → rounds to 20 → "2,0K".
   */
  public static String formatWeight(int weight) {
    return weight < 1000 ? Integer.toString(weight)
            : (String.format("%.1fK", Math.round(weight/100.) / 10.)).replace('.', ',');
  }
  
  /**
   * Throws outside 0..100. A new percentage drops both cached charts, and any missing chart is
   * then rebuilt. Returns true if at least one was rebuilt. Example: at setup with 0, the
   * percentages match, but both caches are null, so both are built and true is returned.
   */
  static synchronized boolean createDonutCharts(int percentComplete) {
    if (percentComplete < 0 || percentComplete > 100) {
      throw new IllegalArgumentException("percentComplete range invalid (0-100): " + percentComplete);
    }
    
    boolean changed = false;
    
    if (currentProgressPercent != percentComplete) {
      currentProgressPercent = percentComplete;
      fr_ksCurrentProgressDonut = en_ksCurrentProgressDonut = null;
    }
    if (en_ksCurrentProgressDonut == null) {
      changed = true;
      en_ksCurrentProgressDonut = createDonut(percentComplete, "COMPLETED");
    }
    if (fr_ksCurrentProgressDonut == null) {
      changed = true;
      fr_ksCurrentProgressDonut = createDonut(percentComplete, "ACCOMPLIE");
    }
    
    return changed;
  }
  
  /**
   * The radius 15.9155 equals 100/(2π), so the circumference is 100 and a stroke-dasharray of "p,
   * 100-p" draws exactly p percent of the ring. The dashoffset of 25 shifts the segment by a
   * quarter turn. The keyframes animate the dasharray from 0 up to that final split.
   */
  private static KString createDonut(int percentComplete, String completedText) {
    StringBuilder sb = new StringBuilder(
      "<div class='icu-donut-item'><style>@keyframes icu-donut{0%{stroke-dasharray:0,100}100%{stroke-dasharray:")
    .append(percentComplete).append(',').append(100-percentComplete)
    .append("}}</style><svg width='100%' height='100%' viewBox='0 0 40 40' class='icu-donut'><circle class='icu-donut-hole' cx='20' cy='20' r='15.91549430918954' fill='#fff'></circle><circle class='icu-donut-ring' cx='20' cy='20' r='15.91549430918954' fill='transparent' stroke-width='7'></circle><circle class='icu-donut-segment' cx='20' cy='20' r='15.91549430918954' fill='transparent' stroke-width='7' stroke-dasharray='")
    .append(percentComplete).append(' ').append(100-percentComplete)
    .append("' stroke-dashoffset='25' stroke-linecap='round'></circle><g class='icu-donut-text'><text y='50%' transform='translate(0,2)'><tspan x='50%' text-anchor='middle' class='icu-donut-percent'>")
    .append(percentComplete).append("%</tspan></text><text y='60%' transform='translate(0,2)'><tspan x='50%' text-anchor='middle' class='icu-donut-data'>")
    .append(completedText).append("</tspan></text></g></svg></div>");
    String html = sb.toString();
    try {
      // If the markup is rejected, the failure is logged and a plain-text placeholder is returned,
      // so callers never get null.
      return new KString(KString.Type.HTML, html, false);
    } catch (KStringException e) {
      ILog.SEVERE(DBOps.class, "Failed creating donut chart: " + html, e);
    }
    return KString.newPlainKString("Donut chart error");
  }
  
  /**
   * Both getters run under the class lock shared with createDonutCharts, refresh the cache from
   * the latest tick value, and then return it.
   */
  public static synchronized KString getDonutChart_en() {
    createDonutCharts(nowCompletedPercent);
    return en_ksCurrentProgressDonut;
  }
  public static synchronized KString getDonutChart_fr() {
    createDonutCharts(nowCompletedPercent);
    return fr_ksCurrentProgressDonut;
  }
  
  
  /**
   * Only performScheduledOperations reads this original; outside callers get a clone from the
   * method below.
   */
  private final MissionData missionData = new MissionData();
  public MissionData getMissionData() {
    // Return a copy
    return missionData.clone();
  }
  
  /**
   * Fails early if the timer engine is disposed or the named mail sender is not configured. All
   * three groups are loaded or created through one pooled connection, which is closed when the
   * block ends. The listener is created here, but the first registration is left to
   * getInstance(assets).
   */
  private DBOps(PropCnr assets) throws SQLException, IOException, AddressException, NoSuchProviderException, NotFoundException {
    timerEngine = TimerEngine.getSystemInstance();
    if (timerEngine.isDisposed()) {
      // This should practically never happen
      throw new InternalError("TimerEngine is disposed of");
    }
    // Check that mail sender is available
    mailSender = ServerShell.getInstance().getMailSender(ICU_MAIL_SENDER_NAME);
    if (mailSender == null) {
      throw new NotFoundException("Mail Sender name \""+ICU_MAIL_SENDER_NAME+"\" is not found in the iiziServer configuration");
    }

    try (Connection conn = DBUtilities.getPooledConnection()) 
    {
      adminGroup = loadCreateGroup(conn, ADMIN_GROUP, ADMIN_DESCR);
      teamGroup = loadCreateGroup(conn, TEAM_GROUP, TEAM_DESCR);
      followerGroup = loadCreateGroup(conn, FOLLOWER_GROUP, FOLLOWER_DESCR);
      
      TeamMembers.initialize(conn, adminGroup, teamGroup, assets);
    }
    
    // Timeouts here are one-shot. Each run re-registers itself, giving a 20 second cycle until the
    // server is stopping or stopped, the engine is disposed, the task is canceled, or stopInstance
    // is called.
    timeoutListener = () -> {
      /*
       * Check the global server state: stop when the server is stopping or stopped,
       * otherwise perform the scheduled operations and register a new timeout.
       */
      ServerShell server = ServerShell.getInstance();
      IServer.State state;
      // A missing server is treated like a stopped one; the assignment inside the condition keeps
      // the state for the STOPPING check that follows.
      if (server == null || (state = server.getState()) == IServer.State.STOPPED) {
        if (MainVS.useTraceMode) {
          ILog.WARNING(DBOps.class, "Server is stopped");
        }
        stopInstance();
        return;
      }
      if (state == IServer.State.STOPPING) {
        if (MainVS.useTraceMode) {
          ILog.WARNING(DBOps.class, "Server is stopping");
        }
        stopInstance();
        return;
      }
      if (timerEngine.isDisposed()) {
        if (MainVS.useTraceMode) {
          ILog.WARNING(DBOps.class, "Timeout listener exiting: timer engine disposed of");
        }
        stopInstance();
        return;
      }
      if (timeoutTask.isCanceled()) {
        if (MainVS.useTraceMode) {
          ILog.WARNING(DBOps.class, "Timeout listener exiting: task canceled");
        }
        stopInstance();
        return;
      }

      // Failures in the scheduled work are logged and not thrown, so one bad tick does not end the
      // 20-second cycle.
      try {
        performScheduledOperations();
       } catch (Throwable e) {
         ILog.SEVERE(getClass(), "Failed performScheduledOperations, scheduling a new timeout", e);
       }
      // After stopInstance has run, no new timeout is registered and the cycle ends.
      if (!isStopped) {
        registerTimeout();
        if (doTimerTracing) {
          ILog.INFO(DBOps.class, "Registered a new timeout listener: DBOps instance " + hashCode());
        }
      }
    };
     
  }

 /**
  * Does not clear the singleton field, so getInstance(assets) still returns this stopped object
  * while the no-arg getInstance throws. A task that is already null, before the first
  * registration, is simply skipped.
  */
 void stopInstance() {
    if (MainVS.useTraceMode) {
      ILog.INFO(DBOps.class, "DBOps stopped as new app available: DBOps instance " + hashCode());
    }
    isStopped = true;
    // A local copy, so the null check and the cancel act on the same task even if the field is
    // replaced meanwhile.
    final ITimeoutTask timeoutTask = this.timeoutTask;
    if (timeoutTask != null) {
      timeoutTask.cancel();
      if (MainVS.useTraceMode) {
        ILog.INFO(DBOps.class, "Canceled timeout listener: DBOps instance " + hashCode());
      }
    }
  }

  private void registerTimeout() { 
    // Each registration fires once; the returned task is kept so it can be checked for
    // cancellation and canceled.
    timeoutTask = timerEngine.registerTimeout(TIMEOUT_INTERVAL, TIMEOUT_NAME, timeoutListener);
  }


  public MailSender getMailSender() {
    return mailSender;
  }
 
  /**
   * GroupInfo.getGroup throws NotFoundException for an unknown name; the group is then created and
   * committed at once so it persists before the next group is loaded.
   */
  private GroupInfo loadCreateGroup(Connection conn, String name, String descr) throws SQLException {
    try {
      return GroupInfo.getGroup(conn, name);
    } catch (NotFoundException e) {
      GroupInfo groupInfo = GroupInfo.createGroup(conn, name, descr, false, true);
      conn.commit();
      return groupInfo;
    }
  }

  /**
   * True if any given group is the follower, team or admin group, compared by gid; an empty array
   * gives false.
   */
  public boolean isValidUser(GroupInfo[] groupInfos) {
    for (GroupInfo groupInfo : groupInfos) {
      if (groupInfo.gid == followerGroup.gid || groupInfo.gid == teamGroup.gid || groupInfo.gid == adminGroup.gid) {
        return true;
      }
    }
    return false;
  }
  

  /**
   * Admins count as team users here too; followers do not.
   */
  public boolean isTeamUser(GroupInfo[] groupInfos) {
    for (GroupInfo groupInfo : groupInfos) {
      if (groupInfo.gid == teamGroup.gid || groupInfo.gid == adminGroup.gid) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only the admin group's gid qualifies.
   */
  public boolean isAdminUser(GroupInfo[] groupInfos) {
    for (GroupInfo groupInfo : groupInfos) {
      if (groupInfo.gid == adminGroup.gid) {
        return true;
      }
    }
    return false;
  }
 
  /**
   * Runnables run on the timer thread once per tick, after the percentage refresh.
   */
  private GenericListener<Runnable> listeners = new GenericListener<>(Runnable.class);

  public boolean addListener(Runnable listener) {
    return listeners.addListener(listener);
  }
  public boolean removeListener(Runnable listener) {
    return listeners.removeListener(listener);
  }
  
  private void performScheduledOperations() {
    
    // Refreshed before the listeners run, so any listener that asks for a donut chart sees the new
    // value.
    nowCompletedPercent = missionData.getCompletedPercentage();

    // At a performScheduledOperations occurrence:
    // - call registered Runnable(s)
    listeners.forEach(listener -> listener.run());
  }

}
