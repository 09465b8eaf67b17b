package net.jalnero.smgt.datalayer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.common.xmljndi.Constants;
import net.jalnero.smgt.common.xmljndi.XmlJavaParsingUtilities;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.ContainerClass;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * This class represents an object defined in SMGT.
 * Essentially class has a collection of Attribute objects and a collection of
 * child Containers, just as the objets defined in SMGT. Additionally containers
 * can have a text node and and XML TAG associated with them
 * @see Attribute
 */
public abstract class BaseSmgtObject implements SmgtObject {
        /**
         * Platform line break, used only to separate entries in toStringBase.
         */
        private static final String line_separator =
            System.getProperty("line.separator");
        
        /**
         * When null, getFullName rebuilds the name from the parent chain on every call; once set,
         * it is returned as is.
         */
        private String strFullName ;
	
	/**
	 * Define the type and name attribute (note these attribute values are
	 * always embedded)
	 */
	protected void setNameType(String strName, String theObjectType) {
	//Object type may be null, in which case should probably be set later
		if (theObjectType != null) {
			// Added through addAttribute(Attribute), so an existing "type" gets this value
			// appended, and the embedded flag is cleared once it holds more than one value.
			AttributeImpl typeAttr =
							new AttributeImpl("type",theObjectType);
			typeAttr.setEmbedded(true);
			addAttribute(typeAttr);
		}
	//Name may be null if it is unimportant for caller
		if (strName != null) {
			AttributeImpl nameAttr = new AttributeImpl("name",strName);
			nameAttr.setEmbedded(true);
			addAttribute(nameAttr);
		}
	}
	
	/**
	* Adds an Attribute object for the given key/value pair.
	* @param name The key ie. name
	* @param value The ie. value
	*/
	public Attribute addAttribute(String name, String value) {
		//Create Attribute object
		AttributeImpl aNewAttribute = new AttributeImpl(name,value);
		
		//Check Special circumstances
		if (name.equals("name") || name.equals("type"))
		{
			// Name and type start embedded; addAttribute(Attribute) clears the flag if the merged
			// attribute ends up with several values.
			aNewAttribute.setEmbedded(true);
		}
		
		// Every attribute built from a key/value pair gets these fixed element tags.
		aNewAttribute.setNameTag("attribute");
		aNewAttribute.setValueTag("value");
		
		// If an attribute of this name already exists, the value is appended to it and that
		// existing instance is returned, not aNewAttribute.
		return addAttribute(aNewAttribute);
	}

	/**
	* Adds an Attribute object for the given key/value pair.
	* @param name The key ie. name
	* @param value The ie. value
	*/
	public Attribute addAttribute(String name, String value, boolean isEmbedded) {
		//Call the addAttribute method with 2 parameters
		Attribute aNewAttribute = addAttribute(name,value);
		//Set the embedded boolean to match the request
		aNewAttribute.setEmbedded(isEmbedded);
		
		// Set after the multi-value check in addAttribute(Attribute), so an explicit true stays
		// even on an attribute that holds several values. It may also change a pre-existing
		// attribute.
		return aNewAttribute;
	}
	
	/**
	* Allows modification of a value in an existing attribute
	* @param strName The name of the attribute
	* @param value The new value
	*/
	public Attribute modifyAttribute(String strName, String value) {
		// Leaves exactly one value. A missing attribute is created through addAttribute, so "name"
		// and "type" become embedded.
		Attribute theAttr = getAttribute(strName);
		if (theAttr != null) {
			theAttr.getValues().clear();
			theAttr.addValue(value);
		}
		else {
			//Attribute not found, there create it
			theAttr = addAttribute(strName, value);
		}
		return theAttr;
	}

       /**
	* Set a full name.  if this field is set, it is returned by a getFullName
	* call, otherwise a full name is generated each time it is called.
	*/
	public void setFullName(String strFullName) {
		this.strFullName = strFullName;
                
	}

	/**
	* Adds an attribute object for the given key/value pair where
	* the values is a list.
	* @param name The key ie. name
	* @param values The ie. value
	*/
	public Attribute addAttribute(String name, List values) {
		//Create Attribute object
		AttributeImpl aNewAttribute = new AttributeImpl();
		// Values are passed as given; addAttribute(Attribute) may append them to an existing
		// attribute instead.
		aNewAttribute.setName(name);
		aNewAttribute.setValues(values);
		
			//Check Special circumstances
		if (name.equals("name") || name.equals("type"))
		{
			aNewAttribute.setEmbedded(true);
		}
		
		aNewAttribute.setNameTag("attribute");
		aNewAttribute.setValueTag("value");

		return addAttribute(aNewAttribute);
	}
	
