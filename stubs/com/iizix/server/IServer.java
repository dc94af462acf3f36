// Stands in for the application server's API.
package com.iizix.server;

public interface IServer {
  enum State { RUNNING, STOPPING, STOPPED }

  State getState();
}
