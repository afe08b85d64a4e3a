package zaldetra.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

  /** The entry names, folders included, as stored in the zip. */
  public static List<String> unzipNames(File zip) throws IOException {
    List<String> names = new ArrayList<>();
    try (ZipFile zf = new ZipFile(zip)) {
      for (ZipEntry entry : Collections.list(zf.entries()))
        names.add(entry.getName());
    }
    return names;
  }

  /** Extracts every entry into dir and returns the extracted files and folders. */
  public static List<File> unzip(File zip, File dir) throws IOException {
    List<File> files = new ArrayList<>();
    try (ZipFile zf = new ZipFile(zip)) {
      Enumeration<? extends ZipEntry> entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        File file = new File(dir, entry.getName());
        if (entry.isDirectory()) {
          file.mkdirs();
        } else {
          file.getParentFile().mkdirs();
          try (InputStream in = zf.getInputStream(entry)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
        files.add(file);
      }
    }
    return files;
  }

  /** Extracts into a new temporary folder and returns the first .txt or .zpl file, or null. */
  public static File descomprimeYObtenTxt(File zip) throws IOException {
    File dir = Files.createTempDirectory("zip").toFile();
    for (File file : unzip(zip, dir)) {
      String ext = FileManager.ext(file).toLowerCase();
      if (file.isFile() && (ext.equals("txt") || ext.equals("zpl")))
        return file;
    }
    return null;
  }
}