	/**
	* Allows modification of a value in an existing attribute where
	* the values is a list.
	* @param strName The name of the attribute
	* @param values The new value
	*/
	public Attribute modifyAttribute(String strName, List values) {
		Attribute theAttr = getAttribute(strName);
		if (theAttr != null) {
			// Old values are emptied before the new list is set, so the attribute holds only the
			// given values.
			if (theAttr.getValues() != values) {
				theAttr.getValues().clear();
			}
			theAttr.setValues(values);
		}
		else {
			//Attribute not found, there create it
			theAttr = addAttribute(strName, values);
		}
		return theAttr;
	}

	/**
	* Remove the given attribute from the collection.
	* @param attr The attribute instance.
	*/
	public void removeAttribute(Attribute attr) {
		if (attr!= null) {
			// Removal uses the collection's own equality. A null argument is ignored.
			getAttributesCollection().remove(attr);
		}
	}

	/**
	* Remove an attribute of given name from the collection.
	* @param name The name of attribute.
	*/
	public void removeAttribute(String name) {
		// An unknown name yields null, which the overload above ignores.
		removeAttribute(getAttribute(name));
	}
	
	/**
	* Returns an Attribute instance with the given key.
	* @param key The key of requested attribute object.
	*/
	public Attribute getAttribute(String key) {
		Attribute theCurrentAttribute = null;
		Iterator it = getAttributesCollection().iterator();
		while (it.hasNext()) {
			theCurrentAttribute = (Attribute) it.next();
			// The stored name is the receiver, so a null key never matches. The first attribute
			// with the name wins.
			if (theCurrentAttribute.getName().equals(key)) {
				return theCurrentAttribute;
			}
		}
		return null;
	}
	
	/**
	* Method to be implemented for returning the collection
	* of attributes
	*/
	protected abstract Collection getAttributesCollection();

	/**
	* Method to be implemented for returning the collection
	* of containers
	*/
	protected abstract Collection getContainersCollection();

	/**
	* Gets the list value of attribute having given key.
	* @param key Key of the attribute.
	*/
	public List getAttributeValues(String key) {
		Attribute theCurrentAttribute = null;
		Iterator it = getAttributesCollection().iterator();
		while (it.hasNext()) {
			theCurrentAttribute = (Attribute) it.next();
			if (theCurrentAttribute.getName().equals(key)) {
				return theCurrentAttribute.getValues();
			}
		}
		// Returns null, not an empty list, when no attribute has the key.
		return null;
	}
	
	/**
	* Sets the name value of the Container
	* If the name is set to null, the name attribute is removed
	*/

	public void setName(String strName) {
		if (strName == null) {
			Attribute attr = getAttribute("name");
			if (attr != null) {
				getAttributesCollection().remove(attr);
			}
		}
		else {
			// Goes through modifyAttribute, so any earlier name values are replaced by this single
			// one.
			modifyAttribute("name",strName);
		}
	}

	/**
	* Sets the type value for the Container
	* If theType string is set to null, the type attribute
	* is removed from the list
	*/
	public void setType(String strType) {
		if (strType == null) {
			Attribute attr = getAttribute("type");
			if (attr != null) {
				getAttributesCollection().remove(attr);
			}
		}
		else {
			modifyAttribute("type",strType);
		}
	}
	
	/**
	* Gets the name of the Container
	*/
	public String getName() {
		Attribute attr = getAttribute("name");
		if (attr!= null) {
			// Only the first value counts; it must be a String.
			return (String) attr.getValue(0);
		}
		else {
			return null;
		}
	}

	/**
	* Gets the full name of the Container. If no full name was set, it is
	* built from the parent's full name and the encoded type and name.
	*/
	public String getFullName() {
                
            // Not cached. A root object starts with "/". For example, a parent full name "/a/b"
            // with type "t" and name "n" gives "/a/b/t/n".
            if (strFullName == null)   {
                String parent = parentObject != null ? parentObject.getFullName() : "";
                return new StringBuffer()
                        .append(parent)
                        .append('/')
                        .append(XmlJavaParsingUtilities.encodeSlash(getType()))
                        .append('/')
                        .append(XmlJavaParsingUtilities.encodeSlash(getName()))
                        .toString();
                
                }
                return strFullName;
	}
	
    /**
    * Gets the tag path of the object, built from the parent's path and
    * this object's tag. Returns an empty string if no tag is set.
    */
    public String getPath() {
        // Without a tag the result is "". A parent with an empty path adds no separator: parent
        // path "x" and tag "y" give "x/y", and no parent gives just "y".
        if (getTag() != null) {
            String parentPath = parentObject != null ? parentObject.getPath() : "";
            return !"".equals(parentPath)
                    ? new StringBuffer().append(parentPath).append('/').append(getTag()).toString() : getTag();
        }
        return "";
    }

