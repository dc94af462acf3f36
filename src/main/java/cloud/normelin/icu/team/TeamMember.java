package cloud.normelin.icu.team;

import com.iizix.prop.image.RuntimeImageDefinition;
import com.iizix.server.user.AuthenticatedUser;

/**
 * A user of the expedition with the icon and image that show them.
 */
public class TeamMember {

  public final AuthenticatedUser user;
  public final RuntimeImageDefinition icon;
  public final RuntimeImageDefinition image;

  /**
   * Takes the arguments as given, with no checks; TeamMembers checks the icon and image before
   * building one.
   */
  public TeamMember(AuthenticatedUser user, RuntimeImageDefinition icon, RuntimeImageDefinition image) {
    this.user = user;
    this.icon = icon;
    this.image = image;
  }
}
