/*
 * Keeps the app's log table in a static list that every caller shares. loadLogEntries creates the
 * table where absent, reads every row sorted by log_time and then swaps the whole list in, while
 * getLogEntries hands out whatever list the last load left.
 */
package cloud.normelin.icu.data;

import com.iizix.server.db.DBUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the app's log table: when, which member, what.
 */
public class LogEntry {

  /**
   * Starts as an empty immutable list, so getLogEntries before any load gives an empty list rather
   * than null.
   */
  private static List<LogEntry> logEntries = List.of();

  public final Timestamp time;
  public final String userName;
  public final String text;

  private LogEntry(Timestamp time, String userName, String text) {
    this.time = time;
    this.userName = userName;
    this.text = text;
  }

  /**
   * Reads the log table, created where absent, into memory in time order.
   */
  public static void loadLogEntries() throws SQLException {
    List<LogEntry> entries = new ArrayList<>();
    try (Connection conn = DBUtilities.getPooledConnection(); Statement st = conn.createStatement()) {
      st.execute("CREATE TABLE IF NOT EXISTS icu_log(log_time TIMESTAMP, user_name VARCHAR(100), log_text VARCHAR(1000))");
      conn.commit();
      ResultSet rs = st.executeQuery("SELECT log_time, user_name, log_text FROM icu_log ORDER BY log_time");
      while (rs.next()) {
        entries.add(new LogEntry(rs.getTimestamp(1), rs.getString(2), rs.getString(3)));
      }
    }
    // Assigned only after every row is read, so a query that throws leaves the previous list in
    // place.
    logEntries = entries;
  }

  public static List<LogEntry> getLogEntries() {
    return logEntries;
  }
}