	/**
	* Gets the type of the Container. If the type attribute is not defined,
	* null is returned.
	*/
	public String getType() {
		Attribute attr = getAttribute("type");
		if (attr != null) {
			return (String) attr.getValue(0);
		}
		else {
			return null;
		}
	}

	/**
	* Add a new Attribute to the structure
	* @param aNewEntry The attribute instance which is to be added
	* @return Returns the attribute instance which may be different
	* in case it already was in the collection and the values were appended.
	*/
	public Attribute addAttribute(Attribute aNewEntry) {
		// Attributes are unique by name: a second add with the same name merges values into the
		// first instance.
		Attribute attr = getAttribute(aNewEntry.getName());
		if (attr == null) {
			addToAttributeCollection(aNewEntry);
			attr = aNewEntry;
		}
		else {
			attr.addValues(aNewEntry.getValues());
		}
		// An embedded attribute carries a single value, so the flag is dropped once merging yields
		// more than one.
		if (attr.isEmbedded() && attr.getValues().size() > 1) {
			attr.setEmbedded(false);
		}
		
		return attr;
	}
	
	/**
	* Method to be implemented for adding an attribute to
	* the attribute collection
	*/
	protected abstract void addToAttributeCollection(Attribute aNewEntry);

	/**
	* Method to be implemented for adding a container to
	* the container collection
	*/
	protected abstract void addToContainerCollection(SmgtObject container);

	/**
	* Adds a Container to this object's collection and makes this object its parent.
	* @param aNewEntry The object that's to be added.
	*/
	public void addContainer(SmgtObject aNewEntry) {
            
                 // Only BaseSmgtObject children get a parent link. Other SmgtObject
                 // implementations are stored without one, so their full name and path do not
                 // chain to this object.
                 if (aNewEntry instanceof BaseSmgtObject) {
                     ((BaseSmgtObject)aNewEntry).parentObject = this;
                 }
		addToContainerCollection(aNewEntry);
	}
	
	/**
	* Remove an Container of given name from the collection.
	* @param strName The name of object. Remove all objects by that name
	* if many are found.
	*/
	public void removeContainer(String strName) {
		SmgtObject theCurrentObj = null;
//Naive implementation only does a once level deep search
		Iterator it = getContainersCollection().iterator();
		while (it.hasNext()) {
			theCurrentObj = (SmgtObject) it.next();
			// strName must not be null. Children with a null name never match. Removal goes
			// through the iterator so the loop keeps working.
			if (strName.equals(theCurrentObj.getName())) {
				it.remove();
			}
		}
	}

	/**
	* Removes specific object from the collection
	* @param anEntry The object requested to be removed
	*/
	public void removeContainer(SmgtObject anEntry) {
		getContainersCollection().remove(anEntry);
	}

	/**
	* String representation of the object
	*/
	public String toString() {
		return toXml();
	}
	
	/**
	* String representation of the object
	*/
	public String toStringBase() {
		StringBuffer theBuffer = new StringBuffer();
		theBuffer.append(new StringBuffer().append("Container Full Name:")
				.append(getFullName())
				.append(line_separator)
				.toString());
		if (getName() != null) {
			theBuffer.append(new StringBuffer().append("Container Name:")
							.append(getName())
							.append(line_separator)
							.toString());
		}
		if (getType() != null) {
			theBuffer.append(new StringBuffer().append("Container Type:")
							.append(getType())
							.append(line_separator)
							.toString());
		}
		if (tag != null) {
			theBuffer.append(new StringBuffer().append("Container Tag:")
							.append(tag)
							.append(line_separator)
							.toString());
		}
		theBuffer.append("Attributes:");
		int i = 0;
		Iterator it = getAttributesCollection().iterator();
		while (it.hasNext())
		{
			theBuffer.append(new StringBuffer().append("Index:")
							.append(i)
							.append(line_separator)
							.toString());
			theBuffer.append(new StringBuffer().append(it.next().toString())
							.append(line_separator)
							.toString());
			i++;
		}
		
		theBuffer.append(new StringBuffer().append("Components:")
							.append(getContainersCollection().size()).toString());
		i = 0;
		for (Iterator it1 = getContainersCollection().iterator(); it1.hasNext();) {
			theBuffer.append(new StringBuffer().append("Index:")
							.append(i)
							.append(line_separator)
							.toString());
			theBuffer.append(new StringBuffer().append(it1.next().toString())
							.append(line_separator)
							.toString());
			i++;
		}
		return theBuffer.toString();
	}
	
