/*
 * Receives each event's text and returns true once the receiver needs no more events.
 */
package wsmg.demo.leadCallBack;

public interface EventCallback {
    
   public boolean deliverEvent(String eventString);
    
}
