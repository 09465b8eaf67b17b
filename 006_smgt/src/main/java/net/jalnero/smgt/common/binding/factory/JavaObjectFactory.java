/*
 * Singleton registry that maps each ObjectClassEnum to a PlugInFactory, whose factories turn a
 * ContainerClassImpl tree into ApplicationLayerContainer objects. A factory must be registered for
 * every class that occurs in the tree before createObject runs. createObject picks the class from
 * each container's name, has the factory build the node, copies the attribute list and recurses
 * into the children in list order.
 */
package net.jalnero.smgt.common.binding.factory;

import java.util.HashMap;
import java.util.List;

import net.jalnero.smgt.common.binding.api.ApplicationLayerContainer;
import net.jalnero.smgt.common.binding.api.PlugInFactory;
import net.jalnero.smgt.common.jenum.ObjectClassEnum;
import net.jalnero.smgt.common.xmljndi.ContainerClassImpl;

public class JavaObjectFactory {
    private static JavaObjectFactory myInstance = null;

	/**
	 * Keys are ObjectClassEnum values and values are PlugInFactory instances. Registering the same
	 * class again replaces the earlier factory, and looking up an unregistered class gives null.
	 */
	private HashMap applicationFactoryObject;

	public static JavaObjectFactory getInstance() {
		// Locks on the JavaObjectFactory class object, so concurrent first calls build only one
		// instance.
		synchronized (javaObjectFactoryClass ) {
			if ( myInstance ==null ) {
				myInstance = new JavaObjectFactory();
			}
		}
        return myInstance;
    }

	public void registerApplicationLayerFactory(PlugInFactory thePlugInFactory, ObjectClassEnum theObjectClassType) {
		applicationFactoryObject.put(theObjectClassType, thePlugInFactory);
	}

    public void unregisterApplicationLayerFactory(ObjectClassEnum theObjectClassType) {
        applicationFactoryObject.remove(theObjectClassType);
    }

    public PlugInFactory getApplicationLayerFactory(ObjectClassEnum theObjectClassType) {
        return (PlugInFactory)applicationFactoryObject.get(theObjectClassType);
    }

	/**
	 * Recursively turns a ContainerClassImpl tree into application-layer containers. The object
	 * class is the enum whose user label equals the container's name. A null input returns null; a
	 * container whose class has no registered plug-in factory throws UnsupportedOperationException.
	 */
	public Object createObject (ContainerClassImpl theDataContainer) throws UnsupportedOperationException {
		Object theCreatedObject = null; 

		// do sanity check
		if ( theDataContainer ==null ) {
			return theCreatedObject;
		}

        // The container name is used as the enum user label, so the name alone decides which
        // registered factory builds this node.
        ObjectClassEnum theObjClass = (ObjectClassEnum)ObjectClassEnum.MetaInfo.getByUserLabel(theDataContainer.getName());
        PlugInFactory theApplLayerFactory = getApplicationLayerFactory(theObjClass);
        if (theApplLayerFactory == null) {
            throw new UnsupportedOperationException("No plug-in factory for " + theDataContainer.getName());
        }
		
        ApplicationLayerContainer theApplLayerObject = theApplLayerFactory.createApplicationLayerContainer(theObjClass, 
                                                                                                          theDataContainer.getName());
        theApplLayerObject.setAttributeList(theDataContainer.getAttributeList());

        List theComponents = theDataContainer.getContainerClasses();
        ContainerClassImpl theCurrentContainer = null;

        for(int i=0; i<theComponents.size(); i++) {
            theCurrentContainer = (ContainerClassImpl)theComponents.get(i);
            // Each child is converted depth-first before it is attached, so a descendant whose
            // class has no factory aborts the whole conversion with the exception.
            theApplLayerObject.addContainer((ApplicationLayerContainer)createObject(theCurrentContainer));
        }
	
		return theApplLayerObject;
	}
    
    // lock object for the singleton: the component type of the JavaObjectFactory array class
    static Class javaObjectFactoryClass = loadClass("[Lnet.jalnero.smgt.common.binding.factory.JavaObjectFactory;", false);
    
    /**
     * Resolves a class by name and, when wholeClass is false, returns its component type. A
     * missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String className, boolean wholeClass) {
        Class c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError( ).initCause(e);
        }
        if (! wholeClass)
            c = c.getComponentType();
        return c;
    }

    private final void initFields() {
        this.applicationFactoryObject = null;
    }

    /**
     * initFields nulls the map and the next line replaces it, so every constructed instance holds
     * an empty, non-null map.
     */
    private JavaObjectFactory() {
        this.initFields();
        this.applicationFactoryObject = new HashMap();
    }
}
