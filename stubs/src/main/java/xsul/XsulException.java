// Stand-in for the messaging toolkit's base exception (unchecked).
package xsul;

public class XsulException extends RuntimeException {
    public XsulException(String message) {
        super(message);
    }

    public XsulException(String message, Throwable cause) {
        super(message, cause);
    }
}
