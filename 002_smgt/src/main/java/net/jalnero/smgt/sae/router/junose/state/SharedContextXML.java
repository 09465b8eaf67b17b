/*
 * Renders a shared context as a policy-shared-ctx DOM element, either as the root of a new
 * document or under an existing element, and can serialize the result to a string.
 */
package net.jalnero.smgt.sae.router.junose.state;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionFactoryXmlWriter;

import org.w3c.dom.Element;

public class SharedContextXML
{

	public static String toXML(SharedContext shared, String style)
	{
		CliXMLHelper helper = new CliXMLHelper();
		appendSharedContextElement(shared, helper, null, style);
		return helper.toXML();
	}
	
	/**
	 * A supplied helper gets the element under its current root; otherwise a new helper is created
	 * with this element as its root.
	 */
	public static CliXMLHelper toXmlWithHelper(SharedContext sharedContext, String style, CliXMLHelper helper)
	{
		if(helper == null) {
			helper = new CliXMLHelper();
			appendSharedContextElement(sharedContext, helper, null, style);
		}
		else 
			appendSharedContextElement(sharedContext, helper, helper.getRoot(), style);
		return helper;
	}

	public static Element appendSharedContextElement(SharedContext shared, CliXMLHelper helper, Element sharedContextElement, String style)
	{
		Element currentElement = null;
		if (sharedContextElement == null) {
			helper.setRoot("policy-shared-ctx");
			currentElement = helper.getRoot();
			currentElement.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
			if (style != null)
				currentElement.setAttribute("sdx:style", style);
		}
		else {
			currentElement = helper.createElementNS("policy-shared-ctx");
			sharedContextElement.appendChild(currentElement);
		}
		// The shared context's monitor is held while reading the total count, the session factory
		// and the garbage count, so all three are taken under one lock hold; they are emitted in
		// that order, the factory only when non-null.
		synchronized( shared ) {
			currentElement.appendChild(helper.createElement("total-num-provisioning-objects-to-collect", Integer.toString(shared.getTotalToCollect())));
			SessionFactory sf = shared.getSessionFactory();
			if (sf != null && sf instanceof SessionFactory) {
				Element child = SessionFactoryXmlWriter
						.writeElement(shared.getSessionFactory(), helper,
								currentElement, style);
				currentElement.appendChild(child);
			}				
			currentElement.appendChild(helper.createElement("num-provisioning-objects-left-to-collect", Integer.toString(shared.getGarbageCount())));
		}
		return currentElement;
	}
}
