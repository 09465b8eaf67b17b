package net.jalnero.smgt.common.xmljndi;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.AttributedClass;

/**
 * Attributes are looked up by name with a linear scan, and the first match wins.
 */
public class AttributedClassImpl implements AttributedClass
{
  private ArrayList theAttributeList;

/**
 * This method returns the theAttributeList class attribute.
 * <BR>JAVA:               <CODE>List AttributedClassImpl.getAttributes()</CODE>
 *
 * @return java.util.List value for the theAttributeList.
 */
public List getAttributes()
{
  return this.theAttributeList;
}

/**
 * This method sets the theAttributeList class attribute to a copy of the given input.
 * <BR>JAVA:               <CODE>void AttributedClassImpl.setAttributes(List)</CODE>
 *
 * @param value        is the list of attributes.
 */
public void setAttributes(List value)
{
  // Stores a copy, so later changes to the caller's list do not show here.
  theAttributeList = new ArrayList(value);
}

/**
 * This method returns a List of all the values for an attribute given its' key.
 * <BR>JAVA:               <CODE>java.util.List AttributedClassImpl.getAttributeValues(String)</CODE>
 *
 * @return java.util.List is the List of the values of the attribute key.
 * @param key  is the key (attribute name) to retrieve.
 */
public List getAttributeValues(String key)
{
  Attribute theCurrentAttribute = null;

  for (int i=0; i<theAttributeList.size(); i++)
  {
    theCurrentAttribute = (Attribute) theAttributeList.get(i);

    if (theCurrentAttribute.getName().equals(key))
    {
      return theCurrentAttribute.getValues();
    }
  }

  // Null means no attribute has that name; an attribute with no values returns an empty list
  // instead.
  return null;
}

/**
 * This method returns the attribute given its' key.
 * <BR>JAVA:               <CODE>Attribute AttributedClassImpl.getAttribute(String)</CODE>
 *
 * @return net.jalnero.smgt.eom.generic.Attribute is the attribute.
 * @param key  is the key (attribute name) to retrieve.
 */
public Attribute getAttribute(String key)
{
  Attribute theCurrentAttribute = null;

  for (int i=0; i<theAttributeList.size(); i++)
  {
    theCurrentAttribute = (Attribute) theAttributeList.get(i);

    if (theCurrentAttribute.getName().equals(key))
    {
      return theCurrentAttribute;
    }
  }

  return null;
}

/**
 * Returns null when the attribute is missing or has no values. The first value must be a String or
 * the cast throws.
 */
public String getAttributeFirstValue(String key)
{
  List values = getAttributeValues(key);
  if (values == null || values.size() < 1)
    return null;
  else
    return (String)values.get(0);
}

private final void initFields()
{
  theAttributeList = null;
}

  public AttributedClassImpl()
  {
    initFields();
    theAttributeList = new ArrayList();
  }
}
