/*
 * An Axis2 receiver for the client callback service. It walks the SOAP body through Notify,
 * NotificationMessage and Message in the WS-BaseNotification namespace. It passes the first
 * element under Message, as a string, to the NotificationHandler stored in the configuration
 * context. A missing element at any level ends the call with no handler call.
 */
package wsmg.wsrm.axis2;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractMessageReceiver;

import wsmg.NotificationHandler;
import wsmg.XMLConstants;

/**
 * It received the callback from the reliable messaging server and invoked the 
 * message handler
 * */
public class WSRMBrockerCallbackMessageReceiver extends AbstractMessageReceiver implements XMLConstants{

	public void receive(MessageContext messageCtx) throws AxisFault {
		// This is the object DedicatedSimpleSandeshaServer.start stored, looked up again on each
		// message.
		NotificationHandler handler=(NotificationHandler)messageCtx.getConfigurationContext().getProperty("INVOCATION_HANDLER_KEY_FOR_SANDESHA2");
		try{
			SOAPBody body = messageCtx.getEnvelope().getBody();
			OMElement bodElem= body.getFirstChildWithName(new QName("http://www.ibm.com/xmlns/stdwip/web-services/WS-BaseNotification","Notify"));
			
			if(bodElem!=null){
				bodElem=bodElem.getFirstChildWithName(new QName("http://www.ibm.com/xmlns/stdwip/web-services/WS-BaseNotification","NotificationMessage"));
				if(bodElem!=null){
					bodElem=bodElem.getFirstChildWithName(new QName("http://www.ibm.com/xmlns/stdwip/web-services/WS-BaseNotification","Message"));
					// Only the first child element of Message is forwarded; any siblings are
					// dropped.
					if(bodElem!=null){
						//pass the payload to the message handler
						handler.handleNotification(bodElem.getFirstElement().toString());						
					}
				}
			}
		}catch(OMException e){
			// Axiom errors are printed and not rethrown, so the call returns normally.
			e.printStackTrace();
		}
	}
}
