/*
 * Wraps one XmlBeans node for tree navigation. At construction it captures the node's direct child
 * elements through selectPath and a display label taken from the label attribute, or from the
 * element's local name when that attribute is absent or empty. Children are wrapped on request,
 * and each getChild or getChildren call creates new wrappers, so an SmgtObject set on one wrapper
 * is not seen through another.
 */
package net.jalnero.smgt.common.binding.xml;

import javax.xml.namespace.QName;

import net.jalnero.smgt.eom.generic.SmgtObject;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public final class XmlEntry {
	private final XmlObject currentXml;
	private XmlObject[] childrenArray;
	private String aLabel;
	private SmgtObject smgtObject;
	
	
	private final XmlObject[] collectChildren(XmlObject xml) {
		return xml.selectPath("./*");
	}

	public final int getChildCount() {
		return childrenArray.length;
	}

	public final XmlEntry getChild(int index) {
		return new XmlEntry(childrenArray[index]);
	}
	
	public final XmlEntry[] getChildren() {
		XmlEntry[] entryChildren = new XmlEntry[getChildCount()];
		for (int i=0;i<getChildCount();i++) {
			entryChildren[i] = new XmlEntry(childrenArray[i]);
		}
		return entryChildren;
	}

	public final String toString() {
		return aLabel;
	}
	
	public final XmlObject getXmlObject() {
		return currentXml;
	}
	
	public final SmgtObject getSmgtObject() {
		return smgtObject;
	}

	public final void setSmgtObject(SmgtObject obj) {
		smgtObject = obj;
	}
	
	public XmlEntry(XmlObject xml) {
		initFields();
		currentXml = xml;
		childrenArray = collectChildren(xml);

		XmlCursor cursor = xml.newCursor();
		
		// A document-level node is not a start token, so the cursor moves to the first child
		// element to read that element's label and name.
		if (!cursor.currentTokenType().isStart()) {
			cursor.toFirstChild();
		}

		aLabel = cursor.getAttributeText(new QName("label"));
		if (aLabel == null || aLabel.equals("")) {
			aLabel = cursor.getName().getLocalPart();
		}
		cursor.dispose();
	}

	private final void initFields() {
        this.childrenArray = new XmlObject[0];
    }
}
