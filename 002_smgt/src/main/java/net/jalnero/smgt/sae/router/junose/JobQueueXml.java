/*
 * Renders a JobQueue's statistics as XML through CliXMLHelper, either as a document of its own or
 * as a job-queue element added to an existing helper's document. Both public entry points funnel
 * into appendJobQueue. A null parent node makes job-queue the document root, which carries the sdx
 * namespace declaration and the optional stylesheet attribute. A non-null parent instead gets a
 * namespaced child element. The queue's timings, counts and size become text child elements in a
 * fixed order.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class JobQueueXml {
    
    public static String
    jobQueueToXml(JobQueue queue, String styleSheetUrl) {

       CliXMLHelper xml = new CliXMLHelper();
       // A null parent makes job-queue the root, so this path always gets the namespace
       // declaration and, when given, the stylesheet attribute.
       JobQueueXml.appendJobQueue(queue, xml, null, styleSheetUrl); 
       return xml.toXML();
    }

    public static CliXMLHelper jobQueueToHelper(JobQueue queue,
        String styleSheetUrl, CliXMLHelper helper) {
        
        // Without a helper, a new document is started with job-queue as root. Otherwise job-queue
        // is nested under the helper's current root, and styleSheetUrl has no effect because only
        // the root branch sets it.
        if(helper == null) {
            helper = new CliXMLHelper();
            JobQueueXml.appendJobQueue(queue, helper, null, styleSheetUrl);
        } else {
            JobQueueXml.appendJobQueue(queue, helper, helper.getRoot(),
                styleSheetUrl);
        }
        return helper;
    }

    public static Element appendJobQueue(JobQueue queue, CliXMLHelper helper,
            Element node, String styleSheetUrl) {
        Element e = null;
        
        if(node == null) {
            helper.setRoot("job-queue");

            e = helper.getRoot();
            e.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
            if (styleSheetUrl != null) {
                e.setAttribute("sdx:style", styleSheetUrl);
            }
        } else {
            e = helper.createElementNS("job-queue");
            node.appendChild(e); 
        }

        // Each statistic becomes one element whose text is the number in decimal. The order of
        // these appends fixes the element order in the output.
        e.appendChild(helper.createElement("avg-job-time", 
                Long.toString(queue.getAvgJobTime())));
        e.appendChild(helper.createElement("age", 
                Long.toString(queue.getAge())));

        e.appendChild(helper.createElement("number-jobs-dequeued",
                Integer.toString(queue.getNumberJobsDequeued())));
        e.appendChild(helper.createElement("number-jobs-queued",
                Integer.toString(queue.getNumberJobsQueued())));
        e.appendChild(helper.createElement("size", 
                Integer.toString(queue.size())));
        
        return e;
    }
}
