/*
 * Starts an Axis2 SimpleHTTPServer on port 2222 that exposes a broker through a service named
 * brocker with two in-out operations, publish and subscribe. Each operation has its own
 * BrockerMessageReceiver and its own SOAP action. The broker object is stored in the server's
 * configuration context under BROKER_KEY_FOR_AXIS2. The configuration is loaded from the ../mars
 * repository and axis2.xml before the server is built, and the service is registered before the
 * server starts.
 */
package wsmg.wsrm.axis2;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.InOutAxisOperation;
import org.apache.axis2.transport.http.SimpleHTTPServer;

import wsmg.WSMGService;
import wsmg.WsmgRuntimeException;
import wsmg.axis2.BrockerMessageReceiver;

/**
 * Brocker exposed through a plain Axis2 HTTP server
 * */
public class DedicatedSimpleAxis2Server {
	/**
	 * The broker that start stores in the configuration context.
	 */
	private WSMGService broker;
	
	public DedicatedSimpleAxis2Server(WSMGService broker){
		this.broker=broker;
	}
	
	public void start(){
        SimpleHTTPServer server=null;
        ConfigurationContext systemContext = 
        	null;
      
      
       
        try {
			// The server and the service registration below share this one context, so the broker
			// property set on it is visible while the server handles requests.
			systemContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem("../mars","../mars/axis2.xml");
			server = new SimpleHTTPServer(systemContext,2222);
		} catch (AxisFault e) {
			// A failure while loading the configuration or creating the server is rethrown
			// unchecked, and nothing is started.
			throw new WsmgRuntimeException("Axis2 trasport failed to start",e);
		}
        //register the brocker instance
         systemContext.setProperty("BROKER_KEY_FOR_AXIS2", broker);

         //register the operations individually
         //publish operation
         AxisService service = new AxisService();
         service.setName("brocker");
         service.setClassLoader(Thread.currentThread().getContextClassLoader());
         // Publish requests are matched to this operation by the WseNotification SOAP action set
         // below.
         AxisOperation publishOp = new InOutAxisOperation(new QName("publish"));
         publishOp.setMessageReceiver(new BrockerMessageReceiver());
         
         service.addOperation(publishOp);
         publishOp.setSoapAction("http://www.extreme.melnerix.edu/WseNotification");
         
         //Subscribe operation
         AxisOperation subscribeOp = new InOutAxisOperation(new QName("subscribe"));
         subscribeOp.setMessageReceiver(new BrockerMessageReceiver());
         // Subscribe requests are matched by the WS-Eventing Subscribe action.
         subscribeOp.setSoapAction("http://schemas.xmlsoap.org/ws/2004/08/eventing/Subscribe");
         service.addOperation(subscribeOp);

 		try {
 			// The service is added to the configuration before the server starts, so it exists
 			// when the first request arrives.
 			systemContext.getAxisConfiguration().addService(service);
 			server.start();
 		} catch (AxisFault e) {
 			throw new WsmgRuntimeException("Axis2 trasport failed to start",e);
 		} 
 		System.out.println("Axis2 based Brocker running");
		
	}

}
