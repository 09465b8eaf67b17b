/*
 * Wraps a ConfigElementSource and reports the replace operation.
 */
package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.lib.util.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReplaceOperation
		implements ConfigOperation {

	private ConfigElementSource inner;
	
	public String
	getOperation() { return "replace"; }
	
	public Element
	toXml(Document doc) {
		Element payload = inner.toXml(doc);
		Element path = DOMUtil.getNamedChildElement(payload, getTag());
		// The replace attribute goes on the child named by the inner tag; if DOMUtil finds no such
		// child, the payload is returned untouched.
		if (path != null)
			path.setAttribute("replace", "replace");
		
		return payload;
	}

	public String
	getTag() { return inner.getTag(); }

	public ReplaceOperation(ConfigElementSource inner) {
		this.inner = inner;
	}
}
