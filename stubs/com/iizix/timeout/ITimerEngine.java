// Stands in for the application server's API.
package com.iizix.timeout;

public interface ITimerEngine {
  boolean isDisposed();

  /**
   * Fires the listener once after the delay in milliseconds.
   */
  ITimeoutTask registerTimeout(long delay, String name, ITimeoutListener listener);
}
