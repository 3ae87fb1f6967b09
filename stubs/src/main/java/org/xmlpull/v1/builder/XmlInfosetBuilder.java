// Stand-in for the XML infoset builder API: makes namespaces and elements, parses XML text into an
// XmlElement tree and writes trees back, both through the kxml2 org.xmlpull.v1 parser and serializer.
package org.xmlpull.v1.builder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlInfosetBuilder {
    private final XmlPullParserFactory factory;

    protected XmlInfosetBuilder() {
        try {
            // This stub always builds on the kxml2 parser and serializer named here, whereas the
            // library's builder uses whichever pull parser implementation the factory finds.
            factory = XmlPullParserFactory.newInstance(
                    "org.kxml2.io.KXmlParser,org.kxml2.io.KXmlSerializer", null);
            factory.setNamespaceAware(true);
        } catch (XmlPullParserException e) {
            throw new XmlBuilderException("could not create the pull parser factory", e);
        }
    }

    public static XmlInfosetBuilder newInstance() {
        return new XmlInfosetBuilder();
    }

    public XmlPullParserFactory getFactory() {
        return factory;
    }

    public XmlNamespace newNamespace(String prefix, String namespaceName) {
        return new XmlNamespace(prefix, namespaceName);
    }

    public XmlElement newFragment(XmlNamespace namespace, String name) {
        return new XmlElement(namespace, name);
    }

    /** Parses the first element of the XML text (and all it holds). */
    public XmlElement parseFragmentFromReader(Reader reader) {
        try {
            XmlPullParser pp = factory.newPullParser();
            pp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            pp.setInput(reader);
            int ev = pp.next();
            while (ev != XmlPullParser.START_TAG) {
                if (ev == XmlPullParser.END_DOCUMENT) {
                    throw new XmlBuilderException("no element found in the input");
                }
                if (ev == XmlPullParser.TEXT && !pp.isWhitespace()) {
                    throw new XmlBuilderException("text before the root element: " + pp.getPositionDescription());
                }
                ev = pp.next();
            }
            return parseElement(pp);
        } catch (XmlPullParserException | IOException e) {
            throw new XmlBuilderException("could not parse XML: " + e.getMessage(), e);
        } catch (XmlBuilderException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new XmlBuilderException("could not parse XML: " + e, e);
        }
    }

    private XmlElement parseElement(XmlPullParser pp) throws XmlPullParserException, IOException {
        String uri = pp.getNamespace();
        XmlElement el = new XmlElement(uri.isEmpty() ? null : new XmlNamespace(
                pp.getPrefix() == null ? "" : pp.getPrefix(), uri), pp.getName());
        int depth = pp.getDepth();
        for (int i = pp.getNamespaceCount(depth - 1); i < pp.getNamespaceCount(depth); i++) {
            String p = pp.getNamespacePrefix(i);
            el.declareNamespace(new XmlNamespace(p == null ? "" : p, pp.getNamespaceUri(i)));
        }
        for (int i = 0; i < pp.getAttributeCount(); i++) {
            String aUri = pp.getAttributeNamespace(i);
            el.addAttribute(aUri == null || aUri.isEmpty() ? null : new XmlNamespace(pp.getAttributePrefix(i), aUri),
                    pp.getAttributeName(i), pp.getAttributeValue(i));
        }
        while (true) {
            int ev = pp.next();
            if (ev == XmlPullParser.START_TAG) {
                el.addElement(parseElement(pp));
            } else if (ev == XmlPullParser.TEXT) {
                el.addChild(pp.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                return el;
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlBuilderException("unexpected end of XML in element " + el.getName());
            }
        }
    }

    /** Writes an XmlElement, XmlDocument or String (text) as XML text. */
    public String serializeToString(Object item) {
        try {
            XmlSerializer ser = factory.newSerializer();
            StringWriter sw = new StringWriter();
            ser.setOutput(sw);
            serialize(item, ser);
            ser.flush();
            return sw.toString();
        } catch (XmlPullParserException | IOException e) {
            throw new XmlBuilderException("could not serialize " + item, e);
        }
    }

    /** Writes an XmlElement, XmlDocument or String (text) to the serializer. */
    public void serialize(Object item, XmlSerializer ser) {
        try {
            if (item instanceof XmlDocument) {
                write(((XmlDocument) item).getDocumentElement(), ser, new HashMap<>());
            } else if (item instanceof XmlElement) {
                write((XmlElement) item, ser, new HashMap<>());
            } else if (item instanceof String) {
                ser.text((String) item);
            } else {
                throw new XmlBuilderException("can not serialize " + item);
            }
        } catch (IOException | RuntimeException e) {
            if (e instanceof XmlBuilderException) {
                throw (XmlBuilderException) e;
            }
            throw new XmlBuilderException("could not serialize: " + e, e);
        }
    }

    private void write(XmlElement el, XmlSerializer ser, Map<String, String> outer) throws IOException {
        Map<String, String> scope = new HashMap<>(outer);
        for (XmlNamespace ns : el.declaredList()) {
            String p = ns.getPrefix() == null ? "" : ns.getPrefix();
            String u = ns.getNamespaceName() == null ? "" : ns.getNamespaceName();
            if (!u.equals(scope.getOrDefault(p, ""))) {
                bind(ser, scope, p, u);
            }
        }
        String uri = null;
        if (el.getNamespace() != null) {
            uri = el.getNamespaceName() == null ? "" : el.getNamespaceName();
            if (uri.isEmpty()) {
                if (!scope.getOrDefault("", "").isEmpty()) {
                    bind(ser, scope, "", "");
                }
            } else {
                ensurePrefix(el.getNamespace(), ser, scope, true);
            }
        }
        for (XmlAttribute a : el.attributeList()) {
            if (a.getNamespace() != null && a.getNamespace().getNamespaceName() != null
                    && !a.getNamespace().getNamespaceName().isEmpty()) {
                ensurePrefix(a.getNamespace(), ser, scope, false);
            }
        }
        ser.startTag(uri, el.getName());
        for (XmlAttribute a : el.attributeList()) {
            ser.attribute(a.getNamespace() == null ? null : a.getNamespace().getNamespaceName(), a.getName(), a.getValue());
        }
        for (java.util.Iterator<Object> it = el.children(); it.hasNext();) {
            Object c = it.next();
            if (c instanceof XmlElement) {
                write((XmlElement) c, ser, scope);
            } else {
                ser.text((String) c);
            }
        }
        ser.endTag(uri, el.getName());
    }

    /** Makes sure a prefix is bound to the namespace, declaring its own or a generated one if needed. */
    private static void ensurePrefix(XmlNamespace ns, XmlSerializer ser, Map<String, String> scope, boolean allowDefault)
            throws IOException {
        String u = ns.getNamespaceName();
        String p = ns.getPrefix();
        if (p != null && (allowDefault || !p.isEmpty())) {
            if (!u.equals(scope.get(p))) {
                bind(ser, scope, p, u);
            }
            return;
        }
        for (Map.Entry<String, String> e : scope.entrySet()) {
            if (u.equals(e.getValue()) && (allowDefault || !e.getKey().isEmpty())) {
                return;
            }
        }
        int n = 1;
        while (scope.containsKey("ns" + n)) {
            n++;
        }
        bind(ser, scope, "ns" + n, u);
    }

    private static void bind(XmlSerializer ser, Map<String, String> scope, String prefix, String uri) throws IOException {
        ser.setPrefix(prefix, uri);
        scope.put(prefix, uri);
    }
}
