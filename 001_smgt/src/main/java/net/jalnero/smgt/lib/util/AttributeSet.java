package net.jalnero.smgt.lib.util;

import java.util.HashMap;
import java.util.Map;

/** 
 * A set of named Attributes.
 */
public class AttributeSet {

    /** attributes keyed by name */
    private Map attributes;

    /**
     * An unknown name returns null. Names match case-sensitively.
     */
    public Attribute getAttribute(String name) {
        return (Attribute) attributes.get(name);
    }

    public void addAttribute(String name, Attribute attribute) {
        // An attribute already stored under the same name is replaced.
        attributes.put(name, attribute);
    }

    public String toString() {
        return attributes.toString();
    }

    private final void init() {
        // by default use a HashMap (use an expected interface size
        // of 11, rather than the default of 16)
        attributes = new HashMap(11);
    }

    public AttributeSet(){
        init();
    }
}
