/*
 * Handles an Axis2 in-out request for the broker. The Axiom envelope is turned into text,
 * re-parsed with XmlConstants.BUILDER and processed by the inherited processSoapEnvelope. The
 * resulting document is then serialized and parsed back into an Axiom envelope, which is sent as
 * the reply on the same exchange.
 */
package wsmg.axis2;

import java.io.StringReader;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.AxisEngine;
import org.apache.axis2.util.Utils;
import org.xmlpull.v1.builder.XmlDocument;
import org.xmlpull.v1.builder.XmlElement;

import wsmg.wsrm.axis2.WSRMBrockerMessageReceiver;

import xsul.XmlConstants;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;

/**
 * Receiver of DedicatedSimpleAxis2Server's publish and subscribe: serves the request with the
 * broker stored under BROKER_KEY_FOR_AXIS2 and sends the broker's answer back (in-out).
 */
public class BrockerMessageReceiver extends WSRMBrockerMessageReceiver {

	/**
	 * SOAP 1.1 and 1.2 helpers; selectSoapFragrance picks the one that matches the incoming
	 * envelope.
	 */
	private static final SoapUtil[] soapFragrances = new SoapUtil[] {
		Soap11Util.getInstance(), Soap12Util.getInstance() };

	/**
	 * Overrides the key the inherited code uses to look up the stored broker.
	 */
	protected String getBrokerKey(){
		return "BROKER_KEY_FOR_AXIS2";
	}

	public void receive(MessageContext msgContext) throws AxisFault {
		// The round trip through a string bridges the two XML object models, so the whole envelope
		// is held in memory in both forms.
		XmlElement root = XmlConstants.BUILDER.parseFragmentFromReader(new StringReader(msgContext.getEnvelope().toString()));
		XmlDocument respDoc = processSoapEnvelope(root, SoapUtil.selectSoapFragrance(root, soapFragrances), msgContext);
		MessageContext outMsgContext = Utils.createOutMessageContext(msgContext);
		// The reply context is registered with the request's operation context so it is sent as
		// this exchange's out message.
		outMsgContext.getOperationContext().addMessageContext(outMsgContext);
		try {
			String resp = XmlConstants.BUILDER.serializeToString(respDoc);
			outMsgContext.setEnvelope(new StAXSOAPModelBuilder(StAXUtils.createXMLStreamReader(new StringReader(resp)), null).getSOAPEnvelope());
		} catch (XMLStreamException e) {
			// A reply that does not parse as XML is reported to Axis2 as a fault instead of being
			// sent.
			throw new AxisFault(e);
		}
		// The reply is sent through a new AxisEngine built on the request's configuration context.
		new AxisEngine(msgContext.getConfigurationContext()).send(outMsgContext);
	}
}
