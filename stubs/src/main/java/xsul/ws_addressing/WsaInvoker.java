// Stand-in for the messaging toolkit's WS-Addressing SOAP client: posts a body element in a SOAP
// envelope over HTTP (java.net) to the target endpoint reference and returns the answer's body element.
package xsul.ws_addressing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;
import org.xmlpull.v1.builder.XmlDocument;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.XmlConstants;
import xsul.invoker.DynamicInfosetInvokerException;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;
import xsul.util.FastUUIDGen;

public class WsaInvoker {
    private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
    private static final SoapUtil[] SOAP_VERSIONS = {Soap11Util.getInstance(), Soap12Util.getInstance()};

    private WsaEndpointReference targetEPR;
    private SoapUtil soapFragrance = Soap11Util.getInstance();
    private String indent;
    private boolean useHttpKeepAlive = true;
    private boolean freshMessageId = true;
    private URI messageId;
    private URI defaultAction;
    private int timeout;

    public void setTargetEPR(WsaEndpointReference targetEPR) {
        this.targetEPR = targetEPR;
    }

    public WsaEndpointReference getTargetEPR() {
        return targetEPR;
    }

    public void setSoapFragrance(SoapUtil soapFragrance) {
        this.soapFragrance = soapFragrance;
    }

    /** Indentation of the sent XML; null = none. */
    public void setIndent(String indent) {
        this.indent = indent;
    }

    public void setUseHttpKeepAlive(boolean useHttpKeepAlive) {
        this.useHttpKeepAlive = useHttpKeepAlive;
    }

    /** The wsa:MessageID of later calls; null = none. Until set, each call gets a fresh uuid. */
    public void setMessageId(URI messageId) {
        this.freshMessageId = false;
        this.messageId = messageId;
    }

    public void setDefaultAction(URI defaultAction) {
        this.defaultAction = defaultAction;
    }

    /** Connect and read timeout in milliseconds; 0 = none. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sends the body in an envelope with wsa:To, wsa:Action, wsa:MessageID, an anonymous wsa:ReplyTo and the target's
     * reference properties as headers. Returns the answer's first body element, or null for an
     * empty answer; a fault or an I/O failure throws DynamicInfosetInvokerException.
     */
    public XmlElement invokeMessage(XmlElement body) {
        if (targetEPR == null) {
            throw new DynamicInfosetInvokerException("no target endpoint reference set");
        }
        URI address = targetEPR.getAddress();
        String request = serializeRequest(body, address);
        HttpURLConnection conn = null;
        int code;
        String answer;
        try {
            conn = (HttpURLConnection) address.toURL().openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            String action = defaultAction == null ? "" : defaultAction.toString();
            if (soapFragrance instanceof Soap12Util) {
                conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + action + "\"");
            } else {
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                conn.setRequestProperty("SOAPAction", "\"" + action + "\"");
            }
            byte[] bytes = request.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            answer = in == null ? "" : readAll(in);
        } catch (IOException e) {
            throw new DynamicInfosetInvokerException("could not invoke " + address + ": " + e, e);
        } finally {
            if (conn != null && !useHttpKeepAlive) {
                conn.disconnect();
            }
        }
        if (answer.trim().isEmpty()) {
            if (code >= 300) {
                throw new DynamicInfosetInvokerException("HTTP " + code + " from " + address);
            }
            return null;
        }
        XmlElement envelope;
        SoapUtil version;
        try {
            envelope = builder.parseFragmentFromReader(new StringReader(answer));
            version = SoapUtil.selectSoapFragrance(envelope, SOAP_VERSIONS);
        } catch (RuntimeException e) {
            throw new DynamicInfosetInvokerException("HTTP " + code + " from " + address + " with no SOAP answer: " + answer, e);
        }
        XmlElement soapBody = envelope.element(envelope.getNamespace(), "Body");
        XmlElement content = null;
        if (soapBody != null) {
            for (Iterator<Object> it = soapBody.children(); it.hasNext() && content == null;) {
                Object c = it.next();
                if (c instanceof XmlElement) {
                    content = (XmlElement) c;
                }
            }
        }
        if (content != null && "Fault".equals(content.getName())
                && envelope.getNamespaceName().equals(content.getNamespaceName())) {
            throw new DynamicInfosetInvokerException("SOAP fault from " + address + ": " + faultText(content));
        }
        if (code >= 300) {
            throw new DynamicInfosetInvokerException("HTTP " + code + " from " + address + ": " + answer);
        }
        return content;
    }

    private String serializeRequest(XmlElement body, URI address) {
        XmlDocument doc;
        try {
            doc = soapFragrance.wrapBodyContent(body == null ? null : body.clone());
        } catch (CloneNotSupportedException e) {
            throw new DynamicInfosetInvokerException("could not copy the body", e);
        }
        WsaMessageInformationHeaders headers = new WsaMessageInformationHeaders(doc);
        headers.setTo(address);
        headers.setAction(defaultAction);
        headers.setMessageId(freshMessageId ? URI.create("uuid:" + FastUUIDGen.nextUUID()) : messageId);
        XmlElement header = doc.getDocumentElement().element(doc.getDocumentElement().getNamespace(), "Header");
        // a request-response client: the answer comes back on the same connection
        header.addElement(WsAddressing.NS_2004_08, "ReplyTo").addElement(WsAddressing.NS_2004_08, "Address")
                .addChild(WsAddressing.URI_ROLE_ANONYMOUS.toString());
        XmlElement refProps = targetEPR.element(null, "ReferenceProperties");
        try {
            if (refProps != null) {
                for (Iterator<Object> it = refProps.children(); it.hasNext();) {
                    Object c = it.next();
                    if (c instanceof XmlElement) {
                        header.addElement(((XmlElement) c).clone());
                    }
                }
            }
            XmlSerializer ser = builder.getFactory().newSerializer();
            StringWriter sw = new StringWriter();
            ser.setOutput(sw);
            if (indent != null) {
                ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            }
            builder.serialize(doc, ser);
            ser.flush();
            return sw.toString();
        } catch (CloneNotSupportedException | IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new DynamicInfosetInvokerException("could not write the request", e);
        }
    }

    private static String faultText(XmlElement fault) {
        XmlElement s = fault.element(null, "faultstring");
        if (s == null && fault.element(null, "Reason") != null) {
            s = fault.element(null, "Reason").element(null, "Text");
        }
        return s == null ? XmlConstants.BUILDER.serializeToString(fault) : s.requiredTextContent();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            is.transferTo(bos);
            return bos.toString(StandardCharsets.UTF_8);
        }
    }
}
