// Stand-in for the XML infoset builder API: a namespace, a prefix (may be null or "") bound to a URI.
package org.xmlpull.v1.builder;

public class XmlNamespace {
    private final String prefix;
    private final String namespaceName;

    XmlNamespace(String prefix, String namespaceName) {
        this.prefix = prefix;
        this.namespaceName = namespaceName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public String toString() {
        return "{" + prefix + "=" + namespaceName + "}";
    }
}
