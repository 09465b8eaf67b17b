package net.jalnero.smgt.common.xmljndi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.eom.generic.Attribute;

/**
 * Named attribute with an ordered list of values. It renders as XML either as one element per
 * value or as one element that wraps nested value elements.
 */
public class AttributeImpl implements Attribute, JavaToXmlBaseBinding
{


    private String strName;

    /**
     * Never null after construction. setValues and clone copy the list, but normalize gives each
     * piece an immutable one-element list.
     */
    private List theValues;

    private boolean embedded;

    private String nameTag;

    private String valueTag;

    /**
     * This method returns the strName class attribute.
     * <BR>JAVA:               <CODE>String AttributeImpl.getName()</CODE>
     *
     * @return String value for the strName.
     */
    public String getName()
    {
        return strName;
    }

    /**
     * This method sets the strName class attribute to given input.
     * <BR>JAVA:               <CODE>void AttributeImpl.setName(String)</CODE>
     *
     * @param strName       is the new name of the attribute.
     */
    public void setName(String strName)
    {
        this.strName = strName;




    }

    /**
     * This method returns the theValues class attribute.
     * <BR>JAVA:               <CODE>List AttributeImpl.getValues()</CODE>
     *
     * @return List of the values.
     */

    public List getValues()
    {
        return theValues;
    }

    /**
     * Adds each of the given values that is not already present.
     * <BR>JAVA:               <CODE>void AttributeImpl.addValues(List)</CODE>
     *
     * @param   values       are the values to add.
     */
    public void addValues(List values)
    {
        Object currentValue = null;

        // Values are matched with contains, that is by equals, and the check includes values added
        // earlier in this loop, so duplicates inside the argument are added once.
        for (int i=0; i<values.size(); i++)
        {
            currentValue = values.get(i);

            if (!theValues.contains(currentValue))
            {
                theValues.add(currentValue);
            }
        }
    }

    /**
     * Adds the given value unless it is null.
     * <BR>JAVA:               <CODE>void AttributeImpl.addValue(Object)</CODE>
     *
     * @param   aValue       is the value to add.
     */
    public void addValue(Object aValue)
    {
       

       

        // Unlike addValues, this does not check for duplicates, so the same value can be added
        // twice.
        if (aValue!= null)
          theValues.add(aValue);
    }

    /**
     * Replaces the values with a copy of the given list.
     * <BR>JAVA:               <CODE>void AttributeImpl.setValues(List)</CODE>
     *
     * @param   values       are the new values.
     */
    public void setValues(List values)
    {
       theValues = new ArrayList(values);
    }


    /**
     * Returns true if this AttributeImpl is the same as the object argument.
     * <BR>JAVA:               <CODE>boolean AttributeImpl.equals(Object)</CODE>
     *
     * @return boolean    is the result of the function.
     * @param   obj       is a AttributeImpl object.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof AttributeImpl)
        {
            AttributeImpl theObject = (AttributeImpl) obj;

            // Attributes are equal when both the name and the values match. List equality depends
            // on order, so the same values in another order are not equal.
            if(!theObject.getName().equals(strName))
            {
                return false;
            }


            if(theObject.getValues().equals(theValues))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the hash code of this attribute.
     * <BR>JAVA:               <CODE>int AttributeImpl.hashCode()</CODE>
     *
     * @return int           is the hash code of the attribute.
     */
    public int hashCode()
    {
        // Uses the same fields as equals. With no values the list hash is 1, so the result is just
        // the name's hash; if either hash is 0 the result is 0.
        return (strName.hashCode()) * (theValues.hashCode());
    }

    /**
     * This function is used to display the attribute object information in a diagnostic format.
     * <BR>JAVA:               <CODE>String AttributeImpl.toStringDiag()</CODE>
     *
     * @return String        represents the diagnostic information of the attribute.
     */
    public String toStringDiag()
    {
        StringBuffer theBuffer = new StringBuffer();

        theBuffer.append(new StringBuffer("Attribute Name:").append(this.strName).append('\n').toString());

        theBuffer.append(new StringBuffer("Values:").toString());
        for (int i=0; i<theValues.size(); i++)
        {
            theBuffer.append(new StringBuffer("Index:").append(i).append('\n').toString());
            theBuffer.append(new StringBuffer().append(theValues.get(i).toString()).append('\n').toString());
        }
        return theBuffer.toString();
    }

