// Stand-in for the messaging toolkit's error of a SOAP service endpoint (unchecked).
package xsul.processor;

import xsul.XsulException;

public class DynamicInfosetProcessorException extends XsulException {
    public DynamicInfosetProcessorException(String message) {
        super(message);
    }

    public DynamicInfosetProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
