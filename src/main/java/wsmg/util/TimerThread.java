package wsmg.util;

/**
 * Prints, once a second, the name and how many events the counter saw in that second.
 */
public class TimerThread implements Runnable {

  private final Counter counter;
  private final String name;

  public TimerThread(Counter counter, String name) {
    this.counter = counter;
    this.name = name;
  }

  public void run() {
    long last = counter.getCounterValue();
    while (true) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        return;
      }
      long now = counter.getCounterValue();
      System.out.println(name + ": " + (now - last) + " in the last second");
      last = now;
    }
  }
}
