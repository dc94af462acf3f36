// Stands in for the application server's API.
package com.iizix.server.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connections to the server's database, whose JDBC URL is the setting iizix.db.url (an in-memory
 * H2 database by default).
 */
public class DBUtilities {
  private static boolean tablesCreated;

  /**
   * Opens a connection with auto-commit off. The first one creates the server's tables of users,
   * groups and group members where absent, with the built-in user iiziAdmin.
   */
  public static synchronized Connection getPooledConnection() throws SQLException {
    Connection conn = DriverManager.getConnection(System.getProperty("iizix.db.url", "jdbc:h2:mem:iizix;DB_CLOSE_DELAY=-1"));
    conn.setAutoCommit(false);
    if (!tablesCreated) {
      try (Statement st = conn.createStatement()) {
        st.execute("CREATE TABLE IF NOT EXISTS iz_users(name VARCHAR(100) PRIMARY KEY)");
        st.execute("CREATE TABLE IF NOT EXISTS iz_groups(gid INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) UNIQUE,"
            + " descr VARCHAR(200), is_system BOOLEAN, is_enabled BOOLEAN)");
        st.execute("CREATE TABLE IF NOT EXISTS iz_group_members(gid INT, user_name VARCHAR(100), PRIMARY KEY(gid, user_name))");
        st.execute("MERGE INTO iz_users KEY(name) VALUES('iiziAdmin')");
      }
      conn.commit();
      tablesCreated = true;
    }
    return conn;
  }
}
