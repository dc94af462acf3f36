// Stands in for the application server's API.
package com.iizix.mail;

import jakarta.mail.internet.InternetAddress;

/**
 * A mail sender that the server's configuration names, with its sender address.
 */
public class MailSender {
  public final InternetAddress address;

  public MailSender(InternetAddress address) {
    this.address = address;
  }
}
