/*
 * Runs the same demo as TestController for the WsntClientAPI consumer. It parses the broker, topic
 * and port options, starts the consumer, expects an event containing "FINISHED_", runs two
 * publisher demos and waits. It also adds a second subscription for a fixed consumer address on
 * the same topic.
 */
package wsmg.demo.leadCallBack;

import org.exolab.jms.util.CommandLine;

import wsmg.demo.TestPublisher;
import wsmg.demo.myLeadAgent.TestNCSAEventPublisher;

public class WSN_TestController {
    
    
    public static void main(String[] args)
    throws Exception {
        
        CommandLine cmdline = new CommandLine(args);
        
        String brokerUrl 
          = cmdline.value("broker", "broker.example:12346");
          
        String topic 
          = cmdline.value("topic", "dn=testuser/myInvestigation/experiment23");
         
        int listenPort = Integer.parseInt(cmdline.value("listenPort", "19999"));
        WSN_StopableNotificationConsumer 
                                 nc = new WSN_StopableNotificationConsumer();
                                 
        LeadEventCallBack myEventCallback = new LeadEventCallBack();
        nc.setEventCallback(myEventCallback);
        nc.startNotificationConsumer(brokerUrl, topic, listenPort);
        // The returned subscription id is discarded, so waitAllMessages removes only the
        // consumer's own subscription and this one stays on the broker.
        nc.subscribe("consumer.example:19999", topic);
        myEventCallback.addExpectedMessage("FINISHED_");

        // now we publish a message to the broker, to show
        // that it's working.
        System.out.println("#####Doing other stuff######");
        
        TestPublisher publisher = null;
        
        // main is static and is called through a null-valued variable; the variable is never
        // dereferenced.
        publisher.main(new String[] {"-consumer", brokerUrl,
                                     "-topic",  topic, 
                                     "-message",  "Thredd done." });
                                   
       new TestNCSAEventPublisher();
       TestNCSAEventPublisher.main(new String[] { "-consumer", brokerUrl,
                                                  "-topic",  topic });

        nc.waitAllMessages();
        Thread.currentThread().sleep(100);    
    }
    
}
