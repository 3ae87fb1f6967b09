package wsmg;

import java.net.URI;

/**
 * Settings of one broker. Stack 1: the broker opens its own SOAP endpoint on the port; stack 2: it
 * runs an Axis2 server; stack 3: it is hosted by Axis2 and opens none.
 */
public class WsmgConfig {

  private String carrier;
  private String carrierLocation;
  private int port = 12347;
  private boolean wsrmEnabled = false;
  private int rmport;
  private int brokerWebServiceStack = 1;
  private URI serviceLocation;

  /**
   * The carrier and its location come from the system properties wsnt.carrier and
   * wsnt.carrier.location; unset, the broker matches in process.
   */
  public WsmgConfig() {
    this(null, null);
  }

  public WsmgConfig(String carrier, String carrierLocation) {
    this.carrier = carrier != null ? carrier : System.getProperty("wsnt.carrier");
    this.carrierLocation = carrierLocation != null ? carrierLocation : System.getProperty("wsnt.carrier.location");
  }

  public String getCarrier() {
    return carrier;
  }

  public String getCarrierLocation() {
    return carrierLocation;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public boolean isWsrmEnabled() {
    return wsrmEnabled;
  }

  public void setWsrmEnabled(boolean wsrmEnabled) {
    this.wsrmEnabled = wsrmEnabled;
  }

  public int getRmport() {
    return rmport;
  }

  public void setRmport(int rmport) {
    this.rmport = rmport;
  }

  public int getBrokerWebServiceStack() {
    return brokerWebServiceStack;
  }

  public void setBrokerWebServiceStack(int brokerWebServiceStack) {
    this.brokerWebServiceStack = brokerWebServiceStack;
  }

  public URI getServiceLocation() {
    return serviceLocation;
  }

  public void setServiceLocation(URI serviceLocation) {
    this.serviceLocation = serviceLocation;
  }
}
