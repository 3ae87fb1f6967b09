/*
 * Starts a number of XmlPublisherThread publishers, each given the broker, topic, total, interval
 * and group size, and reports how long starting them took.
 */
package wsmg.measure;

import java.net.URISyntaxException;

import org.exolab.jms.util.CommandLine;

public class StressTestPublisher {

    public static void main(String[] args) throws URISyntaxException, InterruptedException {
        CommandLine cmdline = new CommandLine(args);
        String brokerUrl = cmdline.value("broker", "broker.example:12346");
        String topic = cmdline.value("topic", "dn=bob/myInvestigation/experiment23");
        int threadNum = Integer.parseInt( cmdline.value("threadNum", "1") );
        int total = Integer.parseInt( cmdline.value("total", "8000") );
        long interval = Long.parseLong( cmdline.value("interval","500"));
        int groupSize = Integer.parseInt(cmdline.value("groupSize", "5" ));
                
        long startTime = System.currentTimeMillis();
        for (int i=0; i<threadNum; i++){
            XmlPublisherThread xmlPublisherThread = new XmlPublisherThread(brokerUrl, topic, total,interval,groupSize);
            new Thread(xmlPublisherThread).start();
        }
        // Only thread start-up is timed, because start returns without waiting for any publishing
        // to finish.
        long endTime = System.currentTimeMillis();
        long diff = endTime - startTime;
        // The division is done in double, so when all threads start within the same millisecond
        // the printed rate is Infinity.
        System.out.println("started " + threadNum
                + " threads in " + diff 
                + " ms. rate=" + threadNum / (diff/1000.0) 
                + "thread/sec");

    }

}
