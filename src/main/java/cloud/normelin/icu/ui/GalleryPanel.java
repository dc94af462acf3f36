package cloud.normelin.icu.ui;

import cloud.normelin.icu.team.TeamMembers;

import com.iizix.api.ui.UICreateEvent;
import com.iizix.prop.ValueConversionException;
import com.iizix.prop.image.RuntimeImageDefinition;

/**
 * The setup shared by the gallery panels of every layout.
 */
public class GalleryPanel {

  /**
   * Fills the panel's gallery with the team members' images, in the order TeamMembers loaded them.
   */
  public void onPanelCreated(UICreateEvent e) throws ValueConversionException {
    // Reads the list when the panel is created, so a later load shows only in panels created after
    // it.
    e.getPanel().getGallery("gallery").setValue(TeamMembers.getTeamMembers().stream()
        .map(member -> member.image).toArray(RuntimeImageDefinition[]::new));
  }
}
