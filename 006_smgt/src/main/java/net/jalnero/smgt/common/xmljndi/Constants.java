/*
 * Holds the shared property keys, tag names and separators for the XML data layer, plus a default
 * tag-to-class mapping that is built once when the class loads, from the container-class tag and
 * the root tag.
 */
package net.jalnero.smgt.common.xmljndi;

import java.util.Properties;

import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;

public class Constants
{
	public static final String ROOT_TAG_PROPERTY = "net.jalnero.smgt.dl.rootTag";
	
	public static final String TAG_TO_CLASS_MAPPING_PROPERTY = "net.jalnero.smgt.dl.tagToClassMapping";

    public static final String DATASOURCE_URL = "net.jalnero.smgt.dl.datasource.url";
    
    public static final String SMGT_XML_MAPPING_PROPERTY = "net.jalnero.smgt.dl.smgtXmlMappingObject";
		
	public static final String line_separator = "\n";

	public static final String indentation = "  ";

	public static final String ATTRIBUTE_TAG = "attribute";

	public static final String CONTAINER_CLASS_TAG = "container-class";

	public static final String VALUE_TAG = "value";

	public static final String ROOT_TAG = "body";
	
	public static final Properties CONTAINER_MAPPING_PROPS = new Properties();
	
	public static SmgtXmlMapping CONTAINER_MAPPING;
	
	public static final String DATASOURCE_PROVIDER_URI = "datasource_provider_uri";
	
	/**
	 * Static initializers run in textual order, so CONTAINER_MAPPING_PROPS already exists here and
	 * gets its entry before the mapping is constructed with it.
	 */
	static
	{
		CONTAINER_MAPPING_PROPS.setProperty(CONTAINER_CLASS_TAG, "net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
		CONTAINER_MAPPING = new SmgtXmlMapping(ROOT_TAG, CONTAINER_MAPPING_PROPS);
	}

	/**
	 * Each row pairs a reserved XML character with its entity.
	 */
	public static final String[][] XML_RESERVED_CHARS =
	{
		{ "&", "&amp;" },
		{ "<", "&lt;" },
		{ ">", "&gt;" },
		{ "\"", "&quot;" },
		{ "'", "&apos;" }
	};
}
