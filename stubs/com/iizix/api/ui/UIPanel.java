// Stands in for the application server's API.
package com.iizix.api.ui;

import com.iizix.NotFoundException;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A panel created from its resource: a properties file of its components, name=type, under the
 * class path at the ref's path (icu:/x is icu/x). Galleries are the only type made here.
 */
public class UIPanel {
  private final Map<String, UIGallery> galleries = new HashMap<>();

  /**
   * Does the server's part for a @UI class: loads the panel resource named by its ref, creates the
   * class and calls its @OnUICreate methods with the panel.
   */
  public static UIPanel create(Class<?> uiClass) throws Exception {
    String ref = uiClass.getAnnotation(UI.class).ref();
    UIPanel panel = new UIPanel();
    Properties components = new Properties();
    try (InputStream in = UIPanel.class.getResourceAsStream("/" + ref.replace(":/", "/"))) {
      if (in == null) {
        throw new NotFoundException("Panel resource not found: " + ref);
      }
      components.load(in);
    }
    components.forEach((name, type) -> {
      if ("gallery".equals(type)) {
        panel.galleries.put((String)name, new UIGallery());
      }
    });
    Object ui = uiClass.getDeclaredConstructor().newInstance();
    for (Method method : uiClass.getMethods()) {
      if (method.isAnnotationPresent(OnUICreate.class)) {
        method.invoke(ui, new UICreateEvent(panel));
      }
    }
    return panel;
  }

  public UIGallery getGallery(String name) {
    return galleries.get(name);
  }
}
