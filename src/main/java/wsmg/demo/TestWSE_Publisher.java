package wsmg.demo;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;

/**
 * A testing class for WseClientAPI to publish one message to a broker (or straight to a consumer)
 * in WS-Eventing style.
 */
public class TestWSE_Publisher {

    public static void main(String[] args) {
        CommandLine cmdline = new CommandLine(args);
        String consumer = cmdline.value("consumer", "localhost:12346");
        String topic = cmdline.value("topic", "TestTopic");
        String message = cmdline.value("message", "<msg>Hello</msg>");
        WseClientAPI client = new WseClientAPI();
        client.publish(consumer, topic, message);
        System.out.println("Published to " + consumer + " on topic " + topic + ": " + message);
    }
}
