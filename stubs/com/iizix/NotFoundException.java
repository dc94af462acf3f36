// Stands in for the application server's API.
package com.iizix;

public class NotFoundException extends Exception {
  public NotFoundException(String message) {
    super(message);
  }
}
