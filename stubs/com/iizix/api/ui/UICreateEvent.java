// Stands in for the application server's API.
package com.iizix.api.ui;

public class UICreateEvent {
  private final UIPanel panel;

  public UICreateEvent(UIPanel panel) {
    this.panel = panel;
  }

  public UIPanel getPanel() {
    return panel;
  }
}
