// Stand-in for the XML infoset builder API: an attribute of an element (namespace null = none).
package org.xmlpull.v1.builder;

public class XmlAttribute {
    private final XmlNamespace namespace;
    private final String name;
    private final String value;

    XmlAttribute(XmlNamespace namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public XmlNamespace getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
