/*
 * Starts several notification consumers on consecutive ports and subscribes each one at a broker
 * with the same topic and optional XPath. The consumers' HTTP servers keep the process running
 * after main returns.
 */
package wsmg.measure;

import java.net.URISyntaxException;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;
import wsmg.WsmgClientAPI;
import wsmg.util.WsmgUtil;

public class StressTest {

    public static void main(String[] args) throws URISyntaxException, InterruptedException {
        CommandLine cmdline = new CommandLine(args);
        String brokerUrl = cmdline.value("broker", "broker.example:12346");
        String topic = cmdline.value("topic", null);
        String xpath = cmdline.value("xpath", null);
        int num = Integer.parseInt( cmdline.value("threadNum", "1") );
        int totalConsumer = Integer.parseInt( cmdline.value("consumerNum", "1") );
        int listenPort = Integer.parseInt(cmdline.value("listenPort", "18888"));
        
        for (int i=0; i<totalConsumer; i++){
            // Ports count up from listenPort; for example, 18888 with three consumers gives 18888,
            // 18889 and 18890.
            NotificationConsumerThread notificationConsumerThread = new NotificationConsumerThread(listenPort+i);
            new Thread(notificationConsumerThread).start();      
        }        

        WsmgClientAPI client = null;
        client = new WseClientAPI();
        // The subscription URLs use this host's IP, so the broker must be able to reach each
        // consumer at that address and its port.
        String hostIP = WsmgUtil.getHostIP();
        for (int i=0; i<totalConsumer; i++){
            int port = listenPort+i;
            client.subscribe(brokerUrl, "http://"+hostIP+":"+port, topic, xpath );
        }
        
         num = 0;
        
        for (int i=0; i<num; i++){

            XmlPublisherThread xmlPublisherThread = new XmlPublisherThread(brokerUrl,topic);
            new Thread(xmlPublisherThread).start();

        }

    }

}
