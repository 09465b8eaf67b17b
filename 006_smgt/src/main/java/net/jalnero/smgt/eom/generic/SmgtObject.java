package net.jalnero.smgt.eom.generic;

import java.util.List;

/**
 * Operations of a SmgtObject. A SmgtObject is a class that can have
 * attributes and can contain other objects of class SmgtObject.
 *
 */
public interface SmgtObject extends ContainerClass, AttributedClass,
    Cloneable {
       
    Attribute addAttribute(String name, String value);
    
    /**
     * The addAttribute overloads take a single String value, a ready Attribute or a List of
     * values.
     */
    Attribute addAttribute(Attribute attribute);

    Attribute modifyAttribute(String name, String value);

    Attribute addAttribute(String name, List values);

    Attribute modifyAttribute(String name, List values);

    void addContainer(SmgtObject smgtObject);

    void removeContainer(SmgtObject smgtObject);

    void removeContainer(String smgtObjectName);
    
    void removeAttribute(Attribute attribute);
    
    void removeAttribute(String attribute);

    String toXml();
    
    String toXml(boolean formatted);

    String getPath();

    /**
     * Redeclared public because Object.clone is protected and Cloneable declares no method.
     */
    Object clone();
}
