package net.jalnero.smgt.eom.generic;

import java.util.List;

/**
 * Operations of a ContainerClass. A ContainerClass is a class that can contain
 * other object of class SmgtObject.
 *
 */
public interface ContainerClass {
    
    void setName(String name);

    void setFullName(String fullName);
    
    void setTag(String tag);

    void setType(String type);
    
    void setText(String text);
    
    String getName();
    
    String getFullName();
    
    String getType();

    String getTag();
    
    String getText();
    
    List getContainerClasses();

    void setContainerClasses(List containerClasses);

    /**
     * Overload that narrows the contained objects by both a type and a name.
     */
    List getContainerClasses(String type, String name);

}
