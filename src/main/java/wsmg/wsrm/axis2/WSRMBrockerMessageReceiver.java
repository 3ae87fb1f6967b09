/*
 * An Axis2 receiver that hands a SOAP request to a WSMGService broker and builds a WS-Addressing
 * response for it. receive turns the Axiom envelope into text, parses it back into an XPP element
 * tree, and picks the matching SOAP utility. processSoapEnvelope then fills a ProcessingContext
 * with the body and envelope. It has the broker process the headers and execute the request, and
 * it maps SoapFault types to SOAP fault bodies. The broker comes from the configuration context
 * under getBrokerKey; when it is absent, init creates, starts and stores one.
 */
package wsmg.wsrm.axis2;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractMessageReceiver;
import org.xmlpull.v1.builder.XmlBuilderException;
import org.xmlpull.v1.builder.XmlDocument;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.ProcessingContext;
import wsmg.SoapClientFault;
import wsmg.SoapFault;
import wsmg.SoapServerFault;
import wsmg.WSMGService;
import wsmg.WsmgConfig;
import wsmg.WsmgConstants;
import wsmg.WsmgRuntimeException;
import wsmg.util.WsmgUtil;

import xsul.XmlConstants;
import xsul.processor.DynamicInfosetProcessorException;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;
import xsul.util.FastUUIDGen;
import xsul.ws_addressing.WsAddressing;
import xsul.ws_addressing.WsaEndpointReference;
import xsul.ws_addressing.WsaMessageInformationHeaders;
import xsul.ws_addressing.WsaRelatesTo;

/**
 * Message receiver used to forward the request to the Brocker if the message
 * is received via web service
 * */
public class WSRMBrockerMessageReceiver extends AbstractMessageReceiver{
	
    private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
	/**
	 * These utilities are passed to SoapUtil.selectSoapFragrance to pick the one that matches the
	 * request envelope.
	 */
	private static final SoapUtil[] soapFragrances = new SoapUtil[] {
        Soap11Util.getInstance(),
        Soap12Util.getInstance()
    };

