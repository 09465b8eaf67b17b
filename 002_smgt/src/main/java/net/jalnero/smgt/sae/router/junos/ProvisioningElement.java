package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.sae.router.junos.state.JunosProvisioningId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Identifies a provisioned instance by a name element placed under its container path.
 */
public class ProvisioningElement
		implements ConfigElementSource {
	
	protected JunosProvisioningId provisioningId;
	
	public String
	getTag() { return provisioningId.getTag(); }

	public Element
	toXml(Document doc) {

		// If no path is built, the name node is discarded and null is returned.
		Element pathNode = JunoScriptHandler.buildElementPath(doc, provisioningId.getContainerId());

		Element nameNode = doc.createElement("name");
		nameNode.appendChild(doc.createTextNode(provisioningId.getInstanceId()));

		//only append if there is a path
		if( pathNode != null ) {

			/**
			 *	If the path has children, add the name to the first
			 *  element carrying the tag, otherwise to the path itself.
			 */
			if(pathNode.hasChildNodes())
			{
				// A path with children must contain an element carrying the provisioning tag,
				// otherwise item(0) is null and this throws.
				pathNode.getElementsByTagName(provisioningId.getTag()).item(0)
						.appendChild(nameNode);
			}
			else
				pathNode.appendChild(nameNode);
		}

		return pathNode;
	}

	public ProvisioningElement(JunosProvisioningId provisioningId) {
		this.provisioningId = provisioningId;
	}
}
