package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders StateSynchronizer statistics as XML through CliXMLHelper.
 */
public class StateSyncXml2 {

    /** 
     * Returns an XML String representing a state synchronizer.
     * @param si the state synchronizer to convert to XML
     * @param style one or more XML parsing styles; see {@link net.jalnero.smgt.lib.util.CliXMLHelper}
     * @return a state synchronizer instance represented as an XML String.
     */
    public static String toXml(StateSynchronizer si, String style) {
        // build the XML
        CliXMLHelper xmlHelper = new CliXMLHelper();
        appendState(si, xmlHelper, null,style);
        return xmlHelper.toXML();
    }
    
    /**
     * Builds the XML representing a state synchronizer into the given helper.
     * @param si the state synchronizer to convert to XML
     * @param style one or more XML parsing styles; see {@link net.jalnero.smgt.lib.util.CliXMLHelper}
     * @param xmlHelper the XML helper instance, or null to create a new one
     * @return the XML helper containing the state synchronizer
     */    
    public static CliXMLHelper buildXml(StateSynchronizer si, String style, CliXMLHelper xmlHelper) {
        // A new helper gets the synchronizer as its root element. An existing helper gets it
        // appended under its current root.
        if (xmlHelper == null) {
            xmlHelper = new CliXMLHelper();	
            appendState(si, xmlHelper, null,style);
        }else {
            appendState(si, xmlHelper, xmlHelper.getRoot(),style);
        }
        return xmlHelper;
    }
    
    /**
     * Builds an XML Element representing the state synchronizer statistics.
     * @param si the state synchronizer to convert to XML
     * @param xml the XML helper instance
     * @param node the parent XML element to contain the state synchronizer statistics, or null to make it the root
     * @param style one or more XML parsing styles; see {@link net.jalnero.smgt.lib.util.CliXMLHelper}
     * @return the newly created XML Element representing this state synchronizer
     */  
    public static Element appendState(StateSynchronizer si, CliXMLHelper xml, Element node,String style) {
        
        Element root = null;
                
        // Only the root element carries the sdx namespace declaration and the optional style. A
        // nested element is created with createElementNS. A null style leaves the attribute out.
        if (node == null) {
            xml.setRoot("state-synchronizer");
            root = xml.getRoot();
            root.setAttribute("xmlns:sdx","http://xml.jalnero.net/sdx");
            if(style!=null){
                 root.setAttribute("sdx:style",style);
            }
        }else {
            root = xml.createElementNS("state-synchronizer");
            node.appendChild(root);
        }
        
        // Null optional values are left out. Both counts are always written.
        if (si.getEndTimeString() != null) {
            root.appendChild(xml.createElement("end-time", si.getEndTimeString()));
        }
        
        if (si.getStartTime() != null) {
            root.appendChild(xml.createElement("start-time", si.getStartTime().toString()));
        }
        
        root.appendChild(xml.createElement("num-post-sync-jobs-created",Integer.toString(si.getPostSyncJobCount())));
        
        if (si.getFastResyncStatus() != null) {
            root.appendChild(xml.createElement("fast-resync-status", si.getFastResyncStatus()));
        }
        
        if (si.getRouterName() != null) {
            root.appendChild(xml.createElement("router-name",si.getRouterName()));
        }
        
        root.appendChild(xml.createElement("num-sync-ctxs", Integer.toString(si.getSyncedContextCount())));
        
        return root;
    }
}
