package net.jalnero.smgt.datalayer.mapping;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.util.RegistryReader;

/**
 * SmgtXmlMapping is used to guide the conversion of
 * between SmgtObject and XML document. It contains the
 * mapping between XML element (tag) and Java Class 
 * (PackageName.JavaClassName), as well as the other guidance
 * information such as:
 * - whether get root tag from the valid XML document file
 * 
 */
public class SmgtXmlMapping 
{
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append(new StringBuffer("rootTag = ").append(rootTag).toString());
		result.append(new StringBuffer("\ntagToClassMapping = ").append(tagToClassMapping).toString());
		result.append(new StringBuffer("\nclassToTagMapping = ").append(classToTagMapping).toString());
		result.append(new StringBuffer("\ngenericBehavior = ").append(genericBehavior).toString());
		return result.toString();
	}
	/**
	 * Returns the tag to java class mapping
	 * @return - the mapping file in a java Properties object
	 */
	public Properties getMapping()
	{
		return tagToClassMapping;
	}
	/**
	 * Return the root element tag for the XML document
	 * @return - a String containing root element tag
	 */
	public String getRootTag()
	{
		return rootTag;
	}
	/**
	 * Returns the value for the specified behaviour key
	 * @param key - key for the genericBehavior
	 * @return String
	 */
	public String getBehaviour(String key)
	{
		return genericBehavior.getProperty(key);
	}
	/** 
	 * Creates the behaviour properties with the default container selection
	 *
	 */
	private final void initialBehaviour()
	{
		genericBehavior = new Properties();
		// Replaces the whole behaviour set, so any value stored with setBehaviour before this call
		// is lost.
		genericBehavior.setProperty("ContainerSelection", "Attribute.NoClassMapping");
	}
	/**
	 * Set specified behavior to the value
	 * @param key - String representing behavior
	 * @param value - new value for the behavior
	 */
	public void setBehaviour(String key, String value)
	{
		if(genericBehavior == null)
		{
			genericBehavior = new Properties();
		}
		genericBehavior.setProperty(key, value);
	}
	/**
	 * Get mapping from java class to XML.
	 * Basicly it is the revise of the tagToClassMapping
	 * @return - the classToTagMapping
	 */
	public Properties getClasstoTagMapping()
	{
		// Built once and cached. Entries added to tagToClassMapping after the first call do not
		// appear in the reverse mapping.
		if (classToTagMapping == null)
		{
			classToTagMapping = new Properties();
			Iterator it = tagToClassMapping.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
				// Tags mapped to an empty class name get no reverse entry. If two tags map to the
				// same class, whichever is visited last wins, and Properties gives no iteration
				// order.
				if(!entry.getValue().equals(""))
					classToTagMapping.setProperty((String)entry.getValue(), (String)entry.getKey());
			}
		}
		return classToTagMapping;
	}
	/**
	 * Root element tag for the document - only if it is NOT
	 * configured from document
	 */
	private String rootTag;
	/**
	 * Properties that contains mapping from XML element names
	 * to Smgt Class names
	 */
	private Properties tagToClassMapping;
	/**
	 * Java class to tag mapping
	 */
	private Properties classToTagMapping;
	/**
	 * General behaviours specified for the mapping
	 */
	private Properties genericBehavior;

	/**
	 * Default constructor - mappings will be filled in later
	 */
	public SmgtXmlMapping()
	{
		rootTag = "";
		tagToClassMapping = new Properties();
		classToTagMapping = null;
		initialBehaviour();
		// Only the default constructor sets GetRootTag and overrides ContainerSelection; the other
		// constructors keep Attribute.NoClassMapping.
		genericBehavior.setProperty("GetRootTag", "FirstChild");
		genericBehavior.setProperty("ContainerSelection", "Container.NoTextNode");
	}
	/**
	 * Constructor that takes the tagToClassMapping
	 * as a java Properties object
	 * @param root - XML elment name for the document
	 * @param tagToClassMapping
	 */
	public SmgtXmlMapping(String root, Properties tagToClassMapping)
	{
		this.rootTag = root;
		// Stored by reference, so later changes the caller makes to this Properties object are
		// seen by the mapping.
		this.tagToClassMapping = tagToClassMapping;
		initialBehaviour();
	}
	/**
	 * Constructor that takes mapping file name 
	 * @param root - XML elment name for the document
	 * @param mappingFile
	 */
	public SmgtXmlMapping(String root, String mappingFile)
	{
		this.rootTag = root;
		try
		{
			this.tagToClassMapping = 
				RegistryReader.readRegistry(mappingFile);
		}
		catch(IOException e)
		{
			// An unreadable mapping file fails construction with an unchecked exception rather
			// than leaving tagToClassMapping null.
			throw new RuntimeException(new StringBuffer("Unable to read mapping file ")
					.append(mappingFile)
					.append(" due to ")
					.append(e).toString());
		}
		initialBehaviour();
	}
}
