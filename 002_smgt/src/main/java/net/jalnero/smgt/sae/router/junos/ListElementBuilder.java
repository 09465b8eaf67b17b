package net.jalnero.smgt.sae.router.junos;

import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.util.DOMUtil;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * helper class that builds XML list element and sub-elements from 
 * a list of JunosProvisioningObjects and service elements
 * 
 */
public class ListElementBuilder implements ConfigElementSource {		
	public String getTag() {
		return elementName;
	}

	/**
	 * Builds the containerTag path and places each provisioning object's content under the
	 * container's last child, or directly under the container if it has no children yet.
	 */
	public Element toXml(Document document) {
		Element container = JunoScriptHandler.buildElementPath(document, this.containerTag); 
		JunosProvisioningObject po;			
		// The iterator is consumed here, so a second toXml call appends no provisioning objects.
		while(itemIterator.hasNext()) {
			po = (JunosProvisioningObject) itemIterator.next();
			Element innerXml = po.getContent(document);

			if(container.hasChildNodes()) {
				container.getLastChild().appendChild(innerXml);
			}
			else {
				container.appendChild(innerXml);
			}
		}
		//append the service interface tag if a service name is given
		if(this.textValue != null && textValue.length() > 0) {
			Element tmp = JunoScriptHandler.buildElementPath(document, "interface-service|service-interface");
			tmp.getLastChild().appendChild(document.createTextNode(textValue));
			
			// The service element is attached to the child named elementName, which must already
			// exist under the container.
			Element myInnerXml = DOMUtil.getNamedChildElement(container, this.elementName);
			myInnerXml.appendChild(tmp);
		}
		return container;
	}
	private final void clearFields() {
		this.elementName = "";
		this.containerTag = "";
	}

	/**
	 * @param elName  local name of the container/wrapping element  for the service
	 * @param containerTag full look-up path from the managed-element of the service list 
	 * @param poList a list of JunosProvisioningObject referring to configuration elements in side the wrapping tag specified by elName
	 * @param svcName the value of the <service-*> tag, if service is required. 
	 */
	public ListElementBuilder(String elName, String containerTag, List poList, String svcName) {
		this.clearFields();
		// Keeps only the part after the last "|", e.g. "a|b|c" becomes "c". A "|" at index 0 is
		// left in place.
		if(elName.lastIndexOf("|") > 0) {
			elName = elName.substring(elName.lastIndexOf("|") + 1);
		}
		this.elementName = elName;
		this.containerTag = containerTag; //tag to build the Element
		this.itemIterator =  poList.iterator();
		this.textValue = svcName;
	}
	
	String elementName;
	String containerTag; 
	String textValue;
	Iterator itemIterator;
}
