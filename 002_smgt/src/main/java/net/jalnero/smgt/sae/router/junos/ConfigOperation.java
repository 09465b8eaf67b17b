package net.jalnero.smgt.sae.router.junos;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ConfigOperation {
	//	top level tag of the configured object
	String getTag();

	Element toXml(Document doc);

	/**
	 * Operation name; the shown implementations return "merge", "replace" or "".
	 */
	String getOperation();
}
