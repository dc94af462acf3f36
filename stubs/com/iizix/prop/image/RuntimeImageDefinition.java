// Stands in for the application server's API.
package com.iizix.prop.image;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * An image read from a file, shown by its file name.
 */
public class RuntimeImageDefinition {
  public final String name;
  public final byte[] data;

  public RuntimeImageDefinition(Path file) throws IOException {
    name = file.getFileName().toString();
    data = Files.readAllBytes(file);
  }

  @Override
  public String toString() {
    return name;
  }
}
