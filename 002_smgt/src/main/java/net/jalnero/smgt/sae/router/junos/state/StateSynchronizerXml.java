/*
 * Serializes a StateSynchronizer to XML through CliXMLHelper. toXml builds a standalone document
 * and returns its text. appendToXml either starts a new document or nests a new element under the
 * existing root of the given helper. buildXmlElement creates the "state-synchronizer" element and
 * adds router name, end time, start time and session factory children, each only when that value
 * is non-null.
 */
package net.jalnero.smgt.sae.router.junos.state;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionFactoryXmlWriter;

import org.w3c.dom.Element;

public class StateSynchronizerXml {

    public static String toXml(StateSynchronizer state,
    		String effective) {
    	CliXMLHelper rsph = new CliXMLHelper();
        buildXmlElement(state, rsph, null, effective);
        return rsph.toXML();
    }
  
    public static CliXMLHelper appendToXml(StateSynchronizer state,
    		String effective, CliXMLHelper rsph) {
    	// With no helper, a fresh document is built, and the state becomes its root.
    	if (rsph == null) {
    		rsph = new CliXMLHelper();
    		buildXmlElement(state, rsph, null, effective);
    	} else {
    		buildXmlElement(state, rsph, rsph.getRoot(), effective);
    	}
    	return rsph;
    }
  
    public static Element buildXmlElement(StateSynchronizer state,
            CliXMLHelper rsph, Element parentElement, String effective) {
        Element root = null;
        if (parentElement == null) {
            // Only a new root gets the namespace declaration and the optional style attribute; a
            // nested element carries neither.
            rsph.setRoot("state-synchronizer");
            root = rsph.getRoot();
            root.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
            if (effective != null)
                root.setAttribute("sdx:style", effective);
        } else {
            root = rsph.createElementNS("state-synchronizer");
            parentElement.appendChild(root);
        }
       
        if (state.getRouterName() != null) {
            root.appendChild(rsph.createElement("router-name", state.getRouterName()));
        }
        
        // The end time is written from its text form, while the start time below is written with
        // toString().
        if (state.getEndTimeText() != null) {
            Element endTimeElement = rsph.createElement("end-time", state.getEndTimeText());
            root.appendChild(endTimeElement);
        }
        
        if (state.getStartTime() != null) {
            Element startTimeElement = rsph.createElement("start-time", state.getStartTime().toString());
            root.appendChild(startTimeElement);
        }
        
        SessionFactory sf = state.getSessionFactory();
        if (sf != null) {
        	if (sf instanceof SessionFactory)  {
                // The session factory element is built by SessionFactoryXmlWriter with the same
                // effective style, and the result is appended to this element.
                root.appendChild(SessionFactoryXmlWriter.writeElement(
                		state.getSessionFactory(), rsph, root, effective));   
        	}
        }
                    
        return root;
    } 
}
