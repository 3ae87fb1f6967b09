package wsmg.wsrm.axis2;

import org.apache.axiom.om.OMElement;

/**
 * Used as the custom service
 * Actually there is no impl class for wsrm brocker 
 * */
public class DummyService {

	/**
	 * The message receiver does all the processing, so this method is empty.
	 */
	public void publish(OMElement message){	
		//do nothing 
		//since processing is done by the message receiver
	}
}
