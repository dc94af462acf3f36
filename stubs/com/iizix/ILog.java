// Stands in for the application server's API.
package com.iizix;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes through java.util.logging, to the logger named after the class.
 */
public interface ILog {
  static void INFO(Class<?> source, String message) {
    Logger.getLogger(source.getName()).info(message);
  }
  static void WARNING(Class<?> source, String message) {
    Logger.getLogger(source.getName()).warning(message);
  }
  static void SEVERE(Class<?> source, String message, Throwable e) {
    Logger.getLogger(source.getName()).log(Level.SEVERE, message, e);
  }
}
