// Stand-in for the XML infoset builder API: the unchecked error of parsing, serializing and look-ups.
package org.xmlpull.v1.builder;

public class XmlBuilderException extends RuntimeException {
    public XmlBuilderException(String message) {
        super(message);
    }

    public XmlBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
