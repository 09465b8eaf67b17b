package net.jalnero.smgt.lib.util;

import java.util.ArrayList;
import java.util.List;

public class MultiValueAttribute implements Attribute {

	public void addValue(Object o) {
      theValues.add(o);
    }


    public boolean equals(Attribute attr) {
      if (attr instanceof MultiValueAttribute) {
        return theValues.containsAll(((MultiValueAttribute)attr).theValues);
      }
      return theValues.contains(attr.stringForm());
    }


    public String stringForm() {
      return theValues.toString();
    }

    public String toString() {
    	return stringForm();
    }

    
	private final void init() {
		this.theValues = null;
	}
 

	/**
	 * Constructor for the Attribute. Initializes member variable theValues.
	 */
	public MultiValueAttribute() {
		super();
		init();
        this.theValues = new ArrayList();
	  }
	 
	  
	/**
	 * Constructor for the Attribute. Sets the value part of the Attribute.
	 */
	public MultiValueAttribute(List theValues) {
		super();
		init();
        this.theValues = theValues;
	  }

    // Members
    private List theValues;
}