 	/**
    * performs basic toXML operation useful for debugging  
    * 
    * @param printSpaces passed on to the XML conversion to control the
    * spacing of the output
    */
     public String toXml(boolean printSpaces) {
        // The XML form comes from the shared DataManipulationServiceImpl instance using the
        // container mapping.
        return DataManipulationServiceImpl.getInstance().getAsXml(this, Constants.CONTAINER_MAPPING, printSpaces);
    }


	/**
	* String representation of the object
	*/
	public String toXml() {
		return toXml(Constants.CONTAINER_MAPPING);
	}

	/**
	* String representation of the object
	*/
	public String toXml(SmgtXmlMapping mapping) {
		return DataManipulationServiceImpl.getInstance().getAsXml(this, mapping);
	}

	public boolean equals(Object obj) {
		// false selects the deep comparison; sequals passes true for the shallow one.
		return equalsDeepOrShallow(obj, false);
	}

	/**
	* shallow equals method
	*/
	public boolean sequals(Object obj) {
		return equalsDeepOrShallow(obj, true);
	}

     public abstract boolean equalsDeepOrShallow(Object obj, boolean shallow);

	/**
	* The containers collection of current object must contain the passed in obj
	*/
	public boolean contains(Object obj) {
		if (obj instanceof SmgtObject) {
			SmgtObject ob = (SmgtObject) obj;
			
			//Handle empty collection case
			if (getContainersCollection().size() == 0) {
				return false;
			}
	        
			SmgtObject localChildContainer =null;
			Iterator it = getContainersCollection().iterator();
			while (it.hasNext()) {
				// Every child must be a BaseSmgtObject, otherwise this cast throws
				// ClassCastException.
				localChildContainer =(BaseSmgtObject) it.next();
				if (localChildContainer.equals(ob)) {
					return true;
				}
			}
        }
        
        return false;

	}

	/**
	* Returns list of classes within the container matching critaeria
	* @param name Name of the classes to be returned, if this parameter
	* is null, all classes of give type are returned, irrespective of their previous name or null
	* name.
	* @param type The type of the classes to be returned. If this parameter
	* is set to null, all classes with the given name are returned irrespective
	* of the type they may have.
	*/
	public List getContainerClasses(String name, String type) {
		List theCurrentClasses = new ArrayList();
		ContainerClass theCurrentClass = null;
		Iterator it = getContainersCollection().iterator();
		while (it.hasNext()) {
			// Every child must be a ContainerClass. With both criteria null, all children are
			// returned.
			theCurrentClass = (ContainerClass) it.next();
			if ((name == null || name.equals(theCurrentClass.getName())) && 
				(type == null || type.equals(theCurrentClass.getType()))) {
				theCurrentClasses.add(theCurrentClass);
			}
		}
		return theCurrentClasses;
	}

	/**
	* Set first value in an Attribute having given key.
	* @param key Name of the Attribute.
	* @param value First value.
	*/
	public void setAttributeValue(String key, String value) {
		modifyAttribute(key, value);
	}

	/**
	* Gets first value of Attribute having given key.
	* @param key Name of the Attribute.
	*/
	public String getAttributeFirstValue(String key) {
		List values = getAttributeValues(key);
		// Returns null both when the attribute is missing and when it has no values.
		if (values != null && values.size() >= 1) {
			return (String) values.get(0);
		}
		return null;
	}
	
	/**
	* Gets the tag for the object
	*/
	public String getTag() {
		return tag;
	}
	
	/**
	* Sets the tag for the object
	*/
	public void setTag(String strTag) {
		this.tag = strTag;
	}
	
	/**
	* Gets the text node for the object
	*/
	public String getText() {
		return text;
	}
	
	/**
	* Sets the text to be used by the object
	*/
	public void setText(String strText) {
		this.text = strText;
	}
	
	/**
	* Get the parent object.
	*/
	public SmgtObject getParentObject() {
		return parentObject;
	}
	
	/**
	* Set the parent object
	*/
	public void setParentObject(SmgtObject parent) {
		parentObject = parent;
	}
	
	/**
	* Keep tag information for the given object type
	*/
	private String tag;
	
	/**
	* Keep text value for the given object type
	*/
        
	private String text;
        
        /** Set when an object is added to a parent. */
	private SmgtObject parentObject;
        
        public Object clone() {
            try { 
                // A field-by-field copy: the clone shares tag, text, parent and any collections
                // held by reference. Returns null when the runtime class is not Cloneable.
                return super.clone();  
            } 
            catch (CloneNotSupportedException e) { 
                return null;
            } 
        }
      
        
        private final void initFields() {
           strFullName = null ;
           tag = null;
	   text = null;
        }
      
       public BaseSmgtObject()  { initFields(); }

}
