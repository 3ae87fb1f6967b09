package wsmg.wsrm;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.impl.llom.factory.OMXMLBuilderFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.sandesha2.client.SandeshaClientConstants;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.NotificationException;

import xsul.XmlConstants;

/**
 * Uses to send notification in a reliable fashion
 * */
public class WSRMAdaptor implements RMNotificationSender {
	private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
	private static ConfigurationContext configContext;
	public void send(XmlElement element,String toLoc) throws AxisFault{
        OMElement body=getNotificationMessage(element);
        
        // fully build the element before sending
        body.build();
        
		// Every send shares one configuration context; its ServiceClient is cleaned up once the
		// message is handed to Sandesha2.
		ServiceClient sender=getConfiguredMessageSender(toLoc);
		sender.fireAndForget(body);		
		sender.cleanup();
		
	}
	
	/**
	 * Converts the XPP element into an Axiom element
	 */
	private OMElement getNotificationMessage(XmlElement element){
		XMLStreamReader parser=null;
		try{
			// The XPP element is serialized to text and then reparsed by StAX, which is how it
			// becomes an Axiom tree.
			String xml = builder.serializeToString(element);
			parser = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		
		}catch (XMLStreamException e) {
            // Stream errors and factory lookup errors are both reported as NotificationException.
            throw new NotificationException("Cannot create message for sandesha", e);
        }catch(FactoryConfigurationError e){
        	throw new NotificationException(e);
        }
        StAXOMBuilder omBuilder = OMXMLBuilderFactory.createStAXOMBuilder(
                OMAbstractFactory.getOMFactory(), parser);
		// Axiom builds the document element lazily from the parser, which is why send calls
		// build() before sending.
		return omBuilder.getDocumentElement();
	}
	
	/**
	 * Do the sender side configurations
	 * */
	private static synchronized ServiceClient getConfiguredMessageSender(String eventSinkLoc) throws AxisFault{
		//create the configuration context once
		if (configContext == null) {
			configContext=ConfigurationContextFactory.createConfigurationContextFromFileSystem("../mars","../mars/axis2.xml");
		}
		// The configuration is read from ../mars, relative to the process working directory.
		ServiceClient sender = new ServiceClient(configContext,null);
		
		Options clientOptions = new Options();
		// All later settings go on this same Options object.
		clientOptions.setProperty("CopyProperties",new Boolean(true));
		sender.setOverrideOptions(clientOptions);
	    
		/*
		 * Setting the SoapVersion to 1.1
		 */
		clientOptions.setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");
		
		/*
		 * Setting the To address
		 */
		clientOptions.setTo(new EndpointReference(eventSinkLoc));
		
		//This is the sequence key
		clientOptions.setProperty(SandeshaClientConstants.SEQUENCE_KEY,UUID.randomUUID().toString());
		
		//the action of the operation we are calling
		clientOptions.setAction("notify");
		
		//Mark this as the last message of the sequence
		clientOptions.setProperty(SandeshaClientConstants.LAST_MESSAGE,"true");
		
		// Every call has a sequence key of its own and marks its message as the last one of that
		// sequence.
		return sender;
		
	}
}
