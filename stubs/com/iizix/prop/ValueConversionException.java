// Stands in for the application server's API.
package com.iizix.prop;

public class ValueConversionException extends Exception {
  public ValueConversionException(String message) {
    super(message);
  }
}
