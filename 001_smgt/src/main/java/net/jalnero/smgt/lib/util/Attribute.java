package net.jalnero.smgt.lib.util;

/** 
 * Image of an attribute in an AttributeSet.  An Attribute is anything
 * that can be compared for equality with another Attribute, and that
 * has a meaningful string form.
 */
public interface Attribute {

    /** equality-comparison with another Attribute */
    public boolean equals(Attribute other);

    /** meaningful string representation of this attribute */
    public String stringForm();
}
