package zaldetra.utils;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;

import juno.io.Files;

public class FileManager {

  /** The extension without the dot, case as is; "" when there is none. */
  public static String ext(File file) {
    return ext(file.getName());
  }

  public static String ext(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /** Joins the parts into a file and creates its parent folder. */
  public static File file(String first, String... more) {
    return parentMade(new File(java.nio.file.Paths.get(first, more).toString()));
  }

  public static File file(File dir, String... more) {
    return file(dir.getPath(), more);
  }

  private static File parentMade(File file) {
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null)
      parent.mkdirs();
    return file;
  }

  /** Joins the parts into a folder and creates it. */
  public static File dir(String first, String... more) {
    File dir = new File(java.nio.file.Paths.get(first, more).toString());
    dir.mkdirs();
    return dir;
  }

  public static void copy(File from, File to) throws IOException {
    Files.copy(from, to);
  }

  /** Deletes the files, folders with their content. A null array does nothing. */
  public static void delete(File[] files) {
    if (files == null)
      return;
    for (File f : files) {
      if (f.isDirectory())
        delete(f.listFiles());
      f.delete();
    }
  }

  public static void close(Closeable c) {
    try {
      if (c != null)
        c.close();
    } catch (IOException e) {
      Log.e(e);
    }
  }

  /** A file chooser opened in dir, or in the default folder when dir is null. */
  public static JFileChooser newChooser(String dir) {
    return dir == null ? new JFileChooser() : new JFileChooser(dir);
  }

  /** -1 when both files hold the same bytes, else the position of the first differing byte. */
  public static int compareByByte(File a, File b) throws IOException {
    try (InputStream ina = new BufferedInputStream(new FileInputStream(a));
         InputStream inb = new BufferedInputStream(new FileInputStream(b))) {
      for (int pos = 0; ; pos++) {
        int ca = ina.read();
        int cb = inb.read();
        if (ca != cb)
          return pos;
        if (ca == -1)
          return -1;
      }
    }
  }

  /**
   * A file in parent that does not exist yet and whose extension is marker: "a.pdf" gives
   * "a.pdf.faild", then "a.pdf (1).faild", "a.pdf (2).faild"...
   */
  public static File createUniqueFileWithName(String parent, String name, String marker) {
    File file = new File(parent, name + "." + marker);
    for (int i = 1; file.exists(); i++)
      file = new File(parent, name + " (" + i + ")." + marker);
    return file;
  }

  /** Moves the file to the desktop trash where supported, else deletes it; true when it is gone. */
  public static boolean moveToTrash(File file) {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)) {
      Desktop.getDesktop().moveToTrash(file);
    } else {
      file.delete();
    }
    return !file.exists();
  }
}
