/*
 * Subscribes a consumer to a producer with a subscription that never expires, reading producer,
 * consumer, topic and xpath from the command line and printing the subscription id it gets back.
 */
package wsmg.demo;

import java.net.URISyntaxException;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;
import wsmg.WsmgRuntimeException;

/**
 * A testing class for WseClient API to have a consumer subscribe at a specified producer
 * with a subscription that never expires.
 */
public class TestWSE_Subscriber {

    public static void main(String[] args)
    {
        CommandLine cmdline = new CommandLine(args);
        String consumer = cmdline.value("consumer", "localhost:19999");
        String producer = cmdline.value("producer", "localhost:12345");
        String topic = cmdline.value("topic", null);
        String xpath = cmdline.value("xpath", null);        
        String eprNS = cmdline.value("epr", null);
        String subscriptionId = null;

        WseClientAPI client = new WseClientAPI();

        try {
            // subscribe
            subscriptionId = client.subscribe_NeverExpire(producer, consumer, topic, xpath);
            System.out.println("SubscriptionId=" + subscriptionId);
        } catch (WsmgRuntimeException wre) {
            try {
                // rethrow exposes the wrapped cause so it can be matched by type: a
                // URISyntaxException is only reported, while any other cause propagates the
                // original runtime exception.
                wre.rethrow();
            } catch (URISyntaxException e) {
            	System.out.println("Caught URI Exception");
            }
            catch (Exception e) {
                throw wre;
            } 
        }

    }
}
