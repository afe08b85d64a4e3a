/*
 * Checks that values committed through one LocalStorage instance for a class are read by a fresh
 * instance for that class, and that a missing key yields the supplied default.
 */
package zaldetra.db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LocalStorageTest {

  @Test
  void valuesAreKeptForTheNextInstance() {
    LocalStorage.get(LocalStorageTest.class).put("day", "2024-01-02").put("shown", false).commit();
    LocalStorage read = LocalStorage.get(LocalStorageTest.class);
    assertEquals("2024-01-02", read.getString("day", ""));
    assertFalse(read.getBool("shown", true));
    assertEquals("x", LocalStorage.user().getString("day-not-there", "x"));
  }
}
