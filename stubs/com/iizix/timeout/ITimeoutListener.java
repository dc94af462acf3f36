// Stands in for the application server's API.
package com.iizix.timeout;

public interface ITimeoutListener {
  void onTimeout();
}
