package net.jalnero.smgt.eom.generic;

import java.util.List;

/**
 * Operations of a AttributedClass. An AttributedClass is a class that can have
 * attributes.
 *
 */
public interface AttributedClass {
    List getAttributes();

    void setAttributes(List attributes);

    List getAttributeValues(String name);

    String getAttributeFirstValue(String name);
    
    /**
     * Single lookup by name; the list getters above return raw Lists.
     */
    Attribute getAttribute(String name);
}
