// Stands in for org.gjt.xpp.XmlPullParserException (XML parse failure of the XPP2 parser).
package org.gjt.xpp;

public class XmlPullParserException extends Exception {
    public XmlPullParserException(String message) {
        super(message);
    }

    public XmlPullParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
