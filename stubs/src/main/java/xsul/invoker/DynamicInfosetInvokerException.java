// Stand-in for the messaging toolkit's error of a SOAP call: a fault answer or an I/O failure,
// which stays as the cause (unchecked).
package xsul.invoker;

import xsul.XsulException;

public class DynamicInfosetInvokerException extends XsulException {
    public DynamicInfosetInvokerException(String message) {
        super(message);
    }

    public DynamicInfosetInvokerException(String message, Throwable cause) {
        super(message, cause);
    }
}
