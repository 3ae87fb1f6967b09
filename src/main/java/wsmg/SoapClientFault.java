package wsmg;

/**
 * The request itself is at fault.
 */
public class SoapClientFault extends SoapFault {

  public SoapClientFault(String message, Throwable cause) {
    super(WsmgConstants.WIDGET_NS.getNamespaceName(), "Client", message, cause);
  }
}
