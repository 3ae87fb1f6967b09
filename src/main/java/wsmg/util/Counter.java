package wsmg.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts events; safe to share between threads.
 */
public class Counter {

  private final AtomicLong count = new AtomicLong();

  public void addCounter() {
    count.incrementAndGet();
  }

  /**
   * Counts one event; the note (e.g. a time it took) is not kept.
   */
  public void addCounter(String note) {
    addCounter();
  }

  public long getCounterValue() {
    return count.get();
  }
}
