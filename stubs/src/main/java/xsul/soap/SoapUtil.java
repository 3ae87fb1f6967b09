// Stand-in for the messaging toolkit's SOAP helpers: one subclass per SOAP version recognises its
// envelopes, reads the body, wraps a body element into an envelope and makes faults.
package xsul.soap;

import java.util.Iterator;

import org.xmlpull.v1.builder.XmlDocument;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XmlConstants;
import xsul.XsulException;

public abstract class SoapUtil {
    protected static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

    /** The envelope namespace of this SOAP version. */
    protected abstract XmlNamespace getSoapNamespace();

    /** The first of the utilities that supports the envelope. */
    public static SoapUtil selectSoapFragrance(XmlElement root, SoapUtil[] soapFragrances) {
        for (SoapUtil s : soapFragrances) {
            if (s.isSoapEnvelopeSupported(root)) {
                return s;
            }
        }
        throw new XsulException("only SOAP 1.1 or 1.2 envelopes are supported, not "
                + (root == null ? null : "{" + root.getNamespaceName() + "}" + root.getName()));
    }

    public boolean isSoapEnvelopeSupported(XmlElement root) {
        return root != null && "Envelope".equals(root.getName())
                && getSoapNamespace().getNamespaceName().equals(root.getNamespaceName());
    }

    /** The first element inside the envelope's Body; throws when there is none. */
    public XmlElement requiredBodyContent(XmlElement envelope) {
        if (!isSoapEnvelopeSupported(envelope)) {
            throw new XsulException("not a SOAP envelope of " + getSoapNamespace().getNamespaceName());
        }
        XmlElement body = envelope.element(getSoapNamespace(), "Body");
        if (body == null) {
            throw new XsulException("SOAP envelope has no Body");
        }
        for (Iterator<Object> it = body.children(); it.hasNext();) {
            Object c = it.next();
            if (c instanceof XmlElement) {
                return (XmlElement) c;
            }
        }
        throw new XsulException("SOAP Body is empty");
    }

    /**
     * A document whose root is an envelope with an empty Header and a Body holding the element
     * (an empty Body for null). An element that belongs to another tree is copied, not moved.
     */
    public XmlDocument wrapBodyContent(XmlElement bodyContent) {
        XmlElement envelope = builder.newFragment(getSoapNamespace(), "Envelope");
        envelope.addElement(getSoapNamespace(), "Header");
        XmlElement body = envelope.addElement(getSoapNamespace(), "Body");
        if (bodyContent != null) {
            XmlElement content = bodyContent;
            if (content.getParent() != null) {
                try {
                    content = content.clone();
                } catch (CloneNotSupportedException e) {
                    throw new XsulException("could not copy body content", e);
                }
            }
            body.addElement(content);
        }
        return new XmlDocument(envelope);
    }

    /** A Fault element blaming the server (SOAP 1.1 Server, SOAP 1.2 Receiver). */
    public abstract XmlElement generateSoapServerFault(String message, Throwable cause);

    /** A Fault element blaming the client (SOAP 1.1 Client, SOAP 1.2 Sender). */
    public abstract XmlElement generateSoapClientFault(String message, Throwable cause);

    /** A Fault element with the given fault code. */
    public abstract XmlElement generateSoapFault(String faultCodeNs, String faultCodeName, String message,
            Throwable cause);

    /** The fault code as "prefix:name" text, declaring the prefix on the fault element (none for no namespace). */
    protected String faultCodeText(XmlElement fault, String uri, String name) {
        if (uri == null || uri.isEmpty()) {
            return name;
        }
        XmlNamespace ns = getSoapNamespace().getNamespaceName().equals(uri)
                ? getSoapNamespace() : builder.newNamespace("fc", uri);
        fault.declareNamespace(ns);
        return ns.getPrefix() + ":" + name;
    }
}
