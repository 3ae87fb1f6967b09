/*
 * Follows the same delivery path as the other handler: it unwraps the SOAP body, passes it to the
 * EventCallback, and releases the shared semaphore when the callback reports completion. It also
 * numbers each delivery in its printed trace. StopableNotificationConsumer builds one and calls
 * setSemaphore before starting its server.
 */
package wsmg.demo.leadCallBack;

import edu.emory.mathcs.util.concurrent.Semaphore;

import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import wsmg.NotificationHandler;
import wsmg.XmlConsumer;
import wsmg.util.WsmgUtil;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;

/**
 * Event handler to process event message delivered.
 * 
 */
public class WSE_StopableNotificationHandler 
implements NotificationHandler {
    
    
    private static final MLogger logger = MLogger.getLogger();
    private static final XmlInfosetBuilder builder 
                               = XmlConstants.BUILDER;
    private XmlConsumer xc = null;
    /**
     * Count of deliveries so far. It is only changed inside the synchronized handler, so the
     * numbers run in sequence from 1.
     */
    private int counter = 0;
    
    public static final XmlNamespace LEAD_NS 
                      = builder.newNamespace("lead",
      "http://lead.extreme.melnerix.edu/namespaces/2004/10/lead");
      
    private SoapUtil[] soapFragrances 
         = {Soap12Util.getInstance(), Soap11Util.getInstance()};
         
    private Semaphore waiting = new Semaphore(1, true);
    private EventCallback cb = null;
    
  
    public void setEventCallback(EventCallback cb) {
        this.cb = cb;
    }
    
  
    /**
     * Synchronized so the counter and the callback see one delivery at a time; cb must already be
     * set, or the call throws.
     */
    public synchronized void handleNotification(final String message) {
        
        counter++;
        
        System.out.println("*******handler Received message #" + counter + "." +
                          " Time=" 
                          + System.currentTimeMillis());
        

        logger.finest("*******lead message handler Received message********");
        logger.finest(message);
        String messageContentAsXml = WsmgUtil.getSoapBodyContent(message);
        boolean gotAllMessages = cb.deliverEvent(messageContentAsXml);
        
        // A null semaphore passed to setSemaphore is skipped here rather than causing a throw.
        if (gotAllMessages && waiting != null) {
            waiting.release();
        }

    }
    
    public void setSemaphore(Semaphore sem) {
        waiting = sem;   
    }
     
}
