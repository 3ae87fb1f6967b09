package wsmg.measure.profile;

/**
 * Run-time figures of the messenger.
 */
public class RunTimeStatistics {

  private static long startUpTime;

  public static void setStartUpTime() {
    startUpTime = System.currentTimeMillis();
  }
}
