package zaldetra.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerTest {

  @TempDir Path tmp;

  File write(String name, String text) throws Exception {
    return Files.writeString(tmp.resolve(name), text).toFile();
  }

  @Test
  void compareByByteGivesMinusOneWhenEqualElseFirstDifference() throws Exception {
    File a = write("a", "hello");
    assertEquals(-1, FileManager.compareByByte(a, write("b", "hello")));
    assertEquals(3, FileManager.compareByByte(a, write("c", "helpo")));
    assertEquals(5, FileManager.compareByByte(a, write("d", "hello!")));
  }

  @Test
  void uniqueFileDoesNotExistAndEndsWithTheMarker() throws Exception {
    File first = FileManager.createUniqueFileWithName(tmp.toString(), "a.pdf", "faild");
    assertEquals("a.pdf.faild", first.getName());
    Files.createFile(first.toPath());
    File second = FileManager.createUniqueFileWithName(tmp.toString(), "a.pdf", "faild");
    assertFalse(second.exists());
    assertEquals("faild", FileManager.ext(second));
  }

  @Test
  void extIsWithoutDotAndEmptyWhenNone() {
    assertEquals("PDF", FileManager.ext(new File("x.y/a.b.PDF")));
    assertEquals("", FileManager.ext("readme"));
  }

  @Test
  void unzipRefusesEntriesOutsideTheFolder() throws Exception {
    File zip = tmp.resolve("evil.zip").toFile();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("../escaped.txt"));
      out.write(1);
    }
    File dir = Files.createDirectory(tmp.resolve("out")).toFile();
    assertThrows(java.io.IOException.class, () -> ZipUtil.unzip(zip, dir));
    assertFalse(tmp.resolve("escaped.txt").toFile().exists());
  }
}
