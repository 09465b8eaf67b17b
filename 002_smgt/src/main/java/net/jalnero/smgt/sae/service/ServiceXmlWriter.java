package net.jalnero.smgt.sae.service;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class ServiceXmlWriter 
{
	/**
	 * Returns only the XML text; use buildXml to keep the helper for further additions.
	 */
	public static String toXml(ServiceList serviceList, String detailLevel)
	{
		CliXMLHelper xmlHelper = new CliXMLHelper();

		// Add the xml representation of the services to the xmlHelper
		ServiceXmlWriter.writeServices(serviceList, xmlHelper, null, detailLevel);

		// Return the string representation of the xml
		return xmlHelper.toXML();
	}

	/**
	 * With no helper, a new one is created with "services" as its root. With a helper, the
	 * services element goes under its current root.
	 */
	public static CliXMLHelper buildXml(ServiceList serviceList, 
	                                    String detailLevel,
	                                         CliXMLHelper xmlHelper)
	{
		if (xmlHelper == null)
		{
			xmlHelper = new CliXMLHelper();
			ServiceXmlWriter.writeServices(serviceList, xmlHelper, null, detailLevel);
		}
		else
		{
			ServiceXmlWriter.writeServices(serviceList, xmlHelper, xmlHelper.getRoot(), detailLevel);
		}

		return xmlHelper;
	}

	/**
	 * A null parent makes "services" the document root, with the sdx namespace and style
	 * attributes. Otherwise it is a plain child of the parent with no style attribute. Only
	 * "detail" and "brief" fill in entries; any other level, including null, leaves the element
	 * empty.
	 */
	public static Element writeServices(ServiceList serviceList, CliXMLHelper xmlHelper, 
										Element element_parent, String detailLevel)
	{
		Element element_service = null;
		Element element_services;
		
		if (element_parent == null)
		{
			xmlHelper.setRoot("services");
			element_services = xmlHelper.getRoot();
			element_services.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
			
			if (detailLevel != null)
				element_services.setAttribute("sdx:style", detailLevel);			
		}
		else
		{
			element_services = xmlHelper.createElementNS("services");
			
			element_parent.appendChild(element_services);
		}
		
        if ("detail".equals(detailLevel))
        {			
            // Service detail
            List list_boxed = serviceList.getItems();
            
            if (list_boxed != null)
            {
    			// Get the list class
    			Class c = list_boxed.getClass();
    
    			// Try to be smart about preventing a ClassCastException
    			Collection collection = null;
    			// The name is the Map array class, and loadClass with false returns its component
    			// type, java.util.Map. The result is cached in a static field for later calls.
    			if (mapClass == null)
    			    mapClass = loadClass("[Ljava.util.Map;", false);
    			// When the object is both a Map and a Collection, the Collection check below runs
    			// last and wins.
    			if (mapClass.isAssignableFrom(c))
    				collection = ((Map) list_boxed).values();
    			if (collectionClass == null)
    			    collectionClass = loadClass("[Ljava.util.Collection;", false);
    			if (collectionClass.isAssignableFrom(c))
    				collection = (Collection) list_boxed;
    
    			// If the list is not null write the data contained in it
    			if (collection != null)
    			{
    				// Loop through each service writing its data
                    Iterator interator_service = collection.iterator();
    				while(interator_service.hasNext())
    				{
    					// Get the next service in the list
    					Service service = (Service) interator_service.next();

    					// Each entry must be a Service, or the cast above throws
    					// ClassCastException.
    					element_service = ServiceXmlBuilder.buildElement(service, xmlHelper, element_services, detailLevel);
                        
                        element_services.appendChild(element_service);
                    }
                }
            }
        }
        
        // This repeats the detail branch; the only difference is the level passed to the builder.
        if ("brief".equals(detailLevel))
        {

            // Service brief
            List list_boxed = serviceList.getItems();
            
            if (list_boxed != null)
            {
    			// Get the list class
    			Class c = list_boxed.getClass();
    
    			// Try to be smart about preventing a ClassCastException
    			Collection collection = null;
    			if (mapClass == null)
    			    mapClass = loadClass("[Ljava.util.Map;", false);
    			if (mapClass.isAssignableFrom(c))
    				collection = ((Map) list_boxed).values();
    			if (collectionClass == null)
    			    collectionClass = loadClass("[Ljava.util.Collection;", false);
    			if (collectionClass.isAssignableFrom(c))
    				collection = (Collection) list_boxed;
    
    			// If the list is not null write the data contained in it
    			if (collection != null)
    			{
    				// Loop through each service writing its data
                    Iterator interator_service = collection.iterator();
    				while(interator_service.hasNext())
    				{
    					// Get the next service in the list
    					Service service = (Service)interator_service.next();

    					Element element_service_brief;
                        element_service_brief = ServiceXmlBuilder.buildElement(service, xmlHelper, element_services, detailLevel);
                        element_services.appendChild(element_service_brief);
                    }
                }
            }
        }

		return element_services;
	}

	// --- Private code ----------------------------------------------

	// Cached class lookups.
	static Class mapClass;
	static Class collectionClass;

	/**
	 * <p>
	 * Loads the named class; returns its component type unless array is true.
	 */
	static Class loadClass(String name, boolean array)
	{
		try
		{
			Class clazz = Class.forName(name);
			return array ? clazz : clazz.getComponentType();
		}
		catch (ClassNotFoundException x)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
}
