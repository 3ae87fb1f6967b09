// Stand-in for the messaging toolkit's WS-Addressing message headers: reads and writes wsa:To,
// wsa:Action, wsa:MessageID, wsa:From and wsa:RelatesTo in a SOAP envelope's Header.
package xsul.ws_addressing;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.builder.XmlDocument;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XsulException;

public class WsaMessageInformationHeaders {
    private static final XmlNamespace WSA = WsAddressing.NS_2004_08;
    private final XmlElement envelope;

    public WsaMessageInformationHeaders(XmlDocument doc) {
        this(doc.getDocumentElement());
    }

    public WsaMessageInformationHeaders(XmlElement envelope) {
        this.envelope = envelope;
    }

    /** The Header element, added in front of the Body when missing. */
    private XmlElement header() {
        XmlElement header = envelope.element(envelope.getNamespace(), "Header");
        if (header == null) {
            List<Object> rest = new ArrayList<>();
            for (Iterator<Object> it = envelope.children(); it.hasNext();) {
                Object c = it.next();
                rest.add(c);
                envelope.removeChild(c);
            }
            header = envelope.addElement(envelope.getNamespace(), "Header");
            for (Object c : rest) {
                envelope.addChild(c);
            }
        }
        if (envelope.lookupNamespaceByPrefix(WSA.getPrefix()) == null) {
            envelope.declareNamespace(WSA);
        }
        return header;
    }

    private URI read(String name) {
        XmlElement header = envelope.element(envelope.getNamespace(), "Header");
        XmlElement el = header == null ? null : header.element(WSA, name);
        if (el == null) {
            return null;
        }
        try {
            return new URI(el.requiredTextContent().trim());
        } catch (java.net.URISyntaxException e) {
            throw new XsulException("header " + name + " is not a URI", e);
        }
    }

    private XmlElement replace(String name) {
        XmlElement header = header();
        for (XmlElement old : header.elements(WSA, name)) {
            header.removeChild(old);
        }
        return header.addElement(WSA, name);
    }

    private void write(String name, URI value) {
        if (value == null) {
            XmlElement header = header();
            for (XmlElement old : header.elements(WSA, name)) {
                header.removeChild(old);
            }
        } else {
            replace(name).addChild(value.toString());
        }
    }

    public URI getMessageId() {
        return read("MessageID");
    }

    public void setMessageId(URI messageId) {
        write("MessageID", messageId);
    }

    public void setAction(URI action) {
        write("Action", action);
    }

    public void setTo(URI to) {
        write("To", to);
    }

    public void setFrom(WsaEndpointReference from) {
        XmlElement fromEl = replace("From");
        try {
            for (Iterator<Object> it = from.children(); it.hasNext();) {
                Object c = it.next();
                fromEl.addChild(c instanceof XmlElement ? ((XmlElement) c).clone() : c);
            }
        } catch (CloneNotSupportedException e) {
            throw new XsulException("could not copy endpoint reference", e);
        }
    }

    public void addRelatesTo(WsaRelatesTo relatesTo) {
        header().addElement(WSA, "RelatesTo").addChild(relatesTo.getRelationship().toString());
    }
}
