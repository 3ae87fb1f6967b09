// Stands in for ncsa.common.NCSAException: the checked failure of ncsa.common.util.XmlUtils.
package ncsa.common;

public class NCSAException extends Exception {
  public NCSAException(String message, Throwable cause) {
    super(message, cause);
  }
}
