/*
 * Writes a tree of group, property and comment containers as properties-file text. Groups under
 * the root are written first, then top-level properties, each by generateProperyString walking
 * down to leaf properties, which getAttrStr renders as name=value lines. Names come from
 * getPropName, which joins the entry ids of the full name after "/file/Root" with dots. Comment
 * containers are placed last, each inserted at the start of the line carrying its key, whether
 * written enabled or behind a "#", or appended at the end when no such line exists.
 */
package net.jalnero.smgt.datalayer.mapping.impl.jproperty;

import java.util.List;

import net.jalnero.smgt.common.dn.DN;
import net.jalnero.smgt.common.dn.DNEntry;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.ObjectNameFactory;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * This class defines the interfaces for converting an EOM object to property string
 * 
 *
 */
public class PropertyConverter
{
	private static ObjectNameFactory objNameFactory = ObjectNameFactory.eINSTANCE;
	private static final String PROP_PREFIX="/file/Root";
	private static final String LINE_BREAKER="&#xA;";
	private static final String SPACE=" ";
	/**
	 * @param rootObject
	 * @return String
	 */
	public static String toProperties(SmgtObject rootObject)
	{
		StringBuffer propStringBuffer = new StringBuffer();
		List groupContainers = rootObject.getContainerClasses(null, "group");
		for (int i=0; i<groupContainers.size(); i++)
		{
			SmgtObject groupContainer = (SmgtObject)groupContainers.get(i);
			propStringBuffer.append(generateProperyString( groupContainer));
		}
		List propContainers = rootObject.getContainerClasses(null, "property");
		for (int i=0; i<propContainers.size(); i++)
		{
			SmgtObject propContainer = (SmgtObject)propContainers.get(i);
			propStringBuffer.append(generateProperyString(propContainer));
		}
		List commentContaniers = rootObject.getContainerClasses(null, "comment");
		for (int i=0; i<commentContaniers.size(); i++)
		{
			SmgtObject commentContainer = (SmgtObject)commentContaniers.get(i);
			String commentFullName = commentContainer.getFullName();
			String commentName = getPropName(commentFullName);
			String comment = (String)commentContainer.getAttribute("comment").getValue(0);

			// The disabled form "#name=" is tried first, then "name="; the comment is inserted as
			// is, so it needs its own trailing newline to keep the property on a separate line.
			int idx= indexOfLine(propStringBuffer, new StringBuffer("#").append(commentName).toString());
			if (idx < 0)
				idx= indexOfLine(propStringBuffer, commentName);
			if (idx <0)
			{//append comment at the end of property file
				propStringBuffer.append(new StringBuffer("\n").append(comment).toString());
			}
			else
			{//put comment above the property
				propStringBuffer.insert(idx, comment);
			}
		}
		
		return propStringBuffer.toString();
	}
	
	private static int indexOfLine(StringBuffer buf, String key)
	{
		String target = new StringBuffer(key).append("=").toString();
		if (buf.toString().startsWith(target))
			return 0;
		// Matches only at a line start: for buffer "a=1\nb=2\n" and key "b", "\nb=" is found at 3
		// and 4 is returned, the first character of that line; -1 means no line starts with key=.
		int idx = buf.indexOf(new StringBuffer("\n").append(target).toString());
		return idx < 0 ? -1 : idx + 1;
	}
	
