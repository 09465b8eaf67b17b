package net.jalnero.smgt.common.xmljndi;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.ContainerClass;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * Node of a container tree that holds child containers and attributes, in insertion order.
 */
public class ContainerClassImpl implements ContainerClass, JavaToXmlBaseBinding
{
  /**
   * Used only by toString; toXml always writes "\n".
   */
  private static final String line_separator = System.getProperty("line.separator");

  /**
   * The strFullName class attribute represents the full name of the current container class:
   * the parent name and the simple name separated by '/'.
   */
  private String strFullName;

  /**
   * The strName class attribute represents the simple name of the current container class.
   * The full name is the strFullName class attribute.
   */
  private String strName;

  /**
   * The theContainerType class attribute represents the type of the current container class.
   */
  private String theContainerType;

  private String tag;

    private String text;

  /**
   * This list keeps track of the direct subContainers for the current container.
   */
  private ArrayList theContainerList;

  /**
   * This list keeps track of the attributes for the current container.
   */
  private ArrayList theAttributeList;

	/**
	 * This method adds a new attribute to the current list of attributes (theAttributeList)
	 * for the current container.
	 * <BR>JAVA:               <CODE>void ContainerClassImpl.addAttribute(String, String)</CODE>
	 *
	 */
	  public void addAttribute(String strName, String value)
	  {
			// A null value gives an attribute with no values.
			AttributeImpl aNewAttribute = new AttributeImpl(strName, value);
		
			addAttribute(aNewAttribute);
      	  }

  /**
   * Each element becomes its own single-valued attribute with the same name, stored by its
   * toString. An empty list adds nothing.
   */
  public void addAttribute(String strName, List values)
  {
    AttributeImpl aNewAttribute = null;
    for (int i = 0; i < values.size(); i++)
    {
      aNewAttribute = new AttributeImpl(strName, values.get(i).toString());
      addAttribute(aNewAttribute);
    }
  }

  /**
	 * This method adds a new container the current list of containers (theContainerList)
	 * for the current container.
	 * <BR>JAVA:               <CODE>void ContainerClassImpl.addContainer(SmgtObject)</CODE>
	 *
	 */
	public void addContainer(SmgtObject aNewEntry)
	{
          this.theContainerList.add(aNewEntry);
    	}

public Attribute getAttribute(String key)
{
  return null;
}

public List getAttributes()
{
  return null;
}

public List getAttributeValues(String key)
{
  return null;
}

public void setAttributes(List value)
{ }

public void setName(String strName)
{
  this.strName = strName;
}

/**
 * Does not change strName, so the two names can disagree.
 */
public void setFullName(String strFullName)
{
  this.strFullName = strFullName;
  
}

public void setType(String strType)
{
  theContainerType = strType;
}

	public String getName()
	{
		return strName;
	}

	public String getFullName()
	{
		return strFullName;
	}

	public String getType()
	{
		return theContainerType;
	}

	/**
	 * Returns the live list, so changes made through it appear in toXml.
	 */
	public List getAttributeList()
	{
	  	return theAttributeList;
  }

  public List getContainerClasses()
	{
		return this.theContainerList;
	}

	public List getContainerClasses(String name, String type)
	{
	  return null;
	}

  /**
   * This method adds a new attribute to the current list of attributes (theAttributeList)
   * for the current container.
   * <BR>JAVA:               <CODE>void ContainerClassImpl.addAttribute(AttributeImpl)</CODE>
   *
   */
  public void addAttribute(AttributeImpl aNewEntry)
  {
    this.theAttributeList.add(aNewEntry);
  }

  public void setContainerClasses(List values)
  {
    this.theContainerList = new ArrayList(values);
  }


  public void addContainer(ContainerClassImpl aNewEntry)
	{
     this.theContainerList.add(aNewEntry);
   }

