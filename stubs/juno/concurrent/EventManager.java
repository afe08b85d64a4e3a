// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.concurrent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/** A named channel of events; listeners run on the Swing event thread. */
public class EventManager {

  private static final Map<String, EventManager> CHANNELS = new ConcurrentHashMap<>();

  private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

  public static EventManager get(String channel) {
    return CHANNELS.computeIfAbsent(channel, k -> new EventManager());
  }

  public void on(String event, Listener listener) {
    listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public void send(String event, Object value) {
    Event evt = new Event(value);
    // One task per listener, so a listener that opens a modal dialog does not hold back the others.
    for (Listener listener : listeners.getOrDefault(event, List.of()))
      SwingUtilities.invokeLater(() -> listener.onEvent(evt));
  }

  public interface Listener {
    void onEvent(Event evt);
  }

  public static class Event {
    private final Object value;

    public Event(Object value) {
      this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
      return (T) value;
    }
  }
}
