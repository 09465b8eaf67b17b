package net.jalnero.smgt.datalayer.impl;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.common.xmljndi.Constants;
import net.jalnero.smgt.common.xmljndi.SdxXmlDataBinding;
import net.jalnero.smgt.common.xmljndi.XmlJavaParsingUtilities;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;

import org.w3c.dom.Document;

/**
 * Default implementation of generic {@link GenericFactory}.
 */
public class GenericFactoryImpl implements GenericFactory {
	
	private SmgtXmlMapping mapping;
	private boolean bXmlValidation;
	
	/**
	 * Sets the mapping
	 */
	public void setMapping(SmgtXmlMapping mapping) {
		this.mapping = mapping;
    }
	
	public void setXmlValidation(boolean bValue){
		bXmlValidation = bValue;
	}
	public boolean hasXmlValidation(){
		return (bXmlValidation);	
	}
	/**
	 * Create new {@link Attribute} 
    */
	public Attribute createAttribute(){
		return new AttributeImpl();
	}
	
	/**
	 * Create new {@link Attribute}
	 */
	public Attribute createAttribute(String strName,String strValue){
		return new AttributeImpl(strName,strValue);
	}

	public SmgtObject createSmgtObject(){
		return new SmgtObjectImpl();
	}


	public SmgtObject createSmgtObject(String xmlDocumentInString) throws Exception {
		SmgtObject theSmgtObject = null;

		// A null or empty string gives null without parsing.
		if (xmlDocumentInString != null && !xmlDocumentInString.equals("")){
			try {
				// The validation flag is read at parse time, so setXmlValidation must be called
				// before this.
				Document theDoc = XmlJavaParsingUtilities.createDOMDocument(xmlDocumentInString, this.bXmlValidation);
				theSmgtObject = this.createSmgtObject(theDoc);
			} catch(Exception ex) {
				throw ex;
			}
		}

		return theSmgtObject;
	}
	
	
	
	/**
	 * Create new {@link SmgtObject}.
	 */
	public SmgtObject createSmgtObject(String strName,String strType){
		return new SmgtObjectImpl(strName,strType);
	}
	
	/**
	 * Create and configure {@link SmgtObject} using XML from a stream.
	 * 
	 * @param file containing XML
	 * @return SmgtObject implementation
	 * @throws Exception
	 */
	public SmgtObject createSmgtObject(InputStream file) throws Exception{
		SmgtObject theSmgtObject = null;
		
		// A null stream gives null and is not read.
		if (file != null) {
			try{
			    Document theDoc = XmlJavaParsingUtilities.createDOMDocument(file, this.bXmlValidation);
			    theSmgtObject = this.createSmgtObject(theDoc);
		    }catch(Exception ex){
		    	throw ex;
		    }
		}
		
		return theSmgtObject;
	}
	
	
	/**
	 * Create and configure {@link SmgtObject} using XML from file.
	 * 
	 * @param file containing XML
	 * @return SmgtObject implementation
	 * @throws Exception
	 */
	public SmgtObject createSmgtObject(File file) throws Exception{
		SmgtObject theSmgtObject = null;

		// A null file gives null and is not read.
		if (file != null) {
			try{
			    Document theDoc = XmlJavaParsingUtilities.createDOMDocument(file, this.bXmlValidation);
			    theSmgtObject = this.createSmgtObject(theDoc);
		    }catch(Exception ex){
		    	throw ex;
		    }
		}

		return theSmgtObject;
	}
	
	/**
	 * Create and configure {@link SmgtObject} using XML from DOM document. 
	 * 
	 * @param xmlDoc DOM document containing XML
	 * @return SmgtObject implementation
	 */
	public SmgtObject createSmgtObject(Document xmlDoc) {
		// A new binding is made on each call from the current mapping, so a later setMapping
		// affects later calls.
		SdxXmlDataBinding sxdb = new SdxXmlDataBinding(mapping);
		return sxdb.extractFromDocument(xmlDoc);
	}
	
	public GenericFactory getFactory(SmgtXmlMapping mapping) {
		// The new factory takes only the mapping; its validation flag starts as false whatever
		// this one's is.
		return new GenericFactoryImpl(mapping);
	}

	public SmgtXmlMapping getMapping() {
		return mapping;
	}


	
    /**
     * Initialize the object's properties.
     */
    private void initDefaults() {        
        this.bXmlValidation = false;
    }

	
	/**
	 * Without a mapping, the root tag is "body" and the container mapping properties are used.
	 */
	public GenericFactoryImpl() {
		initDefaults();
		// Default mapping
		mapping = new SmgtXmlMapping("body", Constants.CONTAINER_MAPPING_PROPS);
	}
	
	public GenericFactoryImpl(String rootTag, String filename) {
		initDefaults();
		mapping = new SmgtXmlMapping(rootTag, filename);
	}

	public GenericFactoryImpl(String rootTag, Properties props) {
		initDefaults();
		mapping = new SmgtXmlMapping(rootTag, props);
	}	
	
	public GenericFactoryImpl(SmgtXmlMapping mapping) {
		initDefaults();
		this.mapping = mapping;
	}
}