	/**
	 * The function outputs the ContainerClassImpl object in its string representation.
	 * <BR>JAVA:               <CODE>String ContainerClassImpl.toString()</CODE>
     *
     * @return String        is the string representation of the container.
	 */
    public String toString()
	{
            StringBuffer theBuffer = new StringBuffer();

            theBuffer.append(new StringBuffer("Container Name:").append(this.strName).append(line_separator).toString());
            theBuffer.append(new StringBuffer("Container Type:").append(this.theContainerType).append(line_separator).toString());

            theBuffer.append(new StringBuffer("Attributes:").toString());
            for (int i=0; i<theAttributeList.size(); i++)
            {
                theBuffer.append(new StringBuffer("Index:").append(i).append(line_separator).toString());
                theBuffer.append(new StringBuffer().append(theAttributeList.get(i).toString()).append(line_separator).toString());
            }

            theBuffer.append(new StringBuffer("Components:").append(this.theContainerList.size()).toString());
            for (int i=0; i<theContainerList.size(); i++)
            {
                theBuffer.append(new StringBuffer("Index:").append(i).append(line_separator).toString());
                theBuffer.append(new StringBuffer().append(theContainerList.get(i).toString()).append(line_separator).toString());
            }

            return theBuffer.toString();
	}

	/**
	 * The function outputs the ContainerClassImpl object in the XML format.
	 * <BR>JAVA:               <CODE>String ContainerClassImpl.toXml()</CODE>
     *
     * @return String    xml String format.
	 */
    public String toXml()
	{
            return toXml("");
	}

        /**
         * This function is identical to the {#toXml()} function with the
         * additional property of appending the "strIdentation" value to the string representation
         * of the container
         * .
         * <BR>JAVA:               <CODE>String ContainerClassImpl.toXml(String)</CODE>
         *
         * @param strIdentation value to append for the string representation
         * @return String    xml String format.
         */
    public String toXml(String strIdentation)
	{
            StringBuffer theLocalBuffer = new StringBuffer();

            // The opening tag carries type and name as single-quoted attributes: type "t", name
            // "n" and no indentation give "<container-class type='t' name='n'>".
            theLocalBuffer.append(new StringBuffer().append(strIdentation.toString()).append("<container-class type='").append(XmlJavaParsingUtilities.xmlEncode(theContainerType)).append("' name='").append(XmlJavaParsingUtilities.xmlEncode(strName)).append("'>\n").toString());

	    // Children are written before attributes. Each child is cast to ContainerClassImpl or
	    // SmgtObjectImpl and written without this element's indentation.
	    for (int i=0; i<theContainerList.size();i++)
	    {
	    	Object child = theContainerList.get(i);
	    	if (child instanceof ContainerClassImpl)
	    	{
	    		theLocalBuffer.append(((ContainerClassImpl) child).toXml());
	    	}
	    	else
	    	{
	    		theLocalBuffer.append(((SmgtObjectImpl) child).toXml());
	    	}
	    }
            for (int i=0; i<theAttributeList.size(); i++)
            {
                // Attributes are indented one space more than this element.
                theLocalBuffer.append(((AttributeImpl) theAttributeList.get(i)).toXml(new StringBuffer().append(strIdentation).append(' ').toString()));
            }

            theLocalBuffer.append(new StringBuffer().append(strIdentation).append("</container-class>\n").toString());

            return theLocalBuffer.toString();
	}

		/**
		 * <BR>JAVA:               <CODE>String ContainerClassImpl.getTag()</CODE>
		 *
		 * @return String
		 */
		public String getTag()
		{
		  return tag;
		}
		/**
		 * <BR>JAVA:               <CODE>void ContainerClassImpl.setTag(String)</CODE>
		 *
		 * @param strTag String
		 */
	  public void setTag(String strTag)
		{
		  tag = strTag;
		}

		/**
		 * <BR>JAVA:               <CODE>String ContainerClassImpl.getText()</CODE>
		 *
		 * @return String
		 */
		public String getText()
		{
			return text;
		}
		/**
		 * <BR>JAVA:               <CODE>void ContainerClassImpl.setText(String)</CODE>
		 *
		 * @param strText String
		 */
			public void setText(String strText)
		{
		  text = strText;
		}

  private final void initFields()
  {
		this.strFullName = null;

    this.strName = null;

    this.theContainerType = null;

		this.tag = null;

    this.text = null;

    this.theContainerList = null;

    this.theAttributeList = null;
  }


  public ContainerClassImpl(String strParentName, String strName, String theContainerType)
  {
      initFields();

			// Full name is the parent name, "/", then the name: "root" and "a" give "root/a", and
			// a null parent gives "null/a".
			this.strFullName = new StringBuffer().append(strParentName).append('/').append(strName).toString();
      this.strName = strName;
      this.theContainerType = theContainerType;
      theContainerList = new ArrayList();
      theAttributeList = new ArrayList();
  }
}
