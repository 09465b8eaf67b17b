package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.sae.router.junos.state.JunosProvisioningId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Identifies a provisioned instance, as ProvisioningElement does, and marks the element carrying
 * its tag delete="delete", so that merging it removes the instance from the router.
 */
public class RemoveOperation
		extends ProvisioningElement {

	public Element
	toXml(Document doc) {
		Element pathNode = super.toXml(doc);
		if (pathNode != null) {
			NodeList l = pathNode.getElementsByTagName(getTag());
			Element target = (l.getLength() > 0) ? (Element) l.item(0) : pathNode;
			target.setAttribute("delete", "delete");
		}
		return pathNode;
	}

	public RemoveOperation(JunosProvisioningId provisioningId) {
		super(provisioningId);
	}
}