    /**
     * The function outputs the AttributeImpl object in its string representation.
     * <BR>JAVA:               <CODE>String AttributeImpl.toString()</CODE>
     *
     * @return String        is the string representation of the attribute.
     */
    public String toString()
    {
        return toXml("");
    }

    /**
     * This fuction outputs the AttributeImpl object in the XML format.
     * <BR>JAVA:               <CODE>String AttributeImpl.toXml()</CODE>
     *
     * @return String    this object into xml String format.
     */
    public String toXml()
    {
        return toXml("");
    }

    /**
     * Returns the element name that was opened, so the caller can close it with the same name.
     * With a nameTag, strName goes into an encoded name attribute; otherwise strName itself is the
     * element name.
     */
    private final String appendNameTag(StringBuffer theLocalBuffer, String strIdentation)
    {
        String tag = null;

        theLocalBuffer.append(strIdentation).append("<");
        if (this.nameTag != null)
        {
            tag = this.nameTag;
            theLocalBuffer.append(this.nameTag);

            if (this.strName != null && !"".equals(this.strName))
            {
                theLocalBuffer.append(" name='").append(XmlJavaParsingUtilities.xmlEncode(this.strName)).append("'");
            }
        }
        else
        {
            tag = this.strName;
            theLocalBuffer.append(this.strName);
        }
        theLocalBuffer.append(">");

        return tag;
    }

    /**
     * This function is identical to the {#toXml()} function with the
     * additional property of appending the "strIdentation" value to the string representation
     * of the attribute
     * .
     * <BR>JAVA:               <CODE>String AttributeImpl.toXml(String)</CODE>
     *
     * @param strIdentation value to append for the string representation
     * @return String    xml String format.
     */
    public String toXml(String strIdentation)
    {
        StringBuffer theLocalBuffer = new StringBuffer();

        String tag = null;

        // Without a valueTag, each value gets its own element that repeats the name: name "a" with
        // values x and y gives "<a>x</a>\n<a>y</a>\n". Otherwise, or when there are no values, one
        // element wraps the values.
        if (this.valueTag == null && this.theValues.size() != 0)
        {
            for (int i=0; i<theValues.size(); i++)
            {
                tag = appendNameTag(theLocalBuffer, strIdentation);

                theLocalBuffer.append(XmlJavaParsingUtilities.xmlEncode(theValues.get(i).toString()));
                theLocalBuffer.append("</")
                              .append(tag).append(">")
                              .append("\n");
            }
        }
        else
        {
            // With no values this writes an open tag and a close tag with only a newline between
            // them.
            tag = appendNameTag(theLocalBuffer, strIdentation);

            theLocalBuffer.append("\n");
            for (int i=0; i<theValues.size(); i++)
            {
                // Each value element is indented three spaces beyond the wrapping element.
                theLocalBuffer.append(strIdentation).append("   ").append("<")
                              .append(this.valueTag).append(">");

                // A null value is written as an empty value element.
                if (theValues.get(i)!= null)
                {
                    theLocalBuffer.append(XmlJavaParsingUtilities.xmlEncode(theValues.get(i).toString()));
                }
                theLocalBuffer.append("</")
                          .append(this.valueTag).append(">")
                          .append("\n");

            }

            theLocalBuffer.append(strIdentation);
            theLocalBuffer.append("</")
                          .append(tag).append(">")
                          .append("\n");
        }

        return theLocalBuffer.toString();
    }

