package wsmg.demo;

import org.exolab.jms.util.CommandLine;

import wsmg.WsntClientAPI;

/**
 * A testing class for WsntClientAPI to publish one message to a broker (or straight to a consumer)
 * in WS-Notification style.
 */
public class TestPublisher {

    public static void main(String[] args) {
        CommandLine cmdline = new CommandLine(args);
        String consumer = cmdline.value("consumer", "localhost:12346");
        String topic = cmdline.value("topic", "TestTopic");
        String message = cmdline.value("message", "<msg>Hello</msg>");
        WsntClientAPI client = new WsntClientAPI();
        client.publish(consumer, topic, message);
        System.out.println("Published to " + consumer + " on topic " + topic + ": " + message);
    }
}
