// Stands in for the application server's API.
package com.iizix.prop;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A container of props backed by a folder: its props are its subfolders.
 */
public class PropCnr {
  public final Path path;

  public PropCnr(Path path) {
    this.path = path;
  }

  /**
   * The subfolder of that name as a FolderURIPropCnr, or null where there is none.
   */
  public <T> T getProp(String name, Class<T> type) {
    Path folder = path.resolve(name);
    return Files.isDirectory(folder) ? type.cast(new FolderURIPropCnr(folder)) : null;
  }
}
