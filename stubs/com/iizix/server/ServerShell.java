// Stands in for the application server's API.
package com.iizix.server;

import com.iizix.mail.MailSender;
import com.iizix.timeout.engine.TimerEngine;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

/**
 * The running server: its state and its configured mail senders.
 */
public class ServerShell implements IServer {
  private static final ServerShell instance = new ServerShell();
  private volatile State state = State.RUNNING;

  public static ServerShell getInstance() {
    return instance;
  }

  @Override
  public State getState() {
    return state;
  }

  /**
   * The mail sender whose address the setting iizix.mailsender.NAME gives, or null where none is
   * set.
   */
  public MailSender getMailSender(String name) throws AddressException {
    String address = System.getProperty("iizix.mailsender." + name);
    return address == null ? null : new MailSender(new InternetAddress(address, true));
  }

  /**
   * Reports stopping while the timeouts already registered fire once more, so that the apps see it
   * and end themselves, then reports stopped.
   */
  public void stop() throws InterruptedException {
    state = State.STOPPING;
    TimerEngine.getSystemInstance().dispose();
    state = State.STOPPED;
  }
}
