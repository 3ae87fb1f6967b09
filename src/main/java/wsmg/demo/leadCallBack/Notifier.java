/*
 * Publishes event messages to a fixed destination address through WseClientAPI, using this host's
 * IP address as the producer. sendLeadEvent truncates the text and wraps it with LeadEvent, then
 * publishNotification sends it with the context as the topic. The local address and the client are
 * created on the first publish and reused after that.
 */
package wsmg.demo.leadCallBack;

import java.net.InetAddress;
import java.net.URISyntaxException;

import wsmg.WseClientAPI;
import wsmg.demo.lead.LeadEvent;

// this class will publish the event to remote WS 
// Notification server. 
public class Notifier {
    
    WseClientAPI publisher;  
    InetAddress localAddress;
    
    String producer;
    String consumer;
    String me;
    
    /**
     * me is passed into every LeadEvent message this object builds.
     */
    public Notifier(String me, String foo) {
        consumer = "broker.example:12346";
        publisher = null;
        localAddress = null;
        producer = null;
        this.me = me;
    }
    
    public void publishNotification( String topic, String message)
    throws URISyntaxException {
        
        if (producer == null) {
            try {
                localAddress = InetAddress.getLocalHost();
                producer = localAddress.getHostAddress();
            } catch (Exception ex) {
                System.out.println("Error - unable to resolve localhost");
            }
        }
        // If the local address could not be resolved, producer stays null and the message is
        // dropped without an exception; the lookup is retried on the next call.
        if (producer != null && topic != null && consumer != null) {
           if (publisher == null) {
               publisher = new WseClientAPI();
           }
           System.out.println("***********Sending Event...");
           System.out.println("message is: " + message);
           publisher.publish(consumer, producer, topic, message);      
        }    
    }       
    
      
    
    public void sendLeadEvent(String context, String status, String message) 
    throws URISyntaxException {
      
        // A null message throws here. Example: a 300-character message keeps its first 255
        // characters.
        if (message.length() > 255) {
            // limit the message to 255 characters
            message = message.substring(0, 255);    
        }
        LeadEvent leadEvent = new LeadEvent(); 
        
        String messageString = leadEvent.createMessage(
                                      status, 
                                      message, 
                                      me,
                                      context);
        publishNotification(context, messageString);
        
    }
    
}
