/*
 * Prints each notification with a running count and releases the given semaphore once the count
 * reaches two, which unblocks the waiting consumer task.
 */
package wsmg.demo.concurrent;

import edu.emory.mathcs.util.concurrent.Semaphore;

import wsmg.NotificationHandler;
import wsmg.XmlConsumer;

public class StopableNotificationHandler implements NotificationHandler {

  private static int counter = 0;
  private XmlConsumer xc = null;
  private Semaphore waiting = new Semaphore(1, true);

  public StopableNotificationHandler() {
  }

  public synchronized void handleNotification(String message) {
    System.out.println("*******Default handler Received message******** No."+counter);
    counter++;
    System.out.println(message);
    // Releases on every message from the second onward; the static counter spans all instances.
    if(counter>=2){
      if(waiting!=null){
        waiting.release();
      }
    }
  }
  
  public void setSemaphore(Semaphore sem){
    waiting = sem;
  }
}
