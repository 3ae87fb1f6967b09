// Stand-in for the messaging toolkit's SOAP 1.2 helpers.
package xsul.soap12_util;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.soap.SoapUtil;

public class Soap12Util extends SoapUtil {
    private static final XmlNamespace SOAP12_NS =
            builder.newNamespace("env", "http://www.w3.org/2003/05/soap-envelope");
    private static final Soap12Util INSTANCE = new Soap12Util();

    private Soap12Util() {
    }

    public static Soap12Util getInstance() {
        return INSTANCE;
    }

    protected XmlNamespace getSoapNamespace() {
        return SOAP12_NS;
    }

    public XmlElement generateSoapServerFault(String message, Throwable cause) {
        return fault("Receiver", null, null, message, cause);
    }

    public XmlElement generateSoapClientFault(String message, Throwable cause) {
        return fault("Sender", null, null, message, cause);
    }

    /** A code of the SOAP 1.2 namespace is the fault's Value; any other the Subcode of a Receiver fault. */
    public XmlElement generateSoapFault(String faultCodeNs, String faultCodeName, String message,
            Throwable cause) {
        if (SOAP12_NS.getNamespaceName().equals(faultCodeNs)) {
            return fault(faultCodeName, null, null, message, cause);
        }
        return fault("Receiver", faultCodeNs, faultCodeName, message, cause);
    }

    private XmlElement fault(String code, String subNs, String subName, String message, Throwable cause) {
        XmlElement fault = builder.newFragment(SOAP12_NS, "Fault");
        XmlElement codeEl = fault.addElement(SOAP12_NS, "Code");
        codeEl.addElement(SOAP12_NS, "Value").addChild(faultCodeText(fault, SOAP12_NS.getNamespaceName(), code));
        if (subName != null) {
            codeEl.addElement(SOAP12_NS, "Subcode").addElement(SOAP12_NS, "Value")
                    .addChild(faultCodeText(fault, subNs, subName));
        }
        fault.addElement(SOAP12_NS, "Reason").addElement(SOAP12_NS, "Text")
                .addChild(message == null ? String.valueOf(cause) : message);
        return fault;
    }
}
