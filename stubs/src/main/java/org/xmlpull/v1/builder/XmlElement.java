// Stand-in for the XML infoset builder API: an element with a namespace (null = none given, so it
// takes the default namespace in scope when written), namespace declarations, attributes and
// children (String text or XmlElement).
package org.xmlpull.v1.builder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlElement implements Cloneable {
    private static final XmlInfosetBuilder PRINTER = XmlInfosetBuilder.newInstance();
    private XmlNamespace namespace;
    private String name;
    private XmlElement parent;
    private ArrayList<XmlNamespace> declared = new ArrayList<>();
    private ArrayList<XmlAttribute> attributes = new ArrayList<>();
    private ArrayList<Object> children = new ArrayList<>();

    protected XmlElement(XmlNamespace namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public XmlNamespace getNamespace() {
        return namespace;
    }

    public String getNamespaceName() {
        return namespace == null ? null : namespace.getNamespaceName();
    }

    public XmlElement getParent() {
        return parent;
    }

    public XmlNamespace declareNamespace(XmlNamespace ns) {
        declared.add(ns);
        return ns;
    }

    /** The namespace bound to a prefix ("" or null = the default one) here or in an ancestor, or null. */
    public XmlNamespace lookupNamespaceByPrefix(String prefix) {
        String p = prefix == null ? "" : prefix;
        for (XmlElement e = this; e != null; e = e.parent) {
            for (int i = e.declared.size() - 1; i >= 0; i--) {
                XmlNamespace ns = e.declared.get(i);
                if (p.equals(ns.getPrefix() == null ? "" : ns.getPrefix())) {
                    return ns;
                }
            }
            if (e.namespace != null && e.namespace.getPrefix() != null && p.equals(e.namespace.getPrefix())) {
                return e.namespace;
            }
        }
        return null;
    }

    public XmlAttribute addAttribute(String name, String value) {
        return addAttribute(null, name, value);
    }

    XmlAttribute addAttribute(XmlNamespace ns, String name, String value) {
        XmlAttribute a = new XmlAttribute(ns, name, value);
        attributes.add(a);
        return a;
    }

    /** The first attribute of that name, in any namespace, or null. */
    public XmlAttribute attribute(String name) {
        for (XmlAttribute a : attributes) {
            if (a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** The value of the attribute; namespace null matches any namespace. */
    public String getAttributeValue(String attributeNamespaceName, String attributeName) {
        for (XmlAttribute a : attributes) {
            if (a.getName().equals(attributeName) && (attributeNamespaceName == null
                    || attributeNamespaceName.equals(a.getNamespace() == null ? "" : a.getNamespace().getNamespaceName()))) {
                return a.getValue();
            }
        }
        return null;
    }

    Iterable<XmlAttribute> attributeList() {
        return attributes;
    }

    Iterable<XmlNamespace> declaredList() {
        return declared;
    }

    public XmlElement addElement(String name) {
        return addElement(null, name);
    }

    public XmlElement addElement(XmlNamespace ns, String name) {
        return addElement(new XmlElement(ns, name));
    }

    /** Adds the element as the last child; an element that had a parent is moved here. */
    public XmlElement addElement(XmlElement el) {
        if (el.parent != null) {
            el.parent.removeChild(el);
        }
        el.parent = this;
        children.add(el);
        return el;
    }

    /** Adds text (a String) or an XmlElement as the last child. */
    public void addChild(Object child) {
        if (child instanceof XmlElement) {
            addElement((XmlElement) child);
        } else if (child instanceof String) {
            children.add(child);
        } else {
            throw new XmlBuilderException("only String and XmlElement children are supported: " + child);
        }
    }

    public void removeChild(Object child) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                children.remove(i);
                if (child instanceof XmlElement) {
                    ((XmlElement) child).parent = null;
                }
                return;
            }
        }
    }

    /** Text (String) and XmlElement children in document order. */
    public Iterator<Object> children() {
        return new ArrayList<>(children).iterator();
    }

    private static boolean matches(XmlElement e, XmlNamespace ns, String name) {
        if (!e.name.equals(name)) {
            return false;
        }
        if (ns == null) {
            return true;
        }
        String want = ns.getNamespaceName() == null ? "" : ns.getNamespaceName();
        String have = e.getNamespaceName() == null ? "" : e.getNamespaceName();
        return want.equals(have);
    }

    /** The first child element of that name; namespace null matches any namespace. Null when none. */
    public XmlElement element(XmlNamespace ns, String name) {
        for (Object c : children) {
            if (c instanceof XmlElement && matches((XmlElement) c, ns, name)) {
                return (XmlElement) c;
            }
        }
        return null;
    }

    public XmlElement requiredElement(XmlNamespace ns, String name) {
        XmlElement e = element(ns, name);
        if (e == null) {
            throw new XmlBuilderException("could not find element " + name
                    + (ns == null ? "" : " in namespace " + ns.getNamespaceName()) + " in element " + this.name);
        }
        return e;
    }

    /** All child elements of that name; namespace null matches any namespace. */
    public List<XmlElement> elements(XmlNamespace ns, String name) {
        List<XmlElement> result = new ArrayList<>();
        for (Object c : children) {
            if (c instanceof XmlElement && matches((XmlElement) c, ns, name)) {
                result.add((XmlElement) c);
            }
        }
        return result;
    }

    /** A copy of the list of child elements (text left out). */
    public List<XmlElement> requiredElementContent() {
        List<XmlElement> result = new ArrayList<>();
        for (Object c : children) {
            if (c instanceof XmlElement) {
                result.add((XmlElement) c);
            }
        }
        return result;
    }

    /** The element's text: all its text children joined. */
    public String requiredTextContent() {
        StringBuilder sb = new StringBuilder();
        for (Object c : children) {
            if (c instanceof String) {
                sb.append((String) c);
            }
        }
        return sb.toString();
    }

    /** A deep copy without a parent. */
    public XmlElement clone() throws CloneNotSupportedException {
        XmlElement copy = (XmlElement) super.clone();
        copy.parent = null;
        copy.declared = new ArrayList<>(declared);
        copy.attributes = new ArrayList<>(attributes);
        copy.children = new ArrayList<>();
        for (Object c : children) {
            if (c instanceof XmlElement) {
                XmlElement child = ((XmlElement) c).clone();
                child.parent = copy;
                copy.children.add(child);
            } else {
                copy.children.add(c);
            }
        }
        return copy;
    }

    public String toString() {
        return PRINTER.serializeToString(this);
    }
}
