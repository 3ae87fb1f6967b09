/*
 * Contract for a callback that receives a notification's body content and its topic.
 */
package wsmg.demo.myLeadAgent;

public interface EventCallback{
	public void deliverEvent(String mesg,String topic);
}
