package net.jalnero.smgt.common.xmljndi;

import net.jalnero.smgt.common.binding.xml.XmlToSmgtObject;
import net.jalnero.smgt.common.skeleton.SkeletonDocument;
import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.SmgtObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binds an XML document to an SmgtObject tree as the mapping's ContainerSelection behaviour
 * directs, and keeps the skeleton (DN tree) of the result.
 * "Attribute.NoClassMapping": elements whose tag maps to a class are containers, all others are
 * attributes. "Container.NoTextNode": elements holding no text are containers, text elements are
 * attributes, and the root is the document element.
 */
public class SdxXmlDataBinding extends XmlToJavaBaseBinding {

	private SmgtXmlMapping mapping;

	private SmgtObject theRootObject;

	private SkeletonDocument theSkeletonDoc;

	public SmgtObject extractFromDocument(Document theDocument) {
		theSkeletonDoc = null;
		if ("Container.NoTextNode".equals(mapping.getBehaviour("ContainerSelection"))) {
			theRootObject = createContainer(theDocument.getDocumentElement());
		} else {
			try {
				theRootObject = new XmlToSmgtObject(theDocument, mapping).getRootSgmtObject();
			} catch (Exception ex) {
				throw new RuntimeException("Failed to bind XML document due to " + ex, ex);
			}
		}
		return theRootObject;
	}

	/**
	 * The skeleton of the last extracted object tree, built on first use.
	 */
	public SkeletonDocument getSkeletonDocument() {
		if (theSkeletonDoc == null && theRootObject != null) {
			theSkeletonDoc = SkeletonDocument.createSkeletonDocFromSmgtObject(theRootObject);
		}
		return theSkeletonDoc;
	}

	private final SmgtObject createContainer(Element theElement) {
		SmgtObject theContainer = new SmgtObjectImpl();
		theContainer.setTag(theElement.getNodeName());
		NamedNodeMap theXmlAttrs = theElement.getAttributes();
		for (int i = 0; i < theXmlAttrs.getLength(); i++) {
			AttributeImpl attr = new AttributeImpl(theXmlAttrs.item(i).getNodeName(), theXmlAttrs.item(i).getNodeValue());
			attr.setEmbedded(true);
			theContainer.addAttribute(attr);
		}
		String text = getText(theElement);
		if (text != null) {
			theContainer.setText(text);
		}
		NodeList theChildren = theElement.getChildNodes();
		for (int i = 0; i < theChildren.getLength(); i++) {
			if (theChildren.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element theChild = (Element) theChildren.item(i);
			String childText = getText(theChild);
			if (childText != null && !XmlJavaParsingUtilities.hasElementChild(theChild)) {
				theContainer.addAttribute(new AttributeImpl(theChild.getNodeName(), childText));
			} else {
				theContainer.addContainer(createContainer(theChild));
			}
		}
		return theContainer;
	}

	/**
	 * The element's own text, trimmed; null when it holds none.
	 */
	private static final String getText(Element theElement) {
		StringBuffer sb = new StringBuffer();
		NodeList theChildren = theElement.getChildNodes();
		for (int i = 0; i < theChildren.getLength(); i++) {
			short type = theChildren.item(i).getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				sb.append(theChildren.item(i).getNodeValue());
			}
		}
		return XmlJavaParsingUtilities.trimWhiteSpace(sb.toString());
	}

	public SdxXmlDataBinding(SmgtXmlMapping mapping) {
		this.mapping = mapping != null ? mapping : Constants.CONTAINER_MAPPING;
		this.theRootObject = null;
		this.theSkeletonDoc = null;
	}
}
