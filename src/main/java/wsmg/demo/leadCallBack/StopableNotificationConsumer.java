/*
 * Runs a local XmlConsumer server, subscribes it to a broker topic through WseClientAPI, and shuts
 * it down once the attached EventCallback reports that all expected events arrived. A single fair
 * semaphore carries the signal. startNotificationConsumer takes its only permit, hands the
 * semaphore to the handler, and starts a background task that blocks while acquiring it again. The
 * handler releases the permit when the callback returns true, which lets the task shut the server
 * down, and waitAllMessages waits for that task or the timeout and then removes the subscription.
 * Calls must go in the order setEventCallback, startNotificationConsumer, waitAllMessages.
 */
package wsmg.demo.leadCallBack;

import edu.emory.mathcs.util.concurrent.Callable;
import edu.emory.mathcs.util.concurrent.ExecutionException;
import edu.emory.mathcs.util.concurrent.ExecutorService;
import edu.emory.mathcs.util.concurrent.Executors;
import edu.emory.mathcs.util.concurrent.FutureTask;
import edu.emory.mathcs.util.concurrent.Semaphore;
import edu.emory.mathcs.util.concurrent.TimeUnit;
import edu.emory.mathcs.util.concurrent.TimeoutException;

import java.net.URISyntaxException;

import wsmg.WseClientAPI;
import wsmg.XmlConsumer;

public class StopableNotificationConsumer {
    
    /**
     * This consumer's single permit.
     */
    private Semaphore waiting = new Semaphore(1, true);
    /**
     * Set by startNotificationConsumer; waitAllMessages needs it to be non-null.
     */
    FutureTask future = null; 
    ExecutorService executor = Executors.newFixedThreadPool(2);
    WSE_StopableNotificationHandler handler = new WSE_StopableNotificationHandler();
    XmlConsumer  xc  = null;
    WseClientAPI client = new WseClientAPI();
    String brokerURL = null;
    String subscriptionId = null;
    
    public StopableNotificationConsumer() {
        
    }
   
    public void startNotificationConsumer(String brokerURL, 
                                         String topic, 
                                         String xpath,
                                         int ListeningPort) 
    throws URISyntaxException {
        
        this.brokerURL = brokerURL;
        xc  = new XmlConsumer(ListeningPort, handler);
        
        try { 
            // Taking the only permit here is what makes the background task's acquire block until
            // the handler releases it.
            waiting.acquire();
        } catch(InterruptedException ex) {
            ex.printStackTrace();
        }  
      
        handler.setSemaphore(waiting);
        
        xc.start();
        
        // The server's own location is the address the broker delivers to.
        String consumerURL = xc.getServer().getLocation();      
        
        // xpath may be null, as main passes it.
        subscriptionId = client.subscribe(brokerURL, consumerURL, 
                                                      topic, xpath);
        System.out.println("Created subscription: topic=" + topic);

        future = new FutureTask(new Callable() { 
            public Object call() { 
                System.out.println("Waiting to get lock.");
                try {
                    waiting.acquire();
                } catch(InterruptedException ex) {
                    ex.printStackTrace();
                }  
                System.out.println("Got lock");
                xc.shutdown();
                System.out.println("Finished shuting down XC"); 
                return null;
            }
        }); 
        executor.execute(future);
    }
    
    /**
     * Uses the brokerURL stored by startNotificationConsumer; before that call it is null.
     */
    public String subscribe(String consumerURL, 
                            String topic) 
    throws URISyntaxException  {
        
        return client.subscribe(brokerURL, consumerURL, topic);
    }
    
    public void unSubscribe(String subId) 
    throws URISyntaxException {
        client.unSubscribe(brokerURL, subId);
    }
    
    public void waitAllMessages() 
    throws URISyntaxException {
        try { 
            // Blocks for up to 100000 seconds. On success the task has already shut the server
            // down, so only the executor and the subscription remain to be closed.
            future.get(100000, TimeUnit.SECONDS);
            executor.shutdown();
            client.unSubscribe(brokerURL, subscriptionId);
            System.out.println("Deleted Subscription.");
            System.out.println("Finished");
        } catch (TimeoutException ex1) { 
            // On timeout the task is cancelled, which interrupts its wait, and the server is shut
            // down here as well.
            future.cancel(true);
            System.out.println("Canceled");
            xc.shutdown(); 
            System.out.println("Shut down XC in timeout");
            executor.shutdown();
            client.unSubscribe(brokerURL, subscriptionId);
            ex1.printStackTrace();

        } catch (ExecutionException ex) { 
            ex.printStackTrace();
       } catch(InterruptedException ex) { 
            ex.printStackTrace();
       }  
    }
    
    public void setEventCallback(EventCallback cb) {
        handler.setEventCallback(cb);
    }
    
    public static void main(String[] args) 
    throws URISyntaxException {
        
        StopableNotificationConsumer nc 
                     = new StopableNotificationConsumer();
        LeadEventCallBack cb = new LeadEventCallBack();
        nc.setEventCallback(cb);
        cb.addExpectedMessage("Decode done.");
        cb.addExpectedMessage("Thredd done.");
        nc.startNotificationConsumer("broker.example:12345", 
                                     "AAA",
                                     null,
                                      19999);
        System.out.println("Doing other stuff");
        nc.waitAllMessages();
        
    }
     
}
