/*
 * Wraps a ConfigElementSource unchanged, passing the tag and XML requests to it and reporting an
 * empty operation string.
 */
package net.jalnero.smgt.sae.router.junos;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PassThroughOperation
		implements ConfigOperation {

	private final ConfigElementSource inner;
	
	public String
	getOperation() { return ""; }
	
	public String
	getTag() { return inner.getTag(); }
			
	public Element
	toXml(Document doc) { return inner.toXml(doc); }
		
	public PassThroughOperation(ConfigElementSource inner) {
		this.inner = inner;
	}
}