	public void receive(MessageContext msgContext) throws AxisFault {
		SOAPEnvelope env = msgContext.getEnvelope();
		// The envelope is serialized and parsed again because the broker and the SOAP utilities
		// work on XPP XmlElement trees, not Axiom.
		String message=env.toString();
		XmlElement root =
            builder.parseFragmentFromReader(new StringReader(message));
		
		msgContext.getOperationContext().getAxisOperation();
		SoapUtil soapFragrance = SoapUtil.selectSoapFragrance(root, soapFragrances);
		
		//process the request
		processSoapEnvelope(root, soapFragrance,msgContext);
		
	}
	
	
	
	
	  public XmlDocument
	    processSoapEnvelope(XmlElement envelope,
	                        SoapUtil soapFragrance,
	                        MessageContext msgContext)
	        throws DynamicInfosetProcessorException
	    {
	        
	        XmlDocument respDoc = null;
	        URI respAction = null;
	        
	        // These are read from the request so that its message id can be echoed in the
	        // response's RelatesTo.
	        WsaMessageInformationHeaders headers =
	            new WsaMessageInformationHeaders(envelope);
	        
	        //Creating a new processing contex
	        ProcessingContext ctx = new ProcessingContext();
	 		
	 		//setup the SOAP Body
	 		try {
				// A request with no usable body fails here, before the broker is looked up.
				ctx.setSoapBody(soapFragrance.requiredBodyContent(envelope));
			} catch (Exception e) {
				e.printStackTrace();
				throw new DynamicInfosetProcessorException("Cannot extract the SOAP body content", e);
			}
	 		System.err.println("Context" + ctx);
	 		//setup the envelop
	 		ctx.setEnvelope(envelope);
	        
	        //set the transient broker if none set
	        WSMGService broker =(WSMGService) msgContext.getConfigurationContext().getProperty(getBrokerKey());
	        // Only the first message that finds no broker creates one; init checks again under its
	        // lock.
	        if(broker==null){
	        	broker=init(msgContext);
	        }
	   
	        System.err.println("Broker shouldnt be null :"+ broker);
	        // Headers are processed before the request runs, and outside the fault handling below,
	        // so a fault thrown here is not turned into a SOAP fault.
	        broker.processHeaders(ctx);
	            
	        try {
	            // The response Action stays anonymous unless the broker sets a response message.
	            respAction = WsAddressing.URI_ROLE_ANONYMOUS;
	            try
	            {
	                broker.executeSoapEnvelope(ctx);
	            }
	            catch(XmlBuilderException ex)
	            {
	                // Parse errors during execution become client faults, which the catch below
	                // turns into a SOAP client fault.
	                throw new SoapClientFault("problem with parsing XML: " + ex, ex);
	            }
	            // The Action is the response element's namespace, a slash, then its name:
	            // namespace urn:x with element SubscribeResponse gives urn:x/SubscribeResponse.
	            if(ctx.getRespMessage() != null)
	            	respAction = URI.create(
	                        ctx.getRespMessage().getNamespace().getNamespaceName()
	                        + "/" + ctx.getRespMessage().getName());

	        } catch (SoapServerFault sse) {
	            ctx.setRespMessage(soapFragrance.generateSoapServerFault(sse.getMessage(),sse));
	        } catch (SoapClientFault sce) {
	            ctx.setRespMessage(soapFragrance.generateSoapClientFault(sce.getMessage(),sce));
	        } catch(SoapFault sf) {
	            // Any other SoapFault keeps its own fault code namespace and name.
	            ctx.setRespMessage(soapFragrance.generateSoapFault (
	                sf.getFaultCodeValueNs()
	                ,sf.getFaultCodeValueName()
	                ,sf.getMessage(), sf));
	        }
	        
	        respDoc = soapFragrance.wrapBodyContent(ctx.getRespMessage());
	        
	        
	        if(respDoc != null) {
	            XmlElement respEnv = respDoc.getDocumentElement();
	            // Declares WIDGET_NS on the response envelope.
	            respEnv.declareNamespace(WsmgConstants.WIDGET_NS);
	            
	            WsaMessageInformationHeaders respHeaders = 
	                new WsaMessageInformationHeaders(respDoc);
	            respHeaders.setAction(respAction);
	            // Each response gets a fresh message id made of uuid: and a generated UUID.
	            respHeaders.setMessageId(URI.create("uuid:"+FastUUIDGen.nextUUID()));
	            respHeaders.setTo(WsAddressing.URI_ROLE_ANONYMOUS);
	            URI epr=null;
	            try {
					epr=new URI("http://localhost:8888/");
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
	           
	            respHeaders.setFrom(new WsaEndpointReference(epr));
	            // RelatesTo is added only when the request carried a message id.
	            URI messageId = headers.getMessageId();
	            if(messageId != null) {
	                respHeaders.addRelatesTo(new   WsaRelatesTo(messageId));
	            }
	        }
	        
	        return respDoc;
	    }
	
	  
	  /** The configuration context property that holds the broker. */
	  protected String getBrokerKey(){
		  // This is the same key that DedicatedSimpleSandeshaServer.start uses for its handler, so
		  // on that server the handler it was given is taken as the broker.
		  return "INVOCATION_HANDLER_KEY_FOR_SANDESHA2";
	  }

	  /**
	   * Synchronized so that concurrent first messages build at most one broker between them.
	   */
	  private synchronized WSMGService init(MessageContext msgContext){
		  System.err.println("It was null so enterred the backup");
		  // Another message may have stored a broker while this one waited for the lock.
		  WSMGService stored = (WSMGService) msgContext.getConfigurationContext().getProperty(getBrokerKey());
		  if (stored != null) {
			  return stored;
		  }
	  		//create a broker instance if we dont have one already
	  		WsmgConfig wsmgConfig=new WsmgConfig();

	  		wsmgConfig.setBrokerWebServiceStack(3);
	  		
			try {
				
				// The service location is made of the host IP, port 8080 and the path /axis2s; a
				// malformed URI is rethrown unchecked.
				wsmgConfig.setServiceLocation(new URI("http://"+WsmgUtil.getHostIP()+":8080/axis2s"));
			} catch (URISyntaxException e) {
				throw new WsmgRuntimeException(e);
			}
	  		wsmgConfig.setBrokerWebServiceStack(3);
	  		WSMGService broker=new WSMGService(wsmgConfig);
	  		
			//Create a new Brocker
				broker= new WSMGService(wsmgConfig);

			//start the broker
				broker.start();
			// 	set the inovation handler
				msgContext.getConfigurationContext().setProperty("INVOCATION_HANDLER_KEY_FOR_SANDESHA2", broker);
				// The started broker is stored before returning, so later messages find it in
				// processSoapEnvelope and skip init.
				return broker;

	  }
}
