/*
 * Tests LicenseManager's reading of the shared AppData and AppDemo singletons: when a key counts
 * as active, the last 15 days before a key's end date, and whether a free user may try. The fields
 * save the license, end date and trial end when the instance is made, and tearDown restores them.
 */
package zaldetra.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zaldetra.storage.AppData;
import zaldetra.storage.AppDemo;

class LicenseManagerTest {

  private static final long DAY = 86_400_000L;
  private final LicenseManager manager = LicenseManager.get();
  private final AppData data = AppData.get();
  private final String oldLicense = data.license;
  private final Date oldEnd = data.endDate;
  private final Date oldTrial = AppDemo.get().trialEnd;

  @AfterEach
  void tearDown() {
    data.license = oldLicense;
    data.endDate = oldEnd;
    AppDemo.get().trialEnd = oldTrial;
  }

  private static Date days(int n) {
    // The int n is multiplied by the long DAY, so the product is computed as a long and cannot
    // overflow int.
    return new Date(System.currentTimeMillis() + n * DAY);
  }

  @Test
  void keyIsActiveOnlyWhileItsEndDateIsAhead() {
    manager.activate("KEY-1", "a@b.test", days(1));
    assertTrue(manager.isActiveKey());
    manager.activate("KEY-1", "a@b.test", days(-1));
    assertFalse(manager.isActiveKey());
    // A blank key is not active even with a future end date.
    manager.activate(" ", "a@b.test", days(1));
    assertFalse(manager.isActiveKey());

    manager.activate("KEY-1", "a@b.test", days(1));
    // Deactivation makes the key inactive but keeps the key string in AppData.
    manager.deactivate();
    assertFalse(manager.isActiveKey());
    assertEquals("KEY-1", data.license);
  }

  @Test
  void last15DaysOfAKey() {
    data.endDate = days(5);
    // Five days ahead falls inside the 15-day window, and thirty days is past it.
    assertTrue(manager.isWithinNext15Days());
    data.endDate = days(30);
    assertFalse(manager.isWithinNext15Days());
  }

  @Test
  void freeUserCannotTryUnlessATrialIsRunning() {
    data.license = null;
    data.endDate = null;
    AppDemo.get().trialEnd = null;
    // With no license, neither a missing nor an expired trial allows trying; a trial ending in the
    // future does.
    assertFalse(manager.canTry());
    AppDemo.get().trialEnd = days(-1);
    assertFalse(manager.canTry());
    AppDemo.get().trialEnd = days(1);
    assertTrue(manager.canTry());
  }
}
