// Stands in for the application server's API.
package com.iizix.timeout;

public interface ITimeoutTask {
  boolean isCanceled();
  void cancel();
}
