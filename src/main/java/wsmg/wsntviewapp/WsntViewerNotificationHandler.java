/*
 * Receives a notification string from the broker, shows the full text in a viewer frame, then
 * parses it as a SOAP envelope and pulls out the WS-Notification payload. The SOAP version is
 * found by asking the SOAP 1.2 utility, then the SOAP 1.1 utility, whether it supports the
 * envelope. The body must hold NotificationMessage and then Message in the WSNT namespace. The
 * children of Message are serialized back into one XML string.
 */
package wsmg.wsntviewapp;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import wsmg.NotificationHandler;
import wsmg.WsmgConstants;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.XsulException;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;

/**
 * Used to catch the received notification from the brocker and present it in the
 * UI
 * */
public class WsntViewerNotificationHandler implements NotificationHandler{

	private static final MLogger logger = MLogger.getLogger(); 
    private static final XmlInfosetBuilder builder  = XmlConstants.BUILDER;
    public static final XmlNamespace LEAD_NS    =
        builder.newNamespace("lead", "http://lead.extreme.melnerix.edu/namespaces/2004/10/lead");

	/**
	 * Set by the one-argument constructor; handleNotification calls addWholeMessage on it, so it
	 * must be set before any notification arrives.
	 */
	public NotificationViewerFrame frame=null;
	/**
	 * The order matters: the first utility that accepts the envelope is used, so SOAP 1.2 is tried
	 * before SOAP 1.1.
	 */
	private SoapUtil[] soapFragrances = { 
			Soap12Util.getInstance(), // preference 
			Soap11Util.getInstance()
	};
	public  WsntViewerNotificationHandler(){		
	}
	public WsntViewerNotificationHandler(NotificationViewerFrame frame){
		this.frame=frame;
	}
	
	/**
	 * Handles the received message
	 * */
	public synchronized void handleNotification(String message){
		String messageContent =null;
		logger.finest("*******lead message handler Received message********");
		logger.finest(message);
		//show the whole message in the message viewer
		frame.addWholeMessage(message);
		// The raw text has already gone to the frame at this point, so a message that is not
		// well-formed XML is still displayed before this parse fails.
		XmlElement messageEl =
            builder.parseFragmentFromReader(new StringReader(message));

        // discover SOAP version to use (1.1 or 1.2)
        SoapUtil soapFragrance = null;
        for(int i =0; i < soapFragrances.length; i++) {
            if(soapFragrances[i].isSoapEnvelopeSupported(messageEl)) 
            {
                soapFragrance = soapFragrances[i];
                break;
            }
        }
        // An envelope that neither utility recognises ends handling with a RuntimeException, after
        // the frame has shown it.
        if(soapFragrance == null) {
            throw new RuntimeException("only SOAP 1.1 or 1.2 is supported");
        }
         XmlElement bodyContent = soapFragrance.requiredBodyContent(messageEl);
        
           // The body content is the first element in the Body, such as Notify; the payload path
           // below it is NotificationMessage then Message.
           XmlElement messageContentEl =
        	   bodyContent.requiredElement(WsmgConstants.WSNT_NS,"NotificationMessage").requiredElement(WsmgConstants.WSNT_NS, "Message");
        	   
        		        	Iterator i;
            
                    	    StringWriter sw = null;
            try
            {
                XmlSerializer xs = builder.getFactory().newSerializer();
                sw = new StringWriter();
                xs.setOutput(sw);
                i = messageContentEl.children();
                while(i.hasNext()) builder.serialize(i.next(), xs);
                // Flushing pushes any output the serializer still buffers into the StringWriter,
                // so the string read below is complete.
                xs.flush();
            }
            catch(Exception ex) {
                // Any failure while serializing is wrapped in an XsulException.
                throw new XsulException("could not convert message content to XML", ex);
            }
             // Sibling children are written one after another with no wrapping element, so a
             // Message with two children gives their two XML texts back to back.
             messageContent =sw.toString();
	}
	
 
}
