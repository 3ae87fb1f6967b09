/*
 * Runs an XmlConsumer on a port and shuts it down once the handler has seen two notifications,
 * using one fair single-permit semaphore shared with StopableNotificationHandler.
 * startNotificationConsumer takes the permit, hands the semaphore to the handler, starts the
 * consumer and submits a task that blocks trying to take the permit again. The handler's release
 * unblocks that task, which then shuts the consumer down. waitAllMessages must be called after
 * startNotificationConsumer, since it waits on that task.
 */
package wsmg.demo.concurrent;

import edu.emory.mathcs.util.concurrent.Callable;
import edu.emory.mathcs.util.concurrent.ExecutionException;
import edu.emory.mathcs.util.concurrent.ExecutorService;
import edu.emory.mathcs.util.concurrent.Executors;
import edu.emory.mathcs.util.concurrent.FutureTask;
import edu.emory.mathcs.util.concurrent.Semaphore;
import edu.emory.mathcs.util.concurrent.TimeUnit;
import edu.emory.mathcs.util.concurrent.TimeoutException;

import wsmg.XmlConsumer;

/**
 * Dummy class to demonstrate how to shutdown XmlConsumer after
 * everything is done
 */
public class StopableNotificationConsumer {

  /**
   * Static and passed to the handler through setSemaphore. Because the starter holds its single
   * permit, the task's acquire succeeds only after the handler releases it.
   */
  private static Semaphore waiting = new Semaphore(1, true);
   FutureTask future1 = null;
  ExecutorService executor = Executors.newFixedThreadPool(2);
  StopableNotificationHandler handler = new StopableNotificationHandler();
  XmlConsumer xc = null;
  public void startNotificationConsumer(int port){
    
    xc = new XmlConsumer(port, handler);
    try {
      waiting.acquire();
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    handler.setSemaphore(waiting);
    xc.start();
     future1 = new FutureTask(new Callable(){
        public Object call(){
          System.out.println("running future1");
          System.out.println("Trying to get lock in future1");
          // blocks until the handler releases the semaphore
          try {
            waiting.acquire();
          }
          catch (InterruptedException ex) {
            ex.printStackTrace();
          }
          System.out.println("Got lock in Future1");
          xc.shutdown();
          System.out.println("Finished shuting down XC");
          
          return null;
        }
      });
    executor.execute(future1);
  }
  
  public void waitAllMessages(){
    try {
      // On timeout the task is cancelled and the consumer is shut down here instead, so the
      // consumer stops either way.
      future1.get(100000, TimeUnit.SECONDS);
      executor.shutdown();
      System.out.println("Finished");
    }
    catch(TimeoutException ex1){
      future1.cancel(true);
      System.out.println("Canceled");
      xc.shutdown();
      System.out.println("Shut down XC in timeout");
      executor.shutdown();
      ex1.printStackTrace();
      
    }
    catch (ExecutionException ex) {
      ex.printStackTrace();
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }
  
  public static void main(String[] args) {
    StopableNotificationConsumer nc = new StopableNotificationConsumer();
    nc.startNotificationConsumer(19999);
    System.out.println("Doing other stuff");
    nc.waitAllMessages();
  }
}
