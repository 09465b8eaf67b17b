/*
 * Holds a fixed array of Attr entries and gives it value equality. Two sets are equal when they
 * have the same number of attributes and, position by position, equal names and equal value
 * arrays, so order matters.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.util.Collection;

import net.jalnero.smgt.sae.sae.Attr;

/**
 * Ordered group of attributes, compared by names and values.
 */
public class AttributeSet {
    private Attr[] attributes;

    public Attr[] getAttributes() {
	return attributes;
    }

    public boolean equals(Object o) {

	try {
	    if (o == null) {
		return false;
	    }
	    // A non-AttributeSet argument makes this cast throw ClassCastException, which is caught
	    // below and returns false. Names and values are compared with equals, so case matters.
	    AttributeSet rhs = (AttributeSet)o;
	    if (attributes.length != rhs.attributes.length) {
		return false;
	    }

	    for (int i = 0; i < attributes.length; i++) {
		if (!attributes[i].name.equals(rhs.attributes[i].name)) {
		    return false;
		}

		if (attributes[i].values.length != rhs.attributes[i].values.length) {
		    return false;
		}

		for (int j = 0; j < attributes[i].values.length; j++) {
		    if (!attributes[i].values[j].equals(rhs.attributes[i].values[j])) {
			return false;
		    }
		}
	    }

	    return true;
	} catch (ClassCastException e) {
	    return false;
	}
    }

    public int hashCode() {
	int code = 0;

	for (int i = 0; i < attributes.length; i++) {
	    // XOR over every name and value hash ignores order, so equal sets always get equal codes.
	    // A value repeated twice cancels out, e.g. values x,x hash like no values.
	    code ^= attributes[i].name.hashCode();
	    for (int j = 0; j < attributes[i].values.length; j++) {
		code ^= attributes[i].values[j].hashCode();
	    }
	}

	return code;
    }

    /**
     * @param newAttributes the attributes, copied in iteration order
     */
    public AttributeSet(Collection newAttributes) {
	attributes = new Attr[newAttributes.size()];
	newAttributes.toArray(attributes);
    }

    public AttributeSet() {
	// An empty set equals only another empty set and hashes to 0.
	attributes = new Attr[]{};
    }
}
