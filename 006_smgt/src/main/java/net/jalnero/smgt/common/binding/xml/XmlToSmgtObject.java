/*
 * Parses an XML document with XmlBeans and turns it into a tree of SmgtObject containers, with
 * leaf elements stored as attributes. Each constructor stores the optional mapping first;
 * createModel then parses the input, wraps it in an XmlEntry and an XmlModel, and walks the tree
 * depth-first through recursiveVisit. With a mapping, an element becomes a container only when its
 * tag maps to a class name. Without one, createMappingBasedContainer decides from child elements,
 * sibling tags and XML attributes.
 */
package net.jalnero.smgt.common.binding.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.common.xmljndi.XmlJavaParsingUtilities;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlRuntimeException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlToSmgtObject
{
	private static GenericFactory genericFactory = null;
	private static LogWriter error = LogWriter.getLogWriter("XmlToSmgtObject", (byte) 50);
	static {
		SmgtXmlMapping mapping = new SmgtXmlMapping();
		mapping.setBehaviour("ContainerSelection", "Container.NoTextNode");
		genericFactory = GenericFactory.eINSTANCE.getFactory(mapping);
	}
	/**
	 * <p>The xml model.</p>
	 */
	private XmlModel xmlModel;
	
	/**
	 * <p> The root {@link SmgtObject}. This is the top object from which
	 * we are able to move in the data model.</p>
	 */
	private SmgtObject rootSmgtObject;
	private XmlEntry rootEntry;
	private SmgtXmlMapping xmlMapping;
	
	public SmgtObject getRootSgmtObject() {
		return rootSmgtObject;
	}
	
	public XmlEntry getRootEntry() {
		return rootEntry;
	}
	
	/**
	 * <P>Return the {@link SmgtObject} corresponding to the request path.
	 * Only the path "self" is supported, it returns the root object.
	 * @param strPath the path (semantic request).
	 * @return the root {@link SmgtObject} for "self", otherwise null.
	 * @throws DataLayerException
	 */
	public SmgtObject getSmgtObject(String strPath) throws DataLayerException { 
		if (strPath.equals("self")) {
			return getRootSgmtObject();
		}
		return null;
	}
	
    /**
     * All four overloads follow the same order. rootEntry must exist before XmlModel wraps it, and
     * visitAllObject then reads xmlMapping, which the constructors assign before calling here.
     */
    private final void createModel(InputStream xmlFile) throws IOException, XmlException {
        rootEntry = new XmlEntry(parseXml(xmlFile));
        xmlModel = new XmlModel(rootEntry);
        visitAllObject(xmlModel);
    }
	
	private final void createModel(File xmlFile) throws IOException, XmlException {
		rootEntry = new XmlEntry(parseXml(xmlFile));
		xmlModel = new XmlModel(rootEntry);
		visitAllObject(xmlModel);
	}
	
	private final void createModel(String xmlDocument) throws XmlException {
		rootEntry = new XmlEntry(parseXml(xmlDocument));
		xmlModel = new XmlModel(rootEntry);
		visitAllObject(xmlModel);
	}
	
	private final void createModel(Document xmlDocument) throws IOException, XmlException {
		rootEntry = new XmlEntry(parseXml(xmlDocument));
		xmlModel = new XmlModel(rootEntry);
		visitAllObject(xmlModel);
	}
	
	
	private final void visitAllObject(XmlModel xmlModel) throws XmlException {
		boolean bXmlMappingMode = false;
		XmlEntry rootObject = (XmlEntry)xmlModel.getRoot();
        // Steps from the document-level entry to the document element, for example to hello in the
        // test sample.
        rootObject = rootObject.getChild(0);
		if (xmlMapping != null) {
			bXmlMappingMode = true;
			String rootTagMapping = xmlMapping.getMapping().getProperty(xmlMapping.getRootTag());
			// With a mapping, an unmapped root tag is stepped over and the conversion starts at
			// its first child element instead.
			if (rootTagMapping == null) {
				//skip the root tag , it will never be populated. it's and artefact of the XmlBeans representation.
				rootObject = rootObject.getChild(0);
			}
		}
		rootSmgtObject = recursiveVisit(rootObject,null,bXmlMappingMode);
	}
	
	// navigate in a DFS way.
	private final SmgtObject recursiveVisit(XmlEntry xmlEntry,SmgtObject smgtObject, boolean bXmlMappingMode) throws XmlException{
		// Returns the parent it was given, or the new container when there is no parent, so only
		// the top call's result becomes rootSmgtObject.
		SmgtObject rootObject = smgtObject;
		XmlEntry[] myChildren= xmlEntry.getChildren();
		SmgtObject newContainer = createMappingBasedContainer(rootObject,xmlEntry,bXmlMappingMode);
		// The entry records null when the element is stored as an attribute.
		xmlEntry.setSmgtObject(newContainer); //associate the entry with the container
		if (newContainer != null) {
			if (smgtObject == null) {
				rootObject = newContainer;
			}
			processNewContainer(xmlEntry, newContainer);
		}else {
			// The element becomes an attribute of the parent and its own children are not visited.
			// With no parent, processAttribute throws XmlException.
			Node currentNode = xmlEntry.getXmlObject().getDomNode();
			processAttribute(smgtObject,currentNode);
			return rootObject;
		}
		
		// Children are visited before this container is added to its parent, so hasChildWithTag on
		// the parent sees only siblings already finished. For example, the test sample without a
		// mapping gives a hello container, a user-name attribute with value *, a contents
		// container holding a name attribute Jordan, and an any attribute with a null value.
		for (int i = 0;i<myChildren.length;i++) {
			recursiveVisit(myChildren[i],newContainer,bXmlMappingMode);
		}
		// Added once filled, so a hashed container set keeps the child under its final hash.
		if (smgtObject != null) {
			smgtObject.addContainer(newContainer);
		}
		return rootObject;
	}
	
	
	/**
	 * Builds one AttributeImpl from an element. A non-empty name XML attribute supplies the
	 * attribute name and the element tag is kept as nameTag; otherwise the tag is the name. Each
	 * child element contributes the value of its first child node: <param
	 * name="t"><v>5</v><v>6</v></param> gives attribute t with values 5 and 6, nameTag param and
	 * valueTag v.
	 */
	private final void processAttribute(SmgtObject theContainer,Node elem) throws XmlException{
		String nameTag = null;
		String valueTag = null;
			
		NamedNodeMap attrMap = elem.getAttributes();
		String attrString = null;
		
		// special case: Attribute with Name Tag
		if(attrMap != null && attrMap.getNamedItem("name") != null)
				attrString = attrMap.getNamedItem("name").getNodeValue();	
		
		if(attrString == null || "".equals(attrString)) {
			attrString = elem.getNodeName();
		} else {
			nameTag = elem.getNodeName();
		} 

		NodeList theChildren = elem.getChildNodes();
		AttributeImpl aNewAttribute = null;
		NodeList nl = elem.getChildNodes();
		boolean hasChildren = false;
//		 check for children;
		for(int i = 0;i<nl.getLength();i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
				hasChildren = true;
				break;
			}
		}
		if (hasChildren) {
			for (int i=0;i<theChildren.getLength();i++) {
				Node currentNode = theChildren.item(i);
				if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
					Node currentElem = currentNode;
					valueTag = ((Element)currentNode).getTagName();
					//dealing with non attributes
					if (currentElem.getFirstChild() != null) {
						String strValue = currentNode.getFirstChild().getNodeValue();
						if (aNewAttribute == null) {
							// valueTag is fixed from the first child element that has content;
							// later children only add values.
							aNewAttribute = new AttributeImpl(attrString,strValue);
							aNewAttribute.setNameTag(nameTag);
							aNewAttribute.setValueTag(valueTag);
						}else {
							aNewAttribute.addValue(strValue);	
						}

					}

				}
			}
		}
		else {
//			 case of embedded attribute. ie. <a> Value </a>
				String strValue = theChildren.item(0) == null ? null :theChildren.item(0).getNodeValue().trim();
				// Text that is only whitespace trims to an empty string and is stored as a null
				// value.
				if ("".equals(strValue)) {
					strValue = null;
				}
				aNewAttribute = new AttributeImpl(attrString,strValue);
				aNewAttribute.setNameTag(nameTag);
		}
		// Checked after the attribute is built, so an element that has no container to hold it
		// fails the whole parse.
		if (theContainer == null) {
		    throw new XmlException("Failed to process Xml attribute since container is null.");
		}
		
		// Reached when every child element was empty; valueTag is then the tag of the last child
		// element.
		if (aNewAttribute == null ) {
			aNewAttribute = new AttributeImpl(attrString,null);
			aNewAttribute.setNameTag(nameTag);
			aNewAttribute.setValueTag(valueTag);
		}
		theContainer.addAttribute(aNewAttribute);
	}
	
	/**
	 * Parse returns a document-level XmlObject, which is why XmlEntry and visitAllObject each step
	 * down one level to reach the root element.
	 */
	private static final XmlObject parseXml(File xmlFile) throws IOException,XmlException{
		XmlObject xml = XmlObject.Factory.newInstance();
		xml = XmlObject.Factory.parse(xmlFile);
		return xml;
	}
	
	
	private static final XmlObject parseXml(InputStream xmlFile) throws IOException,XmlException{
        XmlObject xml = XmlObject.Factory.newInstance();
        xml = XmlObject.Factory.parse(xmlFile);
        return xml;
    }
	
	
	private static final XmlObject parseXml(String xmlDocument) throws XmlException{
		XmlObject xml = XmlObject.Factory.newInstance();
		xml = XmlObject.Factory.parse(xmlDocument);
		return xml;
	}
	
	private static final XmlObject parseXml(Document xmlDocument) throws XmlException{
		XmlObject xml = XmlObject.Factory.newInstance();
		xml = XmlObject.Factory.parse(xmlDocument);
		return xml;
	}
	
	/**
	 * <p>When a new {@link SmgtObject} is created we process the attributes and the text
	 * of the associated element.</p>
	 * @param xmlEntry
	 * @param newContainer
	 */
	private final void processNewContainer(XmlEntry xmlEntry,SmgtObject newContainer) {
		newContainer.setTag(xmlEntry.getXmlObject().getDomNode().getNodeName());
		Node node = xmlEntry.getXmlObject().getDomNode();
		NamedNodeMap attrMap = node.getAttributes();
		AttributeImpl attr;
		Node currentNode;
		// Each XML attribute of the element becomes an embedded attribute that holds its value at
		// index 0. Only the element's first child node supplies text, after trimWhiteSpace, and
		// only when that returns non-null.
		if (attrMap != null) {
			for (int i = 0;i<attrMap.getLength();i++) {
				currentNode = attrMap.item(i); 
				attr = (AttributeImpl)genericFactory.createAttribute();
				attr.setEmbedded(true);
				attr.setName(currentNode.getNodeName());
				attr.setValue(0,currentNode.getNodeValue());
				newContainer.addAttribute(attr);
			}	
		}
		if (node.getFirstChild() != null) {
			String text = XmlJavaParsingUtilities.trimWhiteSpace(node.getFirstChild().getNodeValue());
			if (text != null) {
				newContainer.setText(text);
			}
		}
	}
	
	/**
	 * <p> Return an instance of {@link SmgtObject} either from
	 * default mechanism or {@link SmgtXmlMapping}, or null if none is created.</p>
	 * @param rootObject
	 * @param xmlEntry
	 * @param bXmlMappingMode
	 * @return
	 */
	private final SmgtObject createMappingBasedContainer(SmgtObject rootObject, XmlEntry xmlEntry,boolean bXmlMappingMode) {
		String strTagName = xmlEntry.getXmlObject().getDomNode().getNodeName();
		SmgtObject newContainer = null;
		String classname = null;
		
		// In mapping mode the tag's property names a class created through its no-argument
		// constructor. A missing or empty name, or a failed creation that is only logged, returns
		// null, so the element becomes an attribute.
		if (bXmlMappingMode) {
			classname = xmlMapping.getMapping().getProperty(strTagName);
			try {
				if (classname == null || "".equals(classname)) {
					return null;
				}else {
					Class cl = Class.forName(classname);
					newContainer = (SmgtObject)cl.newInstance();
					newContainer.setTag(strTagName);
					return newContainer;
				}
			}catch (Exception ex) {
				error.println("Could not create the new container:"+classname);
			}
			return newContainer;
		}else if (xmlEntry.getChildCount() != 0 || rootObject == null || hasChildWithTag(rootObject,strTagName) ){
			newContainer = genericFactory.createSmgtObject();
		}else if (xmlEntry.getXmlObject().getDomNode().hasAttributes()) {
//			non patterned Attribute check for attribute existence.
			Attribute attr = rootObject.getAttribute(strTagName);
			// When an element has XML attributes and an earlier sibling with the same tag is held
			// on the parent as a non-embedded attribute, that sibling is promoted: it is removed,
			// normalized, and each resulting part is rebuilt as a container from its XML.
			if (attr != null && !attr.isEmbedded() ) {
				//we have a non embedded attribute. We are still creating a sibling container
					rootObject.removeAttribute(attr);
					List expandedAttrs = attr.normalize();
					Iterator it = expandedAttrs.iterator();
					Attribute cur;
					SmgtObject sibling;
					while (it.hasNext()) {
						cur = (Attribute)it.next();
						try {
							sibling = genericFactory.createSmgtObject(cur.toXml());
							rootObject.addContainer(sibling);
						}catch (Exception ex) {
							error.println("Could not create the sibling container for attribute:"+attr.getName());
							// Any failure while rebuilding a sibling is logged and rethrown
							// unchecked, which aborts the conversion.
							throw new XmlRuntimeException("Could not create the sibling container for attribute:"+attr.getName(), ex);
						}
					}
			}
			// An element with XML attributes becomes a container whether or not a sibling was
			// promoted.
			newContainer = genericFactory.createSmgtObject();
		}
		return newContainer;
	}
	
	/**
	 * <p>return true if so has child with tag</p>
	 * 
	 * @param so
	 * @param tag
	 * @return
	 */
	private final boolean hasChildWithTag(SmgtObject so, String tag) {
		try {
			// Looks up child containers by the relative path ./tag; any lookup failure counts as
			// no match.
			List l = DataManipulationServiceImpl.getInstance().lookup(so,"./"+tag,true);
			return (l != null && l.size() > 0);
		}catch(Exception e) {
			// do nothing
		}
		return false;
	}

	/**
	 * Constructors without a mapping leave xmlMapping null, which selects default mode.
	 */
	public XmlToSmgtObject(File xmlFile) throws IOException, XmlException {
		super();
		createModel(xmlFile);
	}

	public XmlToSmgtObject(InputStream xmlFile) throws IOException, XmlException {
        super();
        createModel(xmlFile);
    }
	
	public XmlToSmgtObject(File xmlFile,SmgtXmlMapping mappings) throws IOException,XmlException {
		super();
		this.xmlMapping = mappings;
		createModel(xmlFile);
	}

	/**
	 * The Properties map tag names to class names and are wrapped with an empty first argument.
	 * The mapping must be set before createModel, which reads it during the walk.
	 */
	public XmlToSmgtObject(File xmlFile,Properties mappings) throws IOException,XmlException {
		super();
		this.xmlMapping = new SmgtXmlMapping("",mappings);
		createModel(xmlFile);
	}
	
	public XmlToSmgtObject(Document xmlFile,Properties mappings) throws IOException,XmlException {
		super();
		this.xmlMapping = new SmgtXmlMapping("",mappings);
		createModel(xmlFile);
	}
	
	
	public XmlToSmgtObject(String xmlDocument) throws XmlException {
		super();
		createModel(xmlDocument);
	}
	
	public XmlToSmgtObject(String xmlDocument,SmgtXmlMapping mappings) throws XmlException {
		super();
		this.xmlMapping = mappings;
		createModel(xmlDocument);
	}
	
	public XmlToSmgtObject(String xmlDocument,Properties mappings) throws XmlException {
		super();
		this.xmlMapping = new SmgtXmlMapping("",mappings);
		createModel(xmlDocument);
	}

	public XmlToSmgtObject(Document xmlDocument,SmgtXmlMapping mappings) throws XmlException,IOException {
		super();
		this.xmlMapping = mappings;
		createModel(xmlDocument);
	}
	
}
