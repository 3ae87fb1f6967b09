package wsmg.demo;

import java.io.StringReader;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XmlConstants;

/**
 * One application of XmlElement is to constuct and parse XmlElement with xml namespaces. This class is a demo on how to use 
 * XmlElement 
 * 
 */
public class XmlElementUsageDemo {
    /**
     * Both methods below use this builder and the two namespace objects, so the generated and the
     * parsed message agree on prefixes and URIs.
     */
    private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
    //define a xml namespace, prefix is "", and the uri is "http://www.default.com"
    private static XmlNamespace default_NS = builder.newNamespace("", "http://www.default.com");
    //define another xml namespace, prefix is "test", uri is "http://www.test.com"
    private static XmlNamespace test_NS = builder.newNamespace("test", "http://www.test.com");
    /**
     * generate a message in xml format using XmlElement
     * @return String, the xmlElement in String 
     */
    public static String getADemoXmlMessage() {     
        
        //create a new xml node of the namespace test_NS and the node name is "Root"
        XmlElement myXmlEl = builder.newFragment(test_NS, "Root");
        //add namespace declaration for default_NS into the created xml node of myXmlEl
        myXmlEl.declareNamespace(default_NS);
        //add a sub node to myXmlEl, nodename is "ElementA"
        XmlElement elementA = myXmlEl.addElement("ElementA");
        //adds content to elementA
        elementA.addChild("contentStringA");
        //add a sub node elementB to myXmlEl
        XmlElement elementB = myXmlEl.addElement("ElementB");
        elementB.addChild("contentBString");
        //adds attribute to elementB
        elementB.addAttribute("myAttr", "my attribute value");
        //adds attribute to myXmlEl
        myXmlEl.addAttribute("rootAttr", "Root attr value");    
        //serializes the myXmlEl to xml format and has them in a String
        String messageContent = builder.serializeToString(myXmlEl);
        // main feeds this string straight into parseDemoXmlMessage, so element and attribute names
        // here must match the ones looked up there.
        return messageContent;
    }
    
    /**
     * parsing the xml message in String, and gets elements and attributes             
     */
    public static void parseDemoXmlMessage(String messageContent){
        //parses the messageContent into a xml element messageEl
        XmlElement messageEl = builder.parseFragmentFromReader(new StringReader(messageContent));
        System.out.println("parsed result:");
        //gets the sub node "ElementA" in default_NS by calling method element(XmlNamespace namespace, String elementName),
        //returns null if no matching sub node is found
        XmlElement newElementA = messageEl.element(default_NS, "ElementA");
        // If ElementA is not found in default_NS, the method returns here and ElementB is never
        // read.
        if (newElementA == null) return;
        // this step gets the text content 
        String contentStringA = newElementA.requiredTextContent();
        System.out.println("contentStringA="+contentStringA);
        
        //gets element ElementB, no namespace given
        XmlElement newElementB = messageEl.element(null, "ElementB");
        //gets the attribute value of attribute "myAttr", no namespace given
        String myAttr = newElementB.getAttributeValue(null, "myAttr");
        System.out.println("myAttr="+myAttr);      
    }
    
    
    
    public static void main(String[] args) {
       
        System.out.println("Creating an XML element:");
        // Round trip: the string built here is printed and then parsed back.
        String messageContent = getADemoXmlMessage();
        System.out.println(messageContent);
        System.out.println("Parsing a String:");
        parseDemoXmlMessage(messageContent); 

    }

}
