package wsmg.demo.myLeadAgent;

import wsmg.XmlConsumer;

/**
 * This class has a very simple lead noticication consumer
 */
public class MyLeadAgentNotificationConsumer {

	MyLeadAgentNotificationHandler handler = null;
	XmlConsumer xc= null;

	public MyLeadAgentNotificationConsumer(){
		handler = new MyLeadAgentNotificationHandler();
	}

	
	
	/**
	 * Starting a a XML noticiaotn consumer
	 * @param ListeningPort specifies the port number of the xml notification consumer
	 */
	public void startNotificationConsumer(int ListeningPort){
		xc = new XmlConsumer(ListeningPort, handler);
		xc.start();

	}

	public void setEventCallback(EventCallback cb)	{
		handler.setEventCallback(cb);
	}



}
