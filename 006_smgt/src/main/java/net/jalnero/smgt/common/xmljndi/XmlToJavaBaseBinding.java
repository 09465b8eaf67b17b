package net.jalnero.smgt.common.xmljndi;

import net.jalnero.smgt.eom.generic.SmgtObject;

import org.w3c.dom.Document;

/**
 * Base class for bindings that build an SmgtObject model instance
 *     from a parsed XML document.
 */
public abstract class XmlToJavaBaseBinding {

	/**
	 * Extracts an SmgtObject model instance from the given document.
	 *
	 * @param theDocument
	 *            an instance of {@link org.w3c.dom.Document}
	 *            that holds the parsed XML
	 * @return the extracted SmgtObject
	 */
	public abstract SmgtObject extractFromDocument(Document theDocument);

}
