/*
 * Serializes a DESState snapshot into an XML element named DES-state, either as a new document
 * root or nested under an element the caller supplies. The two convenience overloads both delegate
 * to the Element-returning overload. That overload decides between root and child by whether a
 * parent is given, then appends one child element per statistic according to the style. Every
 * getter is called at the moment of serialization, so the output shows the state as it is then.
 */
package net.jalnero.smgt.lib.des;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class DESStateXML
{
    /**
     * Builds a fresh document with DES-state as its root and returns the document's text form.
     */
    public static String toXML(DESState des, String style)
    {
        CliXMLHelper xml = new CliXMLHelper();
        toXML(des, xml, null, style);
        return xml.toXML();
    }

    /**
     * With a null helper a new document is started and returned; otherwise the element is appended
     * under the helper's existing root, so several states can be collected in one document.
     */
    public static CliXMLHelper toXML(DESState des, String style, 
                                     CliXMLHelper xml)
    {
        if (xml == null)
        {//Create xml.
            xml = new CliXMLHelper();
            toXML(des, xml, null, style);
        }
        else
        {//Use the passed xml.
            toXML(des, xml, xml.getRoot(), style);
        }
        return xml;
    }
    
    public static Element toXML(DESState des, CliXMLHelper xml,
                                Element parent, String style)
    {
            // With no parent the element becomes the document root and carries the namespace
            // declaration and the optional style attribute; with a parent it is created through
            // the namespaced factory and appended, without either attribute.
            Element desState = null;
            if (parent == null)
            {
                xml.setRoot("DES-state");
                desState = xml.getRoot();
                desState.setAttribute("xmlns:sdx", 
                   "http://xml.jalnero.net/sdx");
                if (style != null)
                {
                    desState.setAttribute("sdx:style", style);
                }
            }
            else
            {
                desState = xml.createElementNS("DES-state");
                parent.appendChild(desState);
            }
            
            // Matching calls equals on the constant, so a null style is accepted; null, like any
            // style other than "detail" or "brief", yields an element with no children.
            if ("detail".equals(style))
            {
                desState.appendChild(xml.createElement("num-sent-events", Integer.toString(des.getNumSentEvents())));
            }
            
            // The dir type string is null when no type is known, and then the element is left out
            // rather than written empty.
            if ("detail".equals(style) && des.getDirTypeStr() != null) 
            {
                desState.appendChild(xml.createElement("dir-type-str", des.getDirTypeStr().toString()));
            }
            
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("num-writes", Integer.toString(des.getNumWrites())));
            }
            
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("event-queue-length", Integer.toString(des.getEventQueueLength())));
            }
            
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("num-dropped-events", Integer.toString(des.getNumDroppedEvents())));
            }
            
            if ("detail".equals(style) && des.getDirHost() != null)
            {
                desState.appendChild(xml.createElement("dir-host", des.getDirHost()));
            }
            
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("num-reads", Integer.toString(des.getNumReads())));
            }
            
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("dir-port", Integer.toString(des.getDirPort())));
            }
            
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("avg-read-time", Integer.toString(des.getAvgReadTime())));
            }
                
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("last-primary-restore-time", Integer.toString(des.getLastPrimaryRestoreTime())));
            }
                
            
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("last-dir-conn-failure-time", Integer.toString(des.getLastDirConnFailureTime())));
            }
                
            if ("detail".equals(style)) 
            {
                desState.appendChild(xml.createElement("avg-write-time", Integer.toString(des.getAvgWriteTime())));
            }
            
            // The two styles exclude each other, so connection-id is written at most once, and in
            // brief output it is the only child.
            if ("detail".equals(style) && des.getConnectionId() != null) 
            {
                desState.appendChild(xml.createElement("connection-id", des.getConnectionId()));
            }
            
            //connection-id is shown in brief style as well.
            if ("brief".equals(style) && des.getConnectionId() != null) 
            {
                desState.appendChild(xml.createElement("connection-id", des.getConnectionId()));
            }
            
            return desState;
    }
}
