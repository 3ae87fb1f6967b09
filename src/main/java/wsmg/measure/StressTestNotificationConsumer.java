/*
 * Starts a single notification consumer on a local port and subscribes that consumer's URL to a
 * topic at a broker.
 */
package wsmg.measure;

import java.net.URISyntaxException;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;

public class StressTestNotificationConsumer {

    public static void main(String[] args) throws URISyntaxException, InterruptedException {
        CommandLine cmdline = new CommandLine(args);
        String brokerUrl = cmdline.value("broker", "broker.example:12346");
        String topic = cmdline.value("topic", "dn=bob/myInvestigation/experiment23");
        int num = Integer.parseInt( cmdline.value("threadNum", "1") );
        int listenPort = Integer.parseInt(cmdline.value("listenPort", "18888"));
        
        NotificationConsumerThread notificationConsumerThread = new NotificationConsumerThread(listenPort);
        new Thread(notificationConsumerThread).start();

        WseClientAPI client = new WseClientAPI();
        // The subscription points at localhost, so the broker must run on the same machine to
        // reach this consumer.
        client.subscribe(brokerUrl, "http://localhost:" + listenPort, topic);
        // main returns here, but the consumer's HTTP server keeps the process running.
        System.out.println("Consumer started.");
    }

}
