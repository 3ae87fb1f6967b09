package wsmg.wsrm;

import org.apache.axis2.AxisFault;
import org.xmlpull.v1.builder.XmlElement;

/**
 * Sends a notification to any endoint that supports Sandesha2 in a reliable fashion
 * */
public interface RMNotificationSender {
	/**
	 * toEPR is the address of the receiving endpoint, and delivery problems surface as AxisFault.
	 */
	public void send(XmlElement message,String toEPR)throws AxisFault;
}
