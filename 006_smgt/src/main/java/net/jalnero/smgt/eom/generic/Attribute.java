package net.jalnero.smgt.eom.generic;

import java.util.List;

/**
 * Define an attribute that is described by a single name and a list of values.
 * 
 */
public interface Attribute extends Cloneable {

    void setName(String name);

    String getName();
    
    /**
     * Values are a raw List, so element types are not checked at compile time.
     */
    List getValues();

    void setValues( List values );

    void addValues(List valuesToAdd);
    
    void addValue(Object value);
    
    Object getValue(int index);

    void setValue(int index, Object value);
    
    /**
     * Redeclared public because Object.clone is protected.
     */
    Object clone();
    
    public boolean isEmbedded();
    
    public void setEmbedded(boolean embedded);
    
    String toXml();
    
    List normalize();
}
