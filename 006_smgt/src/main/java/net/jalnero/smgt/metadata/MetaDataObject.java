package net.jalnero.smgt.metadata;

import java.util.List;

/**
 * This is a common interface of MetaDataObject definition.
 * This interface allows to get a set of MetaDataObject
 * definition values stored in MetaData.xml such as
 * name, type, description, dataContainer,
 * dataDefinitionContainer, etc.
 */
public interface MetaDataObject {
    
    /**
     * Returns a version that is defined for MetaDataObject
     */
    public String getVersion();
    
    /**
     * Returns a name of the MetaDataObject
     */
    public String getName();
    
    /**
     * Returns a type of the MetaDataObject
     */
    public String getType();

    /**
     * Returns a description of the MetaDataObject
     */
    public String getDescription();
    
    /**
     * Returns a list of values defined in 
     * allowed_attribute tags
     */
    public List getAllowedAttributesNames();
    
    /**
     * Returns a list of values defined in 
     * allowed_container tags
     */
    public List getAllowedContainerNames();

    /**
     * Returns a dataContainer of SmgtObject type
     */
    public List getDataContainer();
    
    /**
     * Returns a constraints container of SmgtObject type
     */
    public List getConstraintsContainer();
    
    /**
     * Returns an attribute value that is defined 
     * by container tag - attribute and parent
     * containers tree. 
     */
    public List getAttributeValues(String attributeName);
    
    /**
     * Returns an attribute value that is defined 
     * by container tag - name and parent
     * containers tree. 
     */
    public List getAttributeValues(String attributeName, String objectName);
    
    /**
     * Returns a list of supported attribute names
     */
    public List getSupportedAttributesNames();
    
    /**
     * Returns a dataDefinitionContainer of SmgtObject type
     */
    public List getDataDefinitionContainer();
    
    /**
     * Returns a metaDataObject container of MetaDataObject type
     */
    public List getFromDataDefinitionContainer(String objName, String objType, String attrName, String attrValue);
    
    /**
     * Returns a metaDataObject container of MetaDataObject type
     */
    public List getMetaObject(String objName) throws MetaDataException;
    
  }
