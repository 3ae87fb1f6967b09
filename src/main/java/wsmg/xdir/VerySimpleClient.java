/*
 * Lists the children of the empty path, printing each child's name and XML, then stores a
 * directory node named "Jane Doe Test 1" under the empty path. Argument parsing and connection
 * setup come from BaseClient.run, which calls doWork with directoryService already set.
 */
package wsmg.xdir;

import org.gjt.xpp.XmlNode;

import xdrs_util.XmlNodeUtil;

import xsul.MLogger;

public class VerySimpleClient extends BaseClient {
   private static final MLogger logger = MLogger.getLogger();
   
   public static void main(String[] args) {
       VerySimpleClient client = new VerySimpleClient();
       client.run(args);
   }


   public String getPrefix() {
       return "XDRS VerySimple Client: ";
   }


 
   public void doWork() throws Exception { 
       String path = "";

 // list content of a root
       msg("Listing directory content of "+path);
       // The listing uses the WithoutHtml variant. Each child is printed twice, once by name and
       // once as full XML.
       XmlNode[] list = directoryService.getChildrenWithoutHtml(path);
       // A null result and an empty array are both reported as having no nodes.
       if(list != null && list.length > 0) {
           for(int j=0; j<list.length; ++j) {
               XmlNode child = list[j];
               String name = XmlNodeUtil.getNodeName(child);
               msg("Directory has node: "+name);
               msg("'"+name+"' node XML content="+
                   XmlNodeUtil.convertXmlTreeToString(child));
           }
       } else {
           msg("no nodes in "+path);
       }
       
       
         XmlNode dirNodeTest = XmlNodeUtil.newDirNode("Jane Doe Test 1");
           msg("Storing dir node "+XmlNodeUtil.convertXmlTreeToString(dirNodeTest));
           // Runs on every invocation, so repeated runs repeatedly add a node with the same name.
           directoryService.addNode("", dirNodeTest);

       boolean adding = false;
       // Runs only when adding is true. It adds four top-level directories, then a subdirectory
       // and a leaf node under helloDir3, so helloDir3 is added before anything placed inside it.
       if (adding)
       {
          XmlNode dirNode = XmlNodeUtil.newDirNode("helloDir1");
            msg("Storing dir node "+XmlNodeUtil.convertXmlTreeToString(dirNode));
            directoryService.addNode("", dirNode);

         dirNode = XmlNodeUtil.newDirNode("helloDir2");
           msg("Storing dir node "+XmlNodeUtil.convertXmlTreeToString(dirNode));
           directoryService.addNode("", dirNode);

         dirNode = XmlNodeUtil.newDirNode("helloDir3");
           msg("Storing dir node "+XmlNodeUtil.convertXmlTreeToString(dirNode));
           directoryService.addNode("", dirNode);


        dirNode = XmlNodeUtil.newDirNode("helloDir4");
          msg("Storing dir node "+XmlNodeUtil.convertXmlTreeToString(dirNode));
          directoryService.addNode("", dirNode);

        dirNode = XmlNodeUtil.newDirNode("helloDirSubNode");
          msg("Storing dir node "+XmlNodeUtil.convertXmlTreeToString(dirNode));
          directoryService.addNode("helloDir3", dirNode);


            XmlNode leafNode = XmlNodeUtil.newLeafNode("foo");
            // store some HTML data in it
            XmlNodeUtil.setNodeHtml(leafNode, "<p>Hello in Html</p>");

            final String CREATED = "created";
            final String AUTHOR_NS = "http://tempuri.org/author";

            // The metadata item is supplied as an XML string that carries its own namespace
            // declaration.
            XmlNodeUtil.setNodeMetadataItemFromXmlString(leafNode, "<m:created xmlns:m='http://tempuri.org/author'>jsmith</m:created>");

            // store in XDRS
            msg("Storing node " +
                XmlNodeUtil.convertXmlTreeToString(leafNode));
            directoryService.addNode("helloDir3", leafNode);

     }

   }

}
