package net.jalnero.smgt.datalayer.impl;

import java.util.List;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.datalayer.DataLayerFilter;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.util.Attribute;
import net.jalnero.smgt.lib.util.AttributeSet;
import net.jalnero.smgt.lib.util.BasicAttribute;
import net.jalnero.smgt.lib.util.Filter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;
import net.jalnero.smgt.lib.util.MultiValueAttribute;

/**
 *
 * A SMGT Object based filter. 
 * It uses the filter lexer and parser to parse attributes and filter an object.
 * 
 */
public class SmgtObjectBasedFilterImpl implements DataLayerFilter {
	
	//----- Data Objects followed by Constructor and methods
	
	/**
	 * The filter string
	 */
	private String strFilterString;
	
	private Filter myLocalFilter;
	
    /**
     * Return a String representation for a filter
     * 
     */
	public String getFilterString() {
		return strFilterString;
	}
	
    /**
     * Evaluate if an Object passes throught the filter
     * @param theObject    The object to used to evaluate the filter
     * @return boolean		true if the object satisfies the filter, false otherwise
     */
    public boolean evaluateFilter(Object theObject){
    	// Anything that is not an SmgtObject never passes the filter.
    	if (theObject instanceof SmgtObject){
    		SmgtObject theSmgtObject = (SmgtObject) theObject;
    		String strContainerTag = theSmgtObject.getTag();
    		List theAttributeList = theSmgtObject.getAttributes();
    		AttributeSet theAttrSet = new AttributeSet();
        	AttributeImpl theCurrentAttribute =null;
        	Attribute theBasicAttribute = null;
    		for (int i=0; i< theAttributeList.size();i++){
    			// Every attribute must be an AttributeImpl and a single value must be a String, or
    			// a ClassCastException is thrown.
    			theCurrentAttribute = (AttributeImpl) theAttributeList.get(i);
    			// More than one value becomes a multi-value attribute and exactly one a basic
    			// attribute.
    			if(theCurrentAttribute.getValues().size() > 1){
    				theBasicAttribute = new MultiValueAttribute(theCurrentAttribute.getValues());
    			} else if(theCurrentAttribute.getValues().size() == 1){
    				theBasicAttribute = new BasicAttribute((String)theCurrentAttribute.getValues().get(0));
    			} else {
    				// Attributes with no values are left out, so the filter sees them as absent.
    				continue ;
    			}
    			theAttrSet.addAttribute(theCurrentAttribute.getName(),theBasicAttribute);
    		}
    		if (theSmgtObject.getTag() != null){
    			// The tag is offered to the filter under the name "tag", added after the object's
    			// own attributes.
    			theAttrSet.addAttribute("tag",new BasicAttribute(strContainerTag));
    		}
    		return(myLocalFilter.eval(theAttrSet));
    	}else{
    		return(false);
    	}
    }
    
    /**
     * String representation of the SmgtObjectBasedFilterImpl Object
     * 
     */
    public String toString(){
    	StringBuffer result = new StringBuffer();
    	result.append("strFilterString = "+strFilterString);
    	result.append("\nmyLocalFilter = "+myLocalFilter);
    	return (result.toString());
    }
    
    /**
     * Constructor for a FilterImpl Object.
     * 
     * @param strTheFilterString    String The string for the filter
     * @throws FilterSyntaxError Syntax error in the filter
     */
    public SmgtObjectBasedFilterImpl(String strTheFilterString) throws FilterSyntaxError{
        
    	initDefaults();
    	this.strFilterString = strTheFilterString;
    	// The expression is parsed here, so a syntax error fails the constructor and no filter
    	// object is made.
    	this.myLocalFilter = new Filter(strTheFilterString);
    }
    
    /**
     * Initialize the default properties for this class
     */
    private void initDefaults(){
    	this.strFilterString = null;
    	this.myLocalFilter = null;
    }
}
