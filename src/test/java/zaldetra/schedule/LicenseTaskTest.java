/*
 * Runs LicenseTask against a local portal server, and against a port with nothing listening, to
 * check what it does to the license, the free-version limits and the once-a-day check stamp. The
 * portal URL, license, end date and limits are saved and restored around each test.
 */
package zaldetra.schedule;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.portal.PortalServer;
import zaldetra.config.AppConfigs;
import zaldetra.db.LocalStorage;
import zaldetra.storage.AppData;
import zaldetra.utils.LicenseManager;

class LicenseTaskTest {

  private HttpServer server;
  private final String oldUrl = System.getProperty("zaldetra.portal.url");
  private final AppData data = AppData.get();
  private final String oldLicense = data.license;
  private final Date oldEnd = data.endDate;

  @BeforeEach
  void setUp() throws Exception {
    server = PortalServer.start(0);
    defaultLimits();
    // Clearing the stored last check date makes the daily check due at the start of each test.
    LocalStorage.get(LicenseTask.class).put("lastCheckDate", "").apply();
  }

  @AfterEach
  void tearDown() {
    server.stop(0);
    System.setProperty("zaldetra.portal.url", oldUrl);
    data.license = oldLicense;
    data.endDate = oldEnd;
    defaultLimits();
  }

  /**
   * Sets print, template and ad-wait values of 5, 3 and 10, so a test can tell which ones the
   * portal replaced.
   */
  static void defaultLimits() {
    AppConfigs.setFreeVersionPrintLimit(5);
    AppConfigs.setFreeVersionTemplateLimit(3);
    AppConfigs.setWaitTimeToHideAds(10);
  }

  @Test
  void refusedKeyIsDeactivatedAndLimitsAreReadOnceADay() {
    System.setProperty("zaldetra.portal.url", "http://127.0.0.1:" + server.getAddress().getPort());
    data.license = "KEY-1";
    data.endDate = new Date(System.currentTimeMillis() + 86_400_000L);

    new LicenseTask().run();

    assertFalse(LicenseManager.get().isActiveKey());
    // The portal refuses the key, so the future end date is dropped and the key is no longer
    // active.
    assertNull(data.endDate);
    // Print limit 5 becomes 3, template limit 3 becomes 2 and the ad wait 10 becomes 5, all read
    // from the portal's answer.
    assertEquals(3, AppConfigs.getFreeVersionPrintLimit());
    assertEquals(2, AppConfigs.getFreeVersionTemplateLimit());
    assertEquals(5, AppConfigs.getWaitTimeToHideAds());
    // A successful check stamps the day, so another check is not due.
    assertFalse(LicenseTask.shouldPerformDailyCheck());
  }

  @Test
  void unreachablePortalKeepsLimitsAndDoesNotStampTheDay() {
    // Port 9 on localhost is expected to refuse the connection.
    System.setProperty("zaldetra.portal.url", "http://127.0.0.1:9");

    new LicenseTask().run();

    assertEquals(5, AppConfigs.getFreeVersionPrintLimit());
    // A failed check leaves the limits as they were and the day unstamped, so the next run tries
    // again.
    assertTrue(LicenseTask.shouldPerformDailyCheck());
  }
}
