// Stand-in for the messaging toolkit's WS-Addressing constants (the 2004/08 version).
package xsul.ws_addressing;

import java.net.URI;

import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XmlConstants;

public class WsAddressing {
    public static final XmlNamespace NS_2004_08 =
            XmlConstants.BUILDER.newNamespace("wsa", "http://schemas.xmlsoap.org/ws/2004/08/addressing");
    public static final URI URI_ROLE_ANONYMOUS =
            URI.create("http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous");

    /** The namespace used where none is given. */
    public static XmlNamespace getDefaultNs() {
        return NS_2004_08;
    }
}
