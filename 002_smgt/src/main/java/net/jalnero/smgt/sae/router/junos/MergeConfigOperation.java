package net.jalnero.smgt.sae.router.junos;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Merge operation: the inner element goes to the router as it is, and the router merges it into
 * its configuration (merge is the default of load-configuration).
 */
public class MergeConfigOperation
		implements ConfigOperation {
	private final ConfigElementSource inner;

	public String
	getOperation() { return "merge"; }

	public String
	getTag() { return inner.getTag(); }

	public Element
	toXml(Document doc) { return inner.toXml(doc); }

	public MergeConfigOperation(ConfigElementSource inner) {
		this.inner = inner;
	}
}
