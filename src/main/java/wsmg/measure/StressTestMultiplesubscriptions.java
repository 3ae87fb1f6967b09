/*
 * Stress-tests subscription handling. It creates 1000 subscriptions, each with its own topic and
 * all delivering to the same local consumer URL, then removes them in creation order.
 */
package wsmg.measure;

import java.net.URISyntaxException;
import java.util.Vector;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;

public class StressTestMultiplesubscriptions {

    public static void main(String[] args) throws URISyntaxException, InterruptedException {
        CommandLine cmdline = new CommandLine(args);
        String brokerUrl = cmdline.value("broker", "broker.example:12346");
        
        String topic = cmdline.value("topic", "dn=bob/myInvestigation/experiment23");
        int num = Integer.parseInt( cmdline.value("threadNum", "1") );
        int listenPort = Integer.parseInt(cmdline.value("listenPort", "18888"));
        

        Vector subscriptionIdList = new Vector(); 
        WseClientAPI client = new WseClientAPI();
        String subscriptionId = null;

        for (int i = 0; i < 1000; i++) {
            // Each topic is prefixed with its index, for example "7__" followed by the topic, so
            // all 1000 subscriptions differ.
            subscriptionId = client.subscribe(brokerUrl,
                    "http://localhost:" + listenPort, i+"__"+topic);
            System.out.println("Created subscription " + i);
            // Pausing 100 ms per call makes each phase take at least about 100 seconds.
            Thread.sleep(100);
            subscriptionIdList.add(subscriptionId);
        }

        for (int i = 0; i < subscriptionIdList.size(); i++) {
            subscriptionId = (String)subscriptionIdList.get(i);
            client.unSubscribe(brokerUrl, subscriptionId );
            System.out.println("Removed subscription " + i);
            Thread.sleep(100);
        }
    }

}
