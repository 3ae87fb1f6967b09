/*
 * Runs an Axis2 SimpleHTTPServer on the port from a SandeshaConfiguration and deploys a
 * Sandesha2-engaged service on it. That service is either the broker-side publish service or the
 * client-side notify callback service. start must run first: it loads the ../mars configuration,
 * stores the configuration's handler under INVOCATION_HANDLER_KEY_FOR_SANDESHA2, and starts the
 * server. Both deploy methods then reach the configuration through the server field. Each deploy
 * method records the service and operation path that getServerLocation appends, so the reported
 * location follows the most recent deployment.
 */
package wsmg.wsrm.axis2;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.InOnlyAxisOperation;
import org.apache.axis2.description.InOutAxisOperation;
import org.apache.axis2.transport.http.SimpleHTTPServer;

import wsmg.WsmgRuntimeException;
import wsmg.util.WsmgUtil;

/**
 * Start and connects to the Reliable Messaging System
 * */
public class DedicatedSimpleSandeshaServer {
	
	private static  String SANDESHA2_HOME="F:\\Sandesha2-0.9-src";
	
	private static String AXIS2_SERVER_PATH=SANDESHA2_HOME+"\\target\\repos\\server\\";
	
	/**
	 * Supplies the port and the handler object that start stores in the configuration context.
	 */
	private SandeshaConfiguration  config;
	
	/**
	 * Null until a deploy method runs; before that getServerLocation ends in the text null.
	 */
	private String operationCOntextPath;
	
	private boolean serverSide;
	
	/**
	 * Null until start runs; shutDown checks for this.
	 */
	private SimpleHTTPServer server;
	
	public  DedicatedSimpleSandeshaServer(SandeshaConfiguration config){
		
		this.config=config;
	}	
	
	/**
	 * Start the Web Service
	 * 
	 * */
	public void start(){
		try{
			ConfigurationContext systemContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem("../mars","../mars/axis2.xml");
			server = new SimpleHTTPServer(systemContext,config.getPort());
			
			// Both receivers in this package read this key. The callback receiver casts the value
			// to NotificationHandler and the broker receiver casts it to WSMGService, so the
			// handler must fit the service that is later deployed.
			systemContext.setProperty("INVOCATION_HANDLER_KEY_FOR_SANDESHA2", config.getHandler());		
			// Prints the modules engaged on the configuration, for inspection at startup.
			System.out.println(systemContext.getAxisConfiguration().getEngagedModules());
			server.start();
		}catch (AxisFault e) {
			throw new WsmgRuntimeException("Unble to startup RM service",e);
		}
		
	}
	
	public void shutDown(){
		// Stops the server only if start created it and it is still running; otherwise this does
		// nothing.
		if((server!=null)&&(server.isRunning())){
			server.stop();
		}
		
	}
	/**
	 * Requires start to have run, since the configuration is reached through server.
	 */
	public void deployServersideServices(){
		AxisService service = new AxisService();
        service.setName("wsrmbrocker");
        service.setClassLoader(Thread.currentThread().getContextClassLoader());
        // publish is in-out: reliable publications to an in-only publish are not delivered.
        AxisOperation axisOp = new InOutAxisOperation(new QName("publish"));     
        
        //set the operation path
        operationCOntextPath="wsrmbrocker/publish";

        //Set the message receiver
        axisOp.setMessageReceiver(new WSRMBrockerMessageReceiver());                
        // WSRMBrockerMessageReceiver handles each publish; the service itself has no
        // implementation class.
        service.addOperation(axisOp);
        axisOp.setSoapAction("http://www.extreme.melnerix.edu/WseNotification");
        
 		try {
 			// The deployed Sandesha2 module is engaged once the service is in the configuration,
 			// where the module finds its settings.
 			server.getConfigurationContext().getAxisConfiguration().addService(service);
 			// The module is looked up by name in the loaded repository configuration and engaged
 			// on this service alone.
 			service.engageModule(server.getConfigurationContext().getAxisConfiguration().getModule(new QName("sandesha2")),server.getConfigurationContext().getAxisConfiguration());
 		} catch (AxisFault e) {
 			throw new WsmgRuntimeException("Failed to start Sandesha serverpoint",e);
 		} 
 		System.out.println("WSRM enabled WS-Eventing/Notification Broker (Axis2/Sandesh2) started at " 
 				+getServerLocation());
		
	}
	
	/**
	 * Deploys a client end service for callback purpose
	 * */
	public void deployClientService(){
		AxisService service = new AxisService();
        service.setName("wsrmclient");
        service.setClassLoader(Thread.currentThread().getContextClassLoader());
        // Like the broker's publish, the client notify operation is in-out.
        AxisOperation axisOp = new InOutAxisOperation(new QName("notify"));     
        //Set the message receiver
        axisOp.setMessageReceiver(new WSRMBrockerCallbackMessageReceiver());                
        service.addOperation(axisOp);
        
        // From here on, getServerLocation reports the client callback path.
        operationCOntextPath="wsrmclient/notify";//set the operation path
        
        
        axisOp.setSoapAction("http://www.extreme.melnerix.edu/WseNotification");
        
 		try {
 			server.getConfigurationContext().getAxisConfiguration().addService(service);
 			// This engages Sandesha2 on the callback service in the same way as on the broker
 			// service.
 			service.engageModule(server.getConfigurationContext().getAxisConfiguration().getModule(new QName("sandesha2")),server.getConfigurationContext().getAxisConfiguration());
 		} catch (AxisFault e) {
 			throw new WsmgRuntimeException("Failed to start Sandesha serverpoint",e);
 		} 
 		System.out.println("WSRM enabled WS-Eventing/Notification Broker (Axis2/Sandesh2) started at " 
 				+getServerLocation());
		
	}
	
	/**
	 * Get the server Location
	 * */
	public String  getServerLocation(){
		// With port 9090 after deployClientService, the result is the host IP, then port 9090,
		// then /axis2/services/wsrmclient/notify.
		return "http://"+ WsmgUtil.getHostIP()+":"+
		config.getPort()+"/axis2/services/"+operationCOntextPath;

	}

}
