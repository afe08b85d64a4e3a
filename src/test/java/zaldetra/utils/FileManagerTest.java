/*
 * Tests two FileManager helpers on files in a temporary directory: byte comparison of two files,
 * and choosing an unused file name that ends in a marker extension.
 */
package zaldetra.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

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
    // Once the first name exists, the second call must return another name that does not exist yet
    // and still ends in faild.
    Files.createFile(first.toPath());
    File second = FileManager.createUniqueFileWithName(tmp.toString(), "a.pdf", "faild");
    assertFalse(second.exists());
    assertEquals("faild", FileManager.ext(second));
  }
}
