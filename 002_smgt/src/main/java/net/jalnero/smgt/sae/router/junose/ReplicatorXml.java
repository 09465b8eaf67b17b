package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a Replicator as XML: a reliability flag plus its message queue, if any.
 */
public class ReplicatorXml {
    /**
     * Display the requested Replicator in XML.
     *
     * @param reliableReplicator The Replicator to display.
     * @param style The stylesheet to use.
     * @return the XML representation of the Replicator object.
     */
    public static String toXml(Replicator reliableReplicator, String style) {
        CliXMLHelper xml = new CliXMLHelper();
        appendReplicator(reliableReplicator, xml, null, style);
        return xml.toXML();
    }

    /**
     * Display the requested Replicator in XML.
     *
     * @param reliableReplicator The Replicator to display.
     * @param style The stylesheet to use.
     * @param xml the XML helper, or null to use a new one.
     * @return the given or created XmlHelper.
     */
    public static CliXMLHelper toXml(Replicator reliableReplicator,
            String style, CliXMLHelper xml) {
        
        // With no helper, the replicator becomes the document root and carries the style.
        // Otherwise it is appended under the helper's existing root.
        if (null == xml) {
            xml = new CliXMLHelper();
            appendReplicator(reliableReplicator, xml, null, style);
        } else {
            final Element root = xml.getRoot();
            appendReplicator(reliableReplicator, xml, root, style);
        }
        return xml;
    }
    
    public static Element appendReplicator(final Replicator reliableReplicator,
            CliXMLHelper xml, Element parent, String style) {
        
        Element replicatorNode;
        // Only a root node gets the namespace and style attributes. A nested node inherits them
        // from its document.
        if (null == parent) {
            xml.setRoot("replicator");
            replicatorNode = xml.getRoot();
            replicatorNode.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
            if (null != style)
                replicatorNode.setAttribute("sdx:style", style);
        } else {
            replicatorNode = xml.createElementNS("replicator");
            parent.appendChild(replicatorNode);
        }
        Element isReliable = xml.createElement("is-reliable-replication",
            Boolean.toString(reliableReplicator.isReliable()));
        replicatorNode.appendChild(isReliable);
        ReplicationQueue queue = reliableReplicator.getSession();
        // The message queue section is written only when the replicator has a session.
        if (null != queue && queue instanceof ReplicationQueue) {
            Element msgQueue = MessageQueueXml.appendMessageQueue(
                reliableReplicator.getSession(), xml, replicatorNode, style);
            replicatorNode.appendChild(msgQueue);
        }
        return replicatorNode;
    
    }
}
