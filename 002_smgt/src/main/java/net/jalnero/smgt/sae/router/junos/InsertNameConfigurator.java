package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.lib.util.DOMUtil;
import net.jalnero.smgt.sae.router.junos.state.ServiceKey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Merge operation that, given a ServiceKey name, adds an element placing the rule before or after
 * that named object.
 */
public class InsertNameConfigurator implements ConfigOperation {
	private final ConfigElementSource inner;
	private final ServiceKey name;

	public String
	getOperation() { return "merge"; }

	public Element
	toXml(Document doc) {
		final Element payload = inner.toXml(doc);

		// With a null key, a null name or an empty name, the payload is returned unchanged.
		if (name == null || name.getName() == null || name.getName().equals(""))
			return payload;

		// The payload must contain a direct child carrying the inner tag.
		Element rule = DOMUtil.getNamedChildElement(payload, inner.getTag());

		Node parent = rule.getParentNode();
		// The name is read from a deep clone, so the original rule element is not modified.
		Element nameNode = DOMUtil.getNamedChildElement((Element)rule.cloneNode(true), "name");

		/*
		**	if the rule's name element has text, append an element
		**	with the same tag that positions it before or after the
		**	configured name.
		*/
		
		NodeList l = nameNode.getChildNodes();
		for (int i = 0; i < l.getLength(); i++) {
			Node mergeNode = l.item(i);
			if (mergeNode.getNodeType() == Node.TEXT_NODE) { // for others, don't care
				String data = ((Text)mergeNode).getData().trim();
				if (data.length() >0) {

					//	new element: same tag, existing object name,
					//	inserted relative to the configured name

					Element insertElement;
					// The name attribute holds the key's name; the child name element holds the
					// rule's own trimmed name text.
					insertElement = doc.createElement(inner.getTag());
                    insertElement.setAttribute("name", name.getName());

                    Element child_name = doc.createElement("name");
					child_name.appendChild(doc.createTextNode(data));
					insertElement.appendChild(child_name);

					// A required key places the rule before the named object; otherwise it goes
					// after it.
					if (name.isRequired()) {
						insertElement.setAttribute("insert", "before");
					} else {
						insertElement.setAttribute("insert", "after");
					}

					parent.appendChild(insertElement);

					// Only the first non-blank text yields an insert element.
					break;
				}
			}
		}
		
		return payload;
	}

	public String
	getTag() { return inner.getTag(); }

	public InsertNameConfigurator(ConfigElementSource inner, ServiceKey name) {
		this.inner = inner;
		this.name = name;
	}
}
