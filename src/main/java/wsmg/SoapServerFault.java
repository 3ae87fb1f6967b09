package wsmg;

/**
 * The broker failed to serve a valid request.
 */
public class SoapServerFault extends SoapFault {

  public SoapServerFault(String message, Throwable cause) {
    super(WsmgConstants.WIDGET_NS.getNamespaceName(), "Server", message, cause);
  }
}
