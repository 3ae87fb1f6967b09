package wsmg;

/**
 * A subscription's connection to a message carrier.
 */
public interface WsmgAdapterConnection {

  public int stop();
}
