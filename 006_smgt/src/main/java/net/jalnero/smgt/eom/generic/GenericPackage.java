/*
 * Holds the 'generic' package name, namespace URI and prefix, ids 0 to 4 for five classifiers,
 * each one's feature indexes and feature count, and accessors for classifiers, features and the
 * factory.
 */
package net.jalnero.smgt.eom.generic;

/**
 * EPackage interface.
 * 
 * 
 */
public interface GenericPackage {
    
    static final String eNAME = "generic";

    static final String eNS_URI = "http:///net/jalnero/smgt/eom/generic/generic.ecore";

    static final String eNS_PREFIX = "net.jalnero.smgt.eom.generic";

    /**
     * Feature indexes restart at 0 inside each classifier.
     */
    static final int CONTAINER_CLASS = 0;

    static final int CONTAINER_CLASS__CONTAINER_CLASSES = 0;

    static final int CONTAINER_CLASS_FEATURE_COUNT = 1;
    
    static final int ATTRIBUTE = 1;

    static final int ATTRIBUTE__NAME = 0;

    static final int ATTRIBUTE__VALUES = 1;
    
    static final int ATTRIBUTE_FEATURE_COUNT = 2;
    
    static final int ATTRIBUTED_CLASS = 2;

    static final int ATTRIBUTED_CLASS__ATTRIBUTES = 0;

    static final int ATTRIBUTED_CLASS_FEATURE_COUNT = 1;
    
    static final int SMGT_OBJECT = 3;

    /**
     * Container classes come first and attributes second, as SmgtObject extends ContainerClass
     * before AttributedClass; the count 2 is their counts added, 1 + 1.
     */
    static final int SMGT_OBJECT__CONTAINER_CLASSES = 0;

    static final int SMGT_OBJECT__ATTRIBUTES = 1;

    static final int SMGT_OBJECT_FEATURE_COUNT = 2;
    

    static final int REFERENCE = 4;
    
    static final int REFERENCE__REFERENCES = 0;
    
    static final int REFERENCE_FEATURE_COUNT = 1;
    
    Class getContainerClass();

    Attribute getContainerClass_ContainerClasses();
    
    Class getAttribute();

    Attribute getAttribute_Name();
    
    Attribute getAttribute_Values();
    
    Class getAttributedClass();

    Attribute getAttributedClass_Attributes();
    
    Class getSmgtObject();
    
    Class getReference();
    
    Attribute getReference_References();

    GenericFactory getGenericFactory();

}
