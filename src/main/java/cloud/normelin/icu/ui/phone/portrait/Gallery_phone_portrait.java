/*
 * Ties a panel resource to GalleryPanel's behaviour; its creation handler adds nothing of its own.
 */
package cloud.normelin.icu.ui.phone.portrait;

import cloud.normelin.icu.ui.GalleryPanel;

import com.iizix.api.ui.OnUICreate;
import com.iizix.api.ui.UI;
import com.iizix.api.ui.UICreateEvent;
import com.iizix.prop.ValueConversionException;

@UI(ref = "icu:/panel/phone/Small-and-Portrait/gallery-phone-portait")
public class Gallery_phone_portrait extends GalleryPanel {
    @OnUICreate(name = "")
    @Override
    public void onPanelCreated(UICreateEvent e) throws ValueConversionException {
        // Creation handling is left entirely to GalleryPanel, including any
        // ValueConversionException it throws.
        super.onPanelCreated(e);
    }
}
