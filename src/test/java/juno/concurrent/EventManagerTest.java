package juno.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EventManagerTest {

  @Test
  void deliversTheValueOnTheEventThread() throws Exception {
    CompletableFuture<String> got = new CompletableFuture<>();
    EventManager.get("test").on("ping", evt ->
        got.complete(SwingUtilities.isEventDispatchThread() + ":" + evt.<String>getValue()));
    EventManager.get("test").send("ping", "hi");
    assertEquals("true:hi", got.get(10, TimeUnit.SECONDS));
  }
}
