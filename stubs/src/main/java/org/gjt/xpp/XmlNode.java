// Stands in for org.gjt.xpp.XmlNode (element tree node of the XPP2 parser): a small element tree
// whose children are XmlNode elements and String texts; xdrs_util.XmlNodeUtil parses and writes it.
package org.gjt.xpp;

import java.util.ArrayList;
import java.util.List;

public class XmlNode {
    private final String namespaceUri;
    private final String prefix;
    private final String name;
    private final List<String[]> attributes = new ArrayList<>(); // {namespace, name, value}
    private final List<Object> children = new ArrayList<>();

    public XmlNode(String namespaceUri, String prefix, String name) {
        this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
        this.prefix = prefix;
        this.name = name;
    }

    public XmlNode(String name) {
        this("", null, name);
    }

    public String getNamespaceUri() {
        return namespaceUri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    /** attributes as {namespace, name, value}; namespace "" for none */
    public List<String[]> getAttributes() {
        return attributes;
    }

    public String getAttributeValue(String attrName) {
        for (String[] a : attributes) {
            if (a[0].isEmpty() && a[1].equals(attrName)) return a[2];
        }
        return null;
    }

    public void setAttribute(String attrName, String value) {
        attributes.removeIf(a -> a[0].isEmpty() && a[1].equals(attrName));
        attributes.add(new String[] {"", attrName, value});
    }

    /** XmlNode and String children, in document order */
    public List<Object> getChildren() {
        return children;
    }

    /** first child element in no namespace with this name, or null */
    public XmlNode getChild(String childName) {
        for (Object o : children) {
            if (o instanceof XmlNode n && n.namespaceUri.isEmpty() && n.name.equals(childName)) return n;
        }
        return null;
    }

    public List<XmlNode> getChildElements() {
        List<XmlNode> out = new ArrayList<>();
        for (Object o : children) if (o instanceof XmlNode n) out.add(n);
        return out;
    }

    /** texts of the direct children, joined */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Object o : children) if (o instanceof String s) sb.append(s);
        return sb.toString();
    }

    public XmlNode copy() {
        XmlNode c = new XmlNode(namespaceUri, prefix, name);
        for (String[] a : attributes) c.attributes.add(a.clone());
        for (Object o : children) c.children.add(o instanceof XmlNode n ? n.copy() : o);
        return c;
    }
}
