/*
 * Plugs a TestMyLeadEventCallBack into a notification consumer and starts it listening on port
 * 19999.
 */
package wsmg.demo.myLeadAgent;

public class TestMyLeadAgent
{
	
	public static void main(String[] args)
	{

		MyLeadAgentNotificationConsumer nc =
				new MyLeadAgentNotificationConsumer();
		
		TestMyLeadEventCallBack myEventCallback = new TestMyLeadEventCallBack();

		nc.setEventCallback(myEventCallback);
		nc.startNotificationConsumer(19999);

	}

}