	private static final String generateProperyString( SmgtObject anObject)
	{
		StringBuffer resultBuffer = new StringBuffer();
		String type = anObject.getType();
	
		// Inside a group, direct properties are written before subgroups, and a property that
		// holds nested properties is replaced by them and writes no line of its own; objects of
		// any other type yield an empty string.
		if (type.equalsIgnoreCase("group"))
		{
			List propObjects= anObject.getContainerClasses(null, "property");
			for (int i=0; i<propObjects.size(); i++)
			{
				SmgtObject propObject= (SmgtObject)propObjects.get(i);
				
				List childProps= propObject.getContainerClasses(null, "property");
				if (childProps.size() == 0)
					resultBuffer.append(getAttrStr(propObject));
				else{
					for (int j=0; j<childProps.size(); j++)
					{
						SmgtObject childProp= (SmgtObject)childProps.get(j);
						resultBuffer.append(generateProperyString(childProp));
					}
				}	
			}
			List groupObjects = anObject.getContainerClasses(null, "group");
			for (int i=0; i<groupObjects.size(); i++)
			{
				SmgtObject groupObject = (SmgtObject)groupObjects.get(i);
				resultBuffer.append(generateProperyString(groupObject));
			}
		}
		else if (type.equalsIgnoreCase("property"))
		{
			List childProps= anObject.getContainerClasses(null, "property");
			if (childProps.size() == 0)
				resultBuffer.append(getAttrStr(anObject));
			else{
				for (int i=0; i<childProps.size(); i++)
				{
					SmgtObject childProp= (SmgtObject)childProps.get(i);
					resultBuffer.append(generateProperyString(childProp));
				}
			}	
		}
		return resultBuffer.toString();
	}
	
	/**
	 * deduct the property name from the full name of one SmgtObject 
	 * @param fullName
	 * @return
	 */
	public static String getPropName(String fullName)
	{
		String propName = "";
		// Only the text after the prefix is parsed as a name; the instance ids of its entries are
		// joined with dots, so entries with ids db and url give db.url.
		int idx = fullName.indexOf(PROP_PREFIX);
		fullName = fullName.substring(idx+PROP_PREFIX.length());

		DN dn= null;
		try {
			dn= (DN)objNameFactory.createName(fullName);
		} catch (DataLayerException e) {
			e.printStackTrace();
		}
		int number = dn.getDNEntryCount();
		for (int i=0; i<number; i++)
		{
			DNEntry dnEnt=null;
			dnEnt= dn.getDNEntry(i);
			propName = new StringBuffer().append(propName).append(dnEnt.getEntryInstanceId()).toString();
			if (i< number-1)
				propName = new StringBuffer().append(propName).append('.').toString();
		}
		return propName;
	}

	/**
	 * @param propObject
	 * @return
	 */
	private static final String getAttrStr(SmgtObject propObject)
	{
		StringBuffer resultBuffer= new StringBuffer();
		String propFullName= propObject.getFullName();
		String propName= getPropName(propFullName);
		String enabled= null;
		String propValue= null;
		
		Attribute attr= propObject.getAttribute("enabled");
		if (attr != null && attr.getValues().size() >0)
			enabled= (String)attr.getValue(0);
		
		attr= propObject.getAttribute("property");
		if (attr != null && attr.getValues().size() >0)
			propValue= (String)attr.getValue(0);
		
		// A missing or empty enabled attribute counts as enabled; only "false", in any case,
		// comments the line out.
		if (enabled == null)
			enabled= "true";
		if (enabled.equalsIgnoreCase("false"))
		{
			resultBuffer.append("#");
		}
		resultBuffer.append(propName).append("=");
		// With no property value only "name=" is written, with no line end.
		if (propValue != null)
		{
		/* split the value at line breakers into continuation lines */
			if (propValue.trim().indexOf("&#xA;")>0)
			{
				// A value with an inner breaker gets a leading blank segment so it starts on a
				// continuation line. For example, "a&#xA;b" becomes [" ", "a", "b"], giving "name=
				// \", "a\", "b". A breaker at position 0 gets no prefix.
				propValue = new StringBuffer(" &#xA;").append(propValue).toString();
			}
			String[] propValues = propValue.split("&#xA;");
			for (int i=0; i<propValues.length; i++)
			{
				// Continuation lines of a disabled property each get their own "#", which
				// SmgtObjectConverter strips again when joining them.
				if (i >0 && enabled.equalsIgnoreCase("false"))
					resultBuffer.append("#");
				resultBuffer.append(propValues[i]);
				// Every segment but the last ends with a backslash to mark a continuation; split
				// drops trailing empty segments, so a value ending in the breaker gains no blank
				// last line.
				if (i< propValues.length -1)
					resultBuffer.append("\\");
				resultBuffer.append("\n");
			}
		}
		return resultBuffer.toString();
	}
}
