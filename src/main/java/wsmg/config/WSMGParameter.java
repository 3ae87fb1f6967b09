package wsmg.config;

import edu.melnerix.extreme.q.Queue;

/**
 * Run-time parameters shared by the broker's parts.
 */
public class WSMGParameter {

  /**
   * The queue of messages waiting for delivery; the DeliveryThread takes from it.
   */
  public static Queue OUT_GOING_QUEUE = null;
}
