// Stand-in for the messaging toolkit's WS-Addressing endpoint reference: an element holding
// wsa:Address and optionally wsa:ReferenceProperties.
package xsul.ws_addressing;

import java.net.URI;
import java.util.Iterator;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XsulException;

public class WsaEndpointReference extends XmlElement {
    private final XmlNamespace wsaNs;

    public WsaEndpointReference(URI address) {
        this(WsAddressing.getDefaultNs(), address);
    }

    public WsaEndpointReference(XmlNamespace wsaNs, URI address) {
        super(wsaNs, "EndpointReference");
        this.wsaNs = wsaNs;
        addElement(wsaNs, "Address").addChild(address.toString());
    }

    /** An endpoint reference with the element's name and a copy of its children. */
    public WsaEndpointReference(XmlElement epr) {
        super(epr.getNamespace(), epr.getName());
        XmlElement address = epr.requiredElement(null, "Address");
        this.wsaNs = address.getNamespace() == null ? WsAddressing.getDefaultNs() : address.getNamespace();
        try {
            for (Iterator<Object> it = epr.children(); it.hasNext();) {
                Object c = it.next();
                addChild(c instanceof XmlElement ? ((XmlElement) c).clone() : c);
            }
        } catch (CloneNotSupportedException e) {
            throw new XsulException("could not copy endpoint reference", e);
        }
    }

    public URI getAddress() {
        return URI.create(requiredElement(null, "Address").requiredTextContent().trim());
    }

    /** The wsa:ReferenceProperties element, added when missing. */
    public XmlElement getReferenceProperties() {
        XmlElement rp = element(null, "ReferenceProperties");
        return rp != null ? rp : addElement(wsaNs, "ReferenceProperties");
    }
}
