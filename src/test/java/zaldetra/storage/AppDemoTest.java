/*
 * Checks that when the local portal server refuses a trial request, AppDemo clears its trial end
 * date, gives a non-blank message and saves the cleared date, as read back through AppDemo.dao.
 */
package zaldetra.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.portal.PortalServer;

class AppDemoTest {

  @Test
  void refusedTrialIsClearedAndSaved() throws Exception {
    HttpServer server = PortalServer.start(0);
    String oldUrl = System.getProperty("zaldetra.portal.url");
    System.setProperty("zaldetra.portal.url", "http://127.0.0.1:" + server.getAddress().getPort());
    AppDemo demo = AppDemo.get();
    try {
      // A trial end one day ahead would be valid, so the later assertions show that the refusal
      // removed it.
      demo.trialEnd = new Date(System.currentTimeMillis() + 86_400_000L);

      assertFalse(demo.requestTrial());
      assertFalse(demo.isTrialValid());
      assertFalse(demo.getMessage().isBlank());
      assertNull(AppDemo.dao.load().trialEnd);
    } finally {
      server.stop(0);
      System.setProperty("zaldetra.portal.url", oldUrl);
    }
  }
}