    /**
     * Returns the value under the given <CODE>idx</CODE>, or null if the
     * index is past the end of the values.
     * <p>
     * JAVA:               <CODE>Object getValue(int idx)</CODE>
     * <p>
     *
     * @param   idx         is the index of the value.
     * @return  Object      is the returned value of the Object
     */
    public Object getValue(int idx)
    {
        // An index at or past the end returns null instead of throwing.
        if (idx >= getValues().size())
        {
            return null;
        }
        return getValues().get(idx);
    }

    /**
     * Inserts the given <CODE>value</CODE> at
     * <CODE>idx</CODE>
     * <p>
     * JAVA:               <CODE>void setValue(int idx, Object value)</CODE>
     * <p>
     *
     * @param   idx         is the index to insert at.
     * @param   value       is an <CODE>Object</CODE> parameter of method.
     *
     */
    public void setValue(int idx, Object value)
    {
        // This inserts and shifts later values right; it does not replace. An idx equal to the
        // size appends.
        getValues().add(idx, value);
    }

   

    /**
     * <BR>JAVA:               <CODE>boolean AttributeImpl.isEmbedded()</CODE>
     *
     * @return boolean
     */
    public boolean isEmbedded()
    {
      return this.embedded;
    }

    /**
     * <BR>JAVA:               <CODE>String AttributeImpl.getNameTag()</CODE>
     *
     * @return String
     */
    public String getNameTag()
    {
      return this.nameTag;
    }

    /**
     * <BR>JAVA:               <CODE>String AttributeImpl.getValueTag()</CODE>
     *
     * @return String
     */
    public String getValueTag()
    {
      return this.valueTag;
    }

    /**
     * <BR>JAVA:               <CODE>void AttributeImpl.setEmbedded(boolean)</CODE>
     *
     * @param value  boolean

     */
    public void setEmbedded(boolean value)
    {
      this.embedded = value;
    }

    /**
     * <BR>JAVA:               <CODE>void AttributeImpl.setNameTag(String)</CODE>
     *
     * @param nameTag String
     */
    public void setNameTag(String nameTag)
    {
      this.nameTag = nameTag;
    }

    /**
     * <BR>JAVA:               <CODE>void AttributeImpl.setValueTag(String)</CODE>
     *
     * @param valueTag  String
     */
    public void setValueTag(String valueTag)
    {
      this.valueTag = valueTag;
    }

    public Object clone()
    {
        try
        {
            AttributeImpl newObj = (AttributeImpl) super.clone();
            // super.clone copies the fields shallowly. A new list keeps adds on the clone from
            // reaching this object, but the value objects are shared.
            newObj.theValues = new ArrayList(theValues);
            return newObj;
        }
        catch(CloneNotSupportedException e)
        {
            return null;
        }
    }

    /**
     * Normalizes this attribute impl.  So long as the values are not single, we break this
     * attribute up into a series of single valued attributes.
     */
    public List normalize()
    {
        // With zero or one value this object itself is returned in an immutable list, not a copy.
        if(theValues.size() <= 1)
        {
            return Collections.singletonList((Object)this);
        }

        List attrs = new ArrayList(theValues.size());
        try
        {
            Iterator it = theValues.iterator();
            AttributeImpl newObj;
            while(it.hasNext())
            {
                newObj = (AttributeImpl)super.clone();
                // Each piece shares every field except the values. Its one-element list is
                // immutable, so adding values to a piece throws UnsupportedOperationException.
                newObj.theValues = Collections.singletonList(it.next());
                attrs.add(newObj);
            }
        }
        catch(CloneNotSupportedException e){}
        // If cloning is refused, this returns the pieces made so far.
        return attrs;
    }

    private final void initFields()
    {
        this.strName = null;

        this.theValues = null;

        this.embedded = false;

        this.nameTag = null;

        this.valueTag = null;
    }

    public AttributeImpl()
    {
        initFields();

        this.strName = "";

        this.theValues = new ArrayList();

    }

    public AttributeImpl(String strName, Object aValue)
    {
        initFields();

        this.strName = strName;

        this.theValues = new ArrayList();
        // A null value gives an attribute with an empty value list.
        if (aValue != null)
        {
          this.theValues.add(aValue);
        }

    }
}
