// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public class Files {

  public static byte[] readByteArray(File file) throws IOException {
    return java.nio.file.Files.readAllBytes(file.toPath());
  }

  public static void write(File file, String text, boolean append, String charset) throws IOException {
    java.nio.file.Files.write(file.toPath(), text.getBytes(Charset.forName(charset)),
        StandardOpenOption.CREATE, StandardOpenOption.WRITE,
        append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
  }

  public static void copy(File from, File to) throws IOException {
    java.nio.file.Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
