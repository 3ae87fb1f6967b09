package wsmg.demo;

import java.net.URISyntaxException;
import java.util.Vector;

import org.exolab.jms.util.CommandLine;

import wsmg.SubscriptionEntry;
import wsmg.WsntClientAPI;

/**
 * This is a simple demo on how to use getAllSubscription of WsntClientAPI class to get all subscriptions
 *
 */
public class showAllSubscriptions {

    /**
     * @param args
     * @throws URISyntaxException 
     */
    public static void main(String[] args) throws URISyntaxException {
        CommandLine cmdline = new CommandLine(args);
        // The default producer port here is 12346, while the subscriber demos default to 12345.
        String producer = cmdline.value("producer","localhost:12346");
        WsntClientAPI client = new WsntClientAPI();
        Vector allSubscriptions = client.getAllSubscription(producer);
        // An empty Vector prints nothing.
        for (int i=0; i<allSubscriptions.size(); i++){
            // The Vector is raw, so every entry must be a SubscriptionEntry or the cast throws.
            SubscriptionEntry sub = (SubscriptionEntry)allSubscriptions.get(i);
            System.out.println("******"+sub.getSubscriptionId() +"-->"+ sub.getConsumerAddress()+"--"+sub.getReferenceProperty()+"##"+sub.getTopic());
        }
    }
}
