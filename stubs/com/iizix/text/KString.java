// Stands in for the application server's API.
package com.iizix.text;

/**
 * Plain or HTML text.
 */
public class KString {
  public enum Type { PLAIN, HTML }

  public final Type type;
  private final String text;

  public KString(Type type, String text, boolean translatable) throws KStringException {
    this(type, text);
  }

  public static KString newPlainKString(String text) {
    return new KString(Type.PLAIN, text);
  }

  private KString(Type type, String text) {
    this.type = type;
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
