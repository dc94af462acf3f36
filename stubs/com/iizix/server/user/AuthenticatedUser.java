// Stands in for the application server's API.
package com.iizix.server.user;

public class AuthenticatedUser {
  public final String name;

  public AuthenticatedUser(String name) {
    this.name = name;
  }
}
