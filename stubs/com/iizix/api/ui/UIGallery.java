// Stands in for the application server's API.
package com.iizix.api.ui;

import com.iizix.prop.ValueConversionException;
import com.iizix.prop.image.RuntimeImageDefinition;

/**
 * A gallery component: the images it shows.
 */
public class UIGallery {
  private RuntimeImageDefinition[] images = {};

  /**
   * Takes an array of images; any other value throws.
   */
  public void setValue(Object value) throws ValueConversionException {
    if (!(value instanceof RuntimeImageDefinition[] newImages)) {
      throw new ValueConversionException("A gallery shows images, not " + value);
    }
    images = newImages;
  }

  public RuntimeImageDefinition[] getValue() {
    return images;
  }
}
