/*
 * Runs AdvertisingTask against a local portal server and checks that the stored ads and their
 * banner files are rebuilt only when the ad data changes, keeping a banner's shown flag across the
 * rebuild. The test changes the data by pointing the ads system property at a JSON file; tearDown
 * clears it and restores the portal URL and end date.
 */
package zaldetra.schedule;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.portal.PortalServer;
import zaldetra.app.ads.Advertising;
import zaldetra.config.AppConfigs;
import zaldetra.storage.AppData;
import zaldetra.utils.FileManager;

class AdvertisingTaskTest {

  /**
   * A fixed early timestamp stamped on each banner file; a banner that still carries it was not
   * rewritten.
   */
  private static final long OLD = 1_000_000_000L;
  private HttpServer server;
  private final String oldUrl = System.getProperty("zaldetra.portal.url");
  private final AppData data = AppData.get();
  /**
   * Saved when the instance is made and put back in tearDown, since setUp sets the end date to
   * null for each test.
   */
  private final java.util.Date oldEnd = data.endDate;

  @BeforeEach
  void setUp() throws Exception {
    server = PortalServer.start(0);
    System.setProperty("zaldetra.portal.url", "http://127.0.0.1:" + server.getAddress().getPort());
    data.endDate = null;
    // Empties the banner folder so each test starts with no banner files.
    FileManager.delete(new File(AppConfigs.ADVERTISING_DIRECTORY_PATH).listFiles());
  }

  @AfterEach
  void tearDown() {
    server.stop(0);
    System.setProperty("zaldetra.portal.url", oldUrl);
    System.clearProperty("ads");
    data.endDate = oldEnd;
  }

  @Test
  void adsAreRebuiltOnlyWhenTheyChange() throws Exception {
    new AdvertisingTask().run();
    List<Advertising> records = Advertising.dao.all();
    assertEquals(2, records.size());
    for (Advertising ad : records) {
      File banner = new File(ad.bannerPath);
      assertTrue(banner.length() > 0, ad.bannerName);
      banner.setLastModified(OLD);
    }
    // The second record is expected to be the ribbons banner; it is marked shown and saved so the
    // later runs can show whether the flag survives.
    Advertising ribbons = records.get(1);
    assertEquals("ribbons.png", ribbons.bannerName);
    ribbons.wasShown = true;
    Advertising.dao.save(records);

    // same ads: nothing rebuilt
    new AdvertisingTask().run();
    // The banner still carries OLD, so an unchanged ad list rewrote nothing.
    assertEquals(OLD, new File(ribbons.bannerPath).lastModified());
    assertEquals(2, Advertising.dao.all().size());

    // changed ads: rebuilt, and a banner already shown stays shown
    File changed = File.createTempFile("ads", ".json");
    changed.deleteOnExit();
    Files.writeString(changed.toPath(), "{\"status\":\"ok\",\"message\":[{\"Markpayment\":{\"Freemium\":"
        + "{\"email\":\"e@x.test\",\"link\":[\"http://127.0.0.1/p\"],\"banners\":[\"ribbons.png\"]}}}]}");
    System.setProperty("ads", changed.getPath());
    new AdvertisingTask().run();
    records = Advertising.dao.all();
    assertEquals(1, records.size());
    assertTrue(records.get(0).wasShown);
    assertNotEquals(OLD, new File(records.get(0).bannerPath).lastModified());
    // labels.png, absent from the new data, is no longer in the banner folder.
    assertFalse(new File(ribbons.bannerPath).getParentFile().toPath().resolve("labels.png").toFile().exists());
  }
}
