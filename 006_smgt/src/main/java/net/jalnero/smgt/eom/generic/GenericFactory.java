/*
 * Declares how Attribute and SmgtObject instances are built: blank, from a name with a value or
 * type, or from a DOM Document, an XML string, a file or a stream. The mapping can be read, or
 * passed to get another factory.
 */
package net.jalnero.smgt.eom.generic;

import java.io.File;
import java.io.InputStream;

import net.jalnero.smgt.datalayer.impl.GenericFactoryImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;

import org.w3c.dom.Document;

/**
 * Smgt Object main Interface.
 * 
 * 
 */
public interface GenericFactory {

    /**
     * Shared instance, made when the interface is initialized; the sample code reaches the factory
     * through it.
     */
    static GenericFactory eINSTANCE = new GenericFactoryImpl();

    Attribute createAttribute();
    
    Attribute createAttribute( String name, String value );

    SmgtObject createSmgtObject();

    SmgtObject createSmgtObject(String name, String type);

    SmgtObject createSmgtObject(Document document);
    
    /**
     * The string, file and stream variants declare Exception, so callers must catch or declare it.
     */
    SmgtObject createSmgtObject(String xml) throws Exception;

    SmgtObject createSmgtObject(File file) throws Exception;
    
    SmgtObject createSmgtObject(InputStream is) throws Exception;

    GenericFactory getFactory(SmgtXmlMapping newMapping);
    
    SmgtXmlMapping getMapping();

}
