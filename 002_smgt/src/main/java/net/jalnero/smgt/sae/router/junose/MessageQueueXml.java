/*
 * Renders a ReplicationQueue as a message-queue XML element through CliXMLHelper, in the same two
 * ways as the job-queue renderer. Both entry points call appendMessageQueue. A null parent node
 * makes message-queue the root, with the sdx namespace and an optional stylesheet attribute.
 * Otherwise a namespaced element is appended under the given node. Only the replicated-message
 * count and the queue size are written.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class MessageQueueXml {
    
    public static String
    messageQueueToXml(ReplicationQueue queue, String styleSheetUrl) {

       CliXMLHelper xml = new CliXMLHelper();
       MessageQueueXml.appendMessageQueue(queue, xml, null, styleSheetUrl); 
       return xml.toXML();
    }

    public static CliXMLHelper messageQueueToHelper(ReplicationQueue queue,
        String styleSheetUrl, CliXMLHelper helper) {
        
        // A new helper receives message-queue as its root. An existing helper gets it as a child
        // of its root, and styleSheetUrl is then ignored.
        if(helper == null) {
            helper = new CliXMLHelper();
            MessageQueueXml.appendMessageQueue(queue, helper, null, styleSheetUrl);
        } else {
            MessageQueueXml.appendMessageQueue(queue, helper, helper.getRoot(),
                styleSheetUrl);
        }
        return helper;
    }

    public static Element appendMessageQueue(ReplicationQueue queue, CliXMLHelper helper,
            Element node, String styleSheetUrl) {
        Element e = null;
        
        if(node == null) {
            helper.setRoot("message-queue");

            e = helper.getRoot();
            e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
            if (styleSheetUrl != null) {
                e.setAttribute("sdx:style", styleSheetUrl);
            }
        } else {
            e = helper.createElementNS("message-queue");
            node.appendChild(e); 
        }

        // The count comes from getReplicatedCount and the size from queueSize, each written as
        // decimal text.
        e.appendChild(helper.createElement("number-replicated-messages", 
                Integer.toString(queue.getReplicatedCount())));
        e.appendChild(helper.createElement("size", 
                Integer.toString(queue.queueSize())));
        
        return e;
    }
}
