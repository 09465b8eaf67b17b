package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Writes driver statistics from the SAE to a CliXMLHelper object.
 */
public class StatsXmlWriter {
    /**
     * Writes the given statistics object into an XML representation.
     * @param obj The statistic object.
     * @param style The type of detail supported.
     * @return The XML text written.
     */
    public static String toXml(DriverStats obj, String style) {
        // Builds a new document with router-statistics as its root.
        CliXMLHelper helper = new CliXMLHelper();
        appendStats(obj,helper,null, style);
        return helper.toXML();
    }
    /**
     * Appends the provided object to the provided helper.
     * If helper is null, a new one is created.
     * @param obj The statistics object.
     * @param style The type of detail supported.
     * @param helper The <code>CliXMLHelper</code> object.
     * @return The helper containing the XML structure written.
     */
    public static CliXMLHelper toXml(DriverStats obj, String style, CliXMLHelper helper) {
        // With no helper, a new document is started. Otherwise the stats are nested under the
        // helper's existing root.
        if (helper == null) {
            helper = new CliXMLHelper();
            appendStats(obj,helper,null, style);
        } else {
            appendStats(obj,helper,helper.getRoot(), style);
        }
        return helper;
    }


    /**
     * Writes the given statistics object into an XML representation.
     * @param obj The statistics object.
     * @param helper The <code>CliXMLHelper</code> object.
     * @param parent An element, which is the appendix point.
     * @param style The xml style of the document.
     * @return The XML element containing the XML structure written.
     */
    public static Element appendStats(DriverStats obj, CliXMLHelper helper, Element parent, String style) {
        Element root = null;
        // A root element gets the sdx namespace declaration and the style attribute. A nested
        // element gets neither of these attributes here.
        if(parent==null){
            helper.setRoot("router-statistics");
            root = helper.getRoot();
            root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if ( style != null )
                root.setAttribute("sdx:style", style);
        }else{
            root = helper.createElementNS("router-statistics");
            parent.appendChild(root);
        }
        // Only "detail" and "brief" add children, and the comparison is case-sensitive. Any other
        // style, including null, leaves router-statistics empty. Children appear in the order of
        // these checks.
        if("detail".equals(style)){
            root.appendChild(helper.createElement("fail-over-port",Integer.toString(obj.getFailOverPort())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-msg-errors",Integer.toString(obj.getNumberMsgErrors())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-chg-notification-recv",Integer.toString(obj.getNumberChgNotificationRecv())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("del-notification-handle-time",Integer.toString(obj.getDelNotificationHandleTime())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("chg-notification-handle-time",Integer.toString(obj.getChgNotificationHandleTime())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-user-sessions-established",Integer.toString(obj.getNumberUserSessionsEstablished())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("msg-handle-time",Integer.toString(obj.getMsgHandleTime())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("job-queue-age",Integer.toString(obj.getJobQueueAge())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-jobs-removed",Integer.toString(obj.getNumberJobsRemoved())));
        } 

        // String fields are skipped when null. Int fields are always written, including 0.
        if("detail".equals(style) && obj.getDriverTypeName() !=null){
            root.appendChild(helper.createElement("router-type",obj.getDriverTypeName().toString()));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-msg-sent",Integer.toString(obj.getNumberMsgSent())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-user-sessions-removed",Integer.toString(obj.getNumberUserSessionsRemoved())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("add-notification-handle-time",Integer.toString(obj.getAddNotificationHandleTime())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-jobs-added",Integer.toString(obj.getNumberJobsAdded())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("job-queue-time",Integer.toString(obj.getJobQueueTime())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-msg-timeouts",Integer.toString(obj.getNumberMsgTimeouts())));
        } 

        if("detail".equals(style) && obj.getFailOverIp() !=null){
            root.appendChild(helper.createElement("fail-over-ip",obj.getFailOverIp().toString()));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-del-notification-recv",Integer.toString(obj.getNumberDelNotificationRecv())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-managed-interfaces",Integer.toString(obj.getNumberManagedInterfaces())));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("number-add-notification-recv",Integer.toString(obj.getNumberAddNotificationRecv())));
        } 

        if("detail".equals(style) && obj.getClientId() != null){
            root.appendChild(helper.createElement("name",obj.getClientId().toString()));
        } 

        // Brief output holds only the client id, written as name.
        if("brief".equals(style) && obj.getClientId() != null){
            root.appendChild(helper.createElement("name",obj.getClientId().toString()));
        } 

        if("detail".equals(style)){
            root.appendChild(helper.createElement("up-time",Integer.toString(obj.getUpTime())));
        }

        if("detail".equals(style)){
            // Written as "true" or "false".
            root.appendChild(helper.createElement("use-failover-server",Boolean.toString(obj.isUseFailOverIpPort())));
        }

        return root;
    }

}
