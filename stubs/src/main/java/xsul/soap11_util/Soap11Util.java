// Stand-in for the messaging toolkit's SOAP 1.1 helpers.
package xsul.soap11_util;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.soap.SoapUtil;

public class Soap11Util extends SoapUtil {
    private static final XmlNamespace SOAP11_NS =
            builder.newNamespace("S", "http://schemas.xmlsoap.org/soap/envelope/");
    private static final XmlNamespace NO_NS = builder.newNamespace("", "");
    private static final Soap11Util INSTANCE = new Soap11Util();

    private Soap11Util() {
    }

    public static Soap11Util getInstance() {
        return INSTANCE;
    }

    protected XmlNamespace getSoapNamespace() {
        return SOAP11_NS;
    }

    public XmlElement generateSoapServerFault(String message, Throwable cause) {
        return generateSoapFault(SOAP11_NS.getNamespaceName(), "Server", message, cause);
    }

    public XmlElement generateSoapClientFault(String message, Throwable cause) {
        return generateSoapFault(SOAP11_NS.getNamespaceName(), "Client", message, cause);
    }

    public XmlElement generateSoapFault(String faultCodeNs, String faultCodeName, String message,
            Throwable cause) {
        XmlElement fault = builder.newFragment(SOAP11_NS, "Fault");
        fault.addElement(NO_NS, "faultcode").addChild(faultCodeText(fault, faultCodeNs, faultCodeName));
        fault.addElement(NO_NS, "faultstring").addChild(message == null ? String.valueOf(cause) : message);
        return fault;
    }
}
