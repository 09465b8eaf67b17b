package net.jalnero.smgt.common.binding.xml;

/**
 * Tree model over XmlEntry nodes; its root is the entry of the parsed document.
 */
public class XmlModel {

	private final XmlEntry root;

	public Object getRoot() {
		return root;
	}

	public XmlModel(XmlEntry root) {
		this.root = root;
	}
}
