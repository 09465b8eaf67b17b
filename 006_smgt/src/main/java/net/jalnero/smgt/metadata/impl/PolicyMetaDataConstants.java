/*
 * Names the string keys used by policy metadata: attribute names such as allowedAttributes and
 * allowedContainer, container names and types for editor and object-model data, and the suffixes
 * that identify data and constraint containers.
 */
package net.jalnero.smgt.metadata.impl;

import net.jalnero.smgt.metadata.MetaDataConstants;

public interface PolicyMetaDataConstants extends MetaDataConstants {


    String POLICY_MGMT = "PolicyManagement";

    String OBJ_TYPE = "ObjectType";

    // Rule Type
    String RULE_TYPE = "ruleType";
    String ROLES = "roles";
    
    // All attributes in 1 line
    String ATTRS = "allowedAttributes";
    // All CHILDREN in 1 line
    String CHILDREN = "allowedContainer";
    // Container representation
    String OM_INFO = "omInfo";
    String PED_INFO = "editorInfo";


    // PolicyObjectModel_Data attributes
    String OBJECT_CLASS = "objectClass";
    String STRING_REP = "objectAsString";
    String MENU = "contextMenu";
    String PANEL_CLASS = "panelClass";


    // Policy editor related constants

    String DATA = "_Data";
    /**
     * Matched as a substring of a container's type, which is how getConstraintsContainer uses this
     * same text.
     */
    String CONSTRAINT = "_Constraint";
    String ALLOWED_CHILDREN_CONTAINER = "AllowedChildren";
    String CONDITIONS = "Conditions";
    String ACTIONS = "Actions";
    String USER_DATA_CONTAINER = "userData";
    String PED_INFO_TYPE = "PolicyEditor_Data";
    String OM_INFO_TYPE = "PolicyObjectModel_Data";


}
