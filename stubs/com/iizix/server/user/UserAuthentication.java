// Stands in for the application server's API.
package com.iizix.server.user;

import com.iizix.server.db.DBUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks users up in the server's users table.
 */
public class UserAuthentication {
  private static final UserAuthentication instance = new UserAuthentication();

  public static UserAuthentication getInstance() {
    return instance;
  }

  /**
   * The user of that name, or null where there is none.
   */
  public AuthenticatedUser getUser(String name) throws SQLException {
    try (Connection conn = DBUtilities.getPooledConnection();
         PreparedStatement ps = conn.prepareStatement("SELECT name FROM iz_users WHERE name = ?")) {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? new AuthenticatedUser(rs.getString(1)) : null;
    }
  }
}
