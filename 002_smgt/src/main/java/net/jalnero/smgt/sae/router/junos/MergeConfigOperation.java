package net.jalnero.smgt.sae.router.junos;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Merge operation that removes configuration: the inner element goes to the router with the
 * element carrying its tag (or the whole element) marked delete="delete", so that merging it
 * deletes that element from the router's configuration. Every caller removes an object, an
 * attachment or an interface's state this way.
 */
public class MergeConfigOperation
		implements ConfigOperation {
	private final ConfigElementSource inner;

	public String
	getOperation() { return "merge"; }

	public String
	getTag() { return inner.getTag(); }

	public Element
	toXml(Document doc) {
		Element payload = inner.toXml(doc);
		if (payload != null) {
			NodeList l = payload.getElementsByTagName(getTag());
			Element target = (l.getLength() > 0) ? (Element) l.item(0) : payload;
			target.setAttribute("delete", "delete");
		}
		return payload;
	}

	public MergeConfigOperation(ConfigElementSource inner) {
		this.inner = inner;
	}
}
