// Stands in for the application server's API.
package com.iizix.server.db;

import com.iizix.NotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A row of the server's groups table.
 */
public class GroupInfo {
  public final int gid;

  private GroupInfo(int gid) {
    this.gid = gid;
  }

  public static GroupInfo getGroup(Connection conn, String name) throws SQLException, NotFoundException {
    try (PreparedStatement ps = conn.prepareStatement("SELECT gid FROM iz_groups WHERE name = ?")) {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        throw new NotFoundException("Group \"" + name + "\" not found");
      }
      return new GroupInfo(rs.getInt(1));
    }
  }

  /**
   * Inserts the group; the caller commits.
   */
  public static GroupInfo createGroup(Connection conn, String name, String descr, boolean isSystem, boolean isEnabled)
      throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(
        "INSERT INTO iz_groups(name, descr, is_system, is_enabled) VALUES(?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
      ps.setString(1, name);
      ps.setString(2, descr);
      ps.setBoolean(3, isSystem);
      ps.setBoolean(4, isEnabled);
      ps.executeUpdate();
      ResultSet keys = ps.getGeneratedKeys();
      keys.next();
      return new GroupInfo(keys.getInt(1));
    }
  }
}
