/*
 * Turns properties text into a configuration tree and back. toSmgtObject parses the text through
 * SmgtObjectConverter, renames the root to "configuration", folds each property container into an
 * attribute of its parent, then resets tags and types across the tree. promoteLeaf has to run
 * before updateTags, because it selects leaves by the "property" type that updateTags clears.
 */
package net.jalnero.smgt.datalayer.mapping.impl.jproperty;

import java.util.Iterator;
import java.util.ListIterator;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.ContainerClass;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * Converts between property strings and SmgtObject configuration trees.
 * Property leaves are promoted to attributes of their parent container.
 */
public class ConfigAdapter 
{
	public static ConfigAdapter eInstance = new ConfigAdapter();
	
	public String toProperties(SmgtObject obj)
	{
		return PropertyConverter.toProperties(obj);
	}

	public SmgtObject toSmgtObject(String data)
	{
		SmgtObject aSo = SmgtObjectConverter.toSmgtObject(data);
		aSo.setName("configuration");
		promoteLeaf(aSo);
		updateTags(aSo);
		return aSo;
	}
	public void promoteLeaf(SmgtObject obj)
	{
		promoteLeaf(obj, null, null, "property");
	}

	protected void promoteLeaf(SmgtObject obj, 
			SmgtObject parent, 
			ListIterator parentIter,
			String typeConstraint){
		if(obj.getType().equals(typeConstraint)){
			// The value is the first entry of the attribute named after the type, which the parser
			// fills with the text after "="; the "enabled" flag and the property's own children
			// are not carried over.
			String value = (String)obj.getAttributeValues(typeConstraint).get(0);
			parent.addAttribute(obj.getName(), value);
			// Removing through the parent's live iterator lets the parent's loop go on without
			// skipping an element.
			parentIter.remove();
		}
		else{
			ListIterator iter = obj.getContainerClasses().listIterator();
			while(iter.hasNext()){
				SmgtObject element = (SmgtObject)iter.next();
				promoteLeaf(element, obj, iter, typeConstraint);
			}
		}
	}
	
	public void updateTags(SmgtObject obj){
		updateContainerClassTagsAndType(obj);
		Iterator iter = obj.getAttributes().iterator();
		while(iter.hasNext()){
			Attribute ae = (Attribute)iter.next();
			updateAttributeTags(ae);
		}
		iter = obj.getContainerClasses().iterator();
		while(iter.hasNext()){
			SmgtObject element = (SmgtObject)iter.next();
			updateTags(element);
		}
	}
	protected void updateContainerClassTagsAndType(ContainerClass obj){
		obj.setTag(obj.getName());
		obj.setType(null);
	}
	/**
	 * Attributes must be AttributeImpl instances or the cast fails.
	 */
	protected void updateAttributeTags(Attribute attr){
		AttributeImpl elementImpl = (AttributeImpl) attr;
		elementImpl.setEmbedded(false);
		elementImpl.setValueTag(null);
		elementImpl.setNameTag(null);
	}
}
