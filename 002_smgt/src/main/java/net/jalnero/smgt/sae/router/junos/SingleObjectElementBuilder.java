package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.sae.router.junos.state.JunosProvisioningId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * helper class that builds XML element and sub-elements around a single JunosProvisioningObject 
 * (a protocol section, for example)
 */
public class SingleObjectElementBuilder implements ConfigElementSource {
	public String getTag() {
		return this.provisioningObject.getTag();
	}

	/**
	 * The container path is the id's container path with the trailing tag and the character before
	 * it removed, e.g. "a|b|c" with tag "c" gives "a|b". The tag is matched as a substring and is
	 * left in place when it starts at index 0.
	 */
	public Element toXml(Document document) {
		//remove the last path element
		String path = provisioningId.getContainerId();
		if(path.lastIndexOf(this.provisioningObject.getTag()) > 0) {
			path = path.substring(0, path.lastIndexOf(this.provisioningObject.getTag()) - 1);
		}

		
		Element container = JunoScriptHandler.buildElementPath(document, path); 
		
		Element po = this.provisioningObject.getContent(document);

		// Content goes under the container's last child if there is one, otherwise directly under
		// the container.
		if(container.hasChildNodes()) {
			container.getLastChild().appendChild(po);
		}
		else {
			container.appendChild(po);
		}
		return container;
	}

	/**
	 * @param pid id whose container path locates the element
	 * @param po the provisioning object to wrap
	 */
	public SingleObjectElementBuilder(JunosProvisioningId pid, JunosProvisioningObject po) {
		this.provisioningObject = po;
		this.provisioningId = pid;
	}
	
	private JunosProvisioningObject provisioningObject;
	private JunosProvisioningId provisioningId;
}
