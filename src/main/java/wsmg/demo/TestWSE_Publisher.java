package wsmg.demo;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;
import wsmg.WsmgClientAPI;

/**
 * A testing class for WseClientAPI to publish one message to a broker (or straight to a consumer)
 * in WS-Eventing style.
 */
public class TestWSE_Publisher {

    public static void main(String[] args) {
        publish(args, new WseClientAPI());
    }

    /**
     * Reads -consumer (where to publish), -topic and -message and publishes once with the client.
     */
    static void publish(String[] args, WsmgClientAPI client) {
        CommandLine cmdline = new CommandLine(args);
        String consumer = cmdline.value("consumer", "localhost:12346");
        String topic = cmdline.value("topic", "TestTopic");
        String message = cmdline.value("message", "<msg>Hello</msg>");
        client.publish(consumer, topic, message);
        System.out.println("Published to " + consumer + " on topic " + topic + ": " + message);
    }
}
