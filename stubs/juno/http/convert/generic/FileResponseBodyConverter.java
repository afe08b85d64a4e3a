// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.http.convert.generic;

import java.io.File;

/** Where HttpRequest.execute(converter) saves a response body. */
public class FileResponseBodyConverter {

  private String dir;
  private String name;

  public FileResponseBodyConverter setDir(String dir) {
    this.dir = dir;
    return this;
  }

  public FileResponseBodyConverter setName(String name) {
    this.name = name;
    return this;
  }

  public File file() {
    return new File(dir, name);
  }
}
