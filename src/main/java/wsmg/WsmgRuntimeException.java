package wsmg;

/**
 * Unchecked, so client calls need not declare it. rethrow() lets a caller match the wrapped cause
 * by type.
 */
public class WsmgRuntimeException extends RuntimeException {

  public WsmgRuntimeException(String message) {
    super(message);
  }

  public WsmgRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public WsmgRuntimeException(Throwable cause) {
    super(cause);
  }

  /**
   * Throws the wrapped cause where it is an Exception, else this exception itself.
   */
  public void rethrow() throws Exception {
    if (getCause() instanceof Exception) {
      throw (Exception) getCause();
    }
    throw this;
  }
}
