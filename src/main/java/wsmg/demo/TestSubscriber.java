package wsmg.demo;

import java.net.URISyntaxException;

import org.exolab.jms.util.CommandLine;

import wsmg.WsntClientAPI;

/**
 * A simple application that calls WSMG client stub to subscribe at a specified
 * producer
 */
public class TestSubscriber {

    /**
     * Contacts a producer (command-line arg "producer") and subscribes the
     * consumer (command-line arg "consumer") to the given topic.
     * 
     * @param args
     * @throws URISyntaxException
     */
    public static void main(String[] args) throws URISyntaxException {
        CommandLine cmdline = new CommandLine(args);
        String consumer = cmdline.value("consumer", "localhost:19999");
        String producer = cmdline.value("producer", "localhost:12345");
        // The default topic "**" is passed to the producer unchanged.
        String topic = cmdline.value("topic", "**");
        
        // these two values specify the reference property of a subscription
        String eprNS = cmdline.value("epr", "http://www.globus.org/namespaces/2004/06/core");
        // Only the namespace half of the reference property comes from the command line. The value
        // is fixed.
        String epr = "20712222";

        WsntClientAPI client = new WsntClientAPI();

        // subscribe
        int total = 1;
        // With total at 1 the loop subscribes once. A larger total repeats the same subscription
        // and stores each returned id in subId.
        String[] subId = new String[total];
        for (int i = 0; i < total; i++) {
            System.out.println("Producer=" + producer);
            subId[i] = client.subscribe(producer, consumer, topic, eprNS, epr);
            System.out.println("SubId[" + i + "]=" + subId[i]);
        }

    }
}
