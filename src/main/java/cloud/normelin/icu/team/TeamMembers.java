package cloud.normelin.icu.team;

import com.iizix.NotFoundException;
import com.iizix.prop.FolderURIPropCnr;
import com.iizix.prop.PropCnr;
import com.iizix.prop.image.RuntimeImageDefinition;
import com.iizix.server.db.GroupInfo;
import com.iizix.server.user.UserAuthentication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The team members of the admin and team groups, loaded once at the start.
 */
public class TeamMembers {

  /**
   * Replaced whole by initialize and never changed in place; it is empty before the first start.
   */
  private static List<TeamMember> teamMembers = List.of();

  /**
   * The image NAME.png in the folder, or null when absent.
   */
  public static RuntimeImageDefinition createImage(FolderURIPropCnr folder, String name) throws IOException {
    // Example: for user Alice this is team/Alice.png, and createIcon gives team/Alice-icon.png.
    Path file = folder.path.resolve(name + ".png");
    return Files.isRegularFile(file) ? new RuntimeImageDefinition(file) : null;
  }

  /**
   * The icon NAME-icon.png in the folder, or null when absent.
   */
  public static RuntimeImageDefinition createIcon(FolderURIPropCnr folder, String name) throws IOException {
    return createImage(folder, name + "-icon");
  }

  /**
   * Loads every user of the admin and team groups once, by user name, each with the icon and image
   * named after the user in the assets' team folder. A user without either fails the start.
   */
  public static void initialize(Connection conn, GroupInfo admin, GroupInfo team, PropCnr assets)
      throws SQLException, IOException, NotFoundException {
    FolderURIPropCnr imageFolder = assets.getProp("team", FolderURIPropCnr.class);
    List<TeamMember> members = new ArrayList<>();
    try (PreparedStatement ps = conn.prepareStatement(
        "SELECT DISTINCT user_name FROM iz_group_members WHERE gid IN (?, ?) ORDER BY user_name")) {
      ps.setInt(1, admin.gid);
      ps.setInt(2, team.gid);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String name = rs.getString(1);
        RuntimeImageDefinition icon = createIcon(imageFolder, name);
        // The icon is checked before the image, so a user lacking both reports the icon.
        if (icon == null) {
          throw new NotFoundException("User " + name + " icon not found");
        }
        RuntimeImageDefinition image = createImage(imageFolder, name);
        if (image == null) {
          throw new NotFoundException("User " + name + " image not found");
        }
        members.add(new TeamMember(UserAuthentication.getInstance().getUser(name), icon, image));
      }
    }
    // Set only after every user has passed, so a failed start keeps the previous list.
    teamMembers = members;
  }

  public static List<TeamMember> getTeamMembers() {
    return teamMembers;
  }
}
