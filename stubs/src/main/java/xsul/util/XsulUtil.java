// Stand-in for the messaging toolkit's XML helpers: safe printing and QName resolution.
package xsul.util;

import javax.xml.namespace.QName;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XmlConstants;
import xsul.XsulException;

public class XsulUtil {
    /** The element as XML text; never throws. */
    public static String safeXmlToString(XmlElement el) {
        if (el == null) {
            return "null";
        }
        try {
            return XmlConstants.BUILDER.serializeToString(el);
        } catch (RuntimeException e) {
            return "<!-- could not serialize " + el.getName() + ": " + e + " -->";
        }
    }

    /** Resolves a "prefix:local" (or "local") name with the namespaces in scope at the element. */
    public static QName toQName(XmlElement context, String qname) {
        String text = qname.trim();
        int colon = text.indexOf(':');
        String prefix = colon < 0 ? "" : text.substring(0, colon);
        String local = text.substring(colon + 1);
        XmlNamespace ns = context.lookupNamespaceByPrefix(prefix);
        if (ns == null) {
            if (!prefix.isEmpty()) {
                throw new XsulException("undeclared namespace prefix '" + prefix + "' in " + text);
            }
            return new QName(local);
        }
        return new QName(ns.getNamespaceName(), local, prefix);
    }
}
