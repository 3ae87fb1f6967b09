/*
 * Turns each received WS-Notification message into a stored directory entry. handleNotification
 * parses the raw string, detects SOAP 1.2 or 1.1, walks the body to NotificationMessage/Topic, and
 * takes the topic's local part, accepting the simple dialect only. It then builds a leaf node
 * named after the topic plus the current time in milliseconds. The node stores the whole raw
 * message as its HTML along with a fixed created metadata item. It is added under helloDir4
 * through the directory service given to the constructor, followed by a permission update, with
 * progress printed to stdout along the way.
 */
package wsmg.xdir;

import java.io.StringReader;
import java.util.Date;

import javax.xml.namespace.QName;

import org.gjt.xpp.XmlNode;
import org.gjt.xpp.XmlPullParserException;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import soaprmi.RemoteException;
import soaprmi.soaprpc.SoapClientFault;

import wsmg.NotificationHandler;

import xdrs.XDirectoryService;

import xdrs_util.XmlNodeUtil;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.XsulException;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;
import xsul.util.XsulUtil;

public class XDirNotificationHandler implements NotificationHandler {
    private static final MLogger logger = MLogger.getLogger();
    /**
     * Supplied once by the constructor and shared by every call of handleNotification.
     */
    XDirectoryService directoryService;
    
    
    private static final XmlInfosetBuilder builder = XmlConstants.BUILDER
            ;
    /**
     * Namespace used to locate NotificationMessage and Topic inside the SOAP body.
     */
    public static final XmlNamespace WSNT_NS =
            builder.newNamespace(
            "wsnt",
            "http://www.ibm.com/xmlns/stdwip/web-services/WS-BaseNotification");

    /**
     * The only topic dialect accepted; any other dialect value ends handling without storing
     * anything.
     */
    public static final String SIMPLE_TOPIC_DIALECT =
            "http://www.ibm.com/xmlns/stdwip/web-services/WS-Topics/TopicExpression/simple";

     /**
      * Checked in array order, so SOAP 1.2 is tried before SOAP 1.1 and the first that recognises
      * the envelope is used.
      */
     private static final SoapUtil[] soapFragrances = new SoapUtil[] {
                Soap12Util.getInstance(), Soap11Util.getInstance()
            };
    
    
    public XDirNotificationHandler(XDirectoryService ds) {
     directoryService = ds;
    }
    
    public void handleNotification(String message) {
        System.out.println("*******XDirectory Notification handler Received message********");
        System.out.println(message);
        System.out.println("*******GET here.0");
        
       
       System.out.println("*******GET here.0.1");
        // The whole string is parsed into an element tree so that the SOAP version can be detected
        // from its root.
        XmlElement messageEl =
                builder.parseFragmentFromReader(new StringReader(message));
    
        System.out.println("*******GET here.0.2");
         System.out.println(XsulUtil.safeXmlToString(messageEl));
        System.out.println(messageEl.getName()+" of "+messageEl.getNamespaceName());
        System.out.println("*******GET here.0.3");
              
        SoapUtil soapFragrance = null;
        for (int i = 0; i < soapFragrances.length; i++) {
            if (soapFragrances[i].isSoapEnvelopeSupported(messageEl)) {
                soapFragrance = soapFragrances[i];
                break;
            }
        }
        if (soapFragrance == null) {
            // Neither SOAP version recognised the envelope, so the message is rejected with an
            // unchecked exception.
            throw new RuntimeException("only SOAP 1.1 or 1.2 is supported");
        }
        XmlElement bodyContent = soapFragrance.requiredBodyContent(messageEl);   


        
        System.out.println("*******GET here.1");
        
        System.out.println(messageEl.toString());
        
        logger.finest("before extracting Topic from "+bodyContent.toString());
        

        // The body content must hold wsnt:NotificationMessage with a wsnt:Topic child. Both the
        // topic text and its dialect attribute are read from that Topic element.
        XmlElement topicExpressionEl = bodyContent
                .requiredElement(WSNT_NS, "NotificationMessage")
                .requiredElement(WSNT_NS, "Topic");

          System.out.println("*******GET here..1.1");
          if(topicExpressionEl ==null)
              System.out.println("It is null");
            System.out.println("TopicExpression="+topicExpressionEl.getName());
            
          System.out.println("*******GET here..1.11");
              
        String topicExpression = topicExpressionEl.requiredTextContent();

        System.out.println("*******GET here.1.2");
        
        String dialectString = topicExpressionEl.attribute("dialect").getValue();
       
        System.out.println("*******GET here.2");
        
            String topicLocalString = null;
            if(dialectString.equals(SIMPLE_TOPIC_DIALECT)) {
                // The topic text is turned into a QName using the Topic element as context, and
                // only the local part is kept. For example, a topic written as p:Weather yields
                // Weather.
                QName topicExpressionQName =
                        XsulUtil.toQName(topicExpressionEl, topicExpression);
                topicLocalString = topicExpressionQName.getLocalPart();

            } else  {
                // The fault is thrown and caught at once, so an unknown dialect only prints a
                // stack trace and returns without storing.
                try {
                    throw new SoapClientFault("Unkown dialect: "+dialectString
                            );
                } catch (SoapClientFault ex) {
                    ex.printStackTrace();
                    return;
                }
            }

            System.out.println("*******GET here.3");
        
            Date today = new Date();
            long timeStamp = today.getTime();
           XmlNode leafNode=null;
            
                    try {
                        // The millisecond timestamp separates notifications on the same topic that
                        // arrive in different milliseconds. For example, topic Weather at 12345 ms
                        // gives the node name Weather12345.
                        leafNode = XmlNodeUtil.newLeafNode(topicLocalString + timeStamp);
                        // The entire raw notification, envelope included, is kept as the node's
                        // HTML.
                        XmlNodeUtil.setNodeHtml(leafNode, message);

            final String CREATED = "created";
            final String AUTHOR_NS = "http://tempuri.org/author";
            XmlNodeUtil.setNodeMetadataItemFromXmlString(leafNode, "<m:created xmlns:m='http://tempuri.org/author'>JaneDoe</m:created>");

            System.out.println("Storing node " +
                XmlNodeUtil.convertXmlTreeToString(leafNode));

                    }
                        catch (XmlPullParserException ex1) {
                        ex1.printStackTrace();
                    }
                    
        
                   try {
    // Each notification is added under helloDir4. A failure from the store or the remote call is
    // printed and does not reach the caller of handleNotification.
    directoryService.addNode("helloDir4", leafNode);
    // add permissions
   directoryService.setPermissions("helloDir4", "Jane Doe","extreme","extreme",true);
} catch  (XsulException ex2) {
                        ex2.printStackTrace();
                    } catch  (RemoteException ex2) {
                        ex2.printStackTrace();
}
        
    }
}
