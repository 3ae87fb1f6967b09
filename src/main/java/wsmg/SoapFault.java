package wsmg;

/**
 * A request the broker cannot serve; it goes back to the sender as a SOAP fault.
 */
public class SoapFault extends Exception {

  private final String faultCodeValueNs;
  private final String faultCodeValueName;

  public SoapFault(String faultCodeValueNs, String faultCodeValueName, String message, Throwable cause) {
    super(message, cause);
    this.faultCodeValueNs = faultCodeValueNs;
    this.faultCodeValueName = faultCodeValueName;
  }

  public String getFaultCodeValueNs() {
    return faultCodeValueNs;
  }

  public String getFaultCodeValueName() {
    return faultCodeValueName;
  }
}
