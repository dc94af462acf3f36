// Stands in for the application server's API.
package com.iizix.prop;

import java.nio.file.Path;

/**
 * A folder prop; its files are read through its path.
 */
public class FolderURIPropCnr extends PropCnr {
  public FolderURIPropCnr(Path path) {
    super(path);
  }
}
