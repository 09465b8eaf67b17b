/*
 * Static helpers for configuration handling. subProperties extracts a prefixed slice of a
 * Properties object. toDhcpProfile builds a DhcpProfile by matching each DhcpAttribute name to a
 * bean property of DhcpProfile and calling its setter. The static initializer introspects
 * DhcpProfile once into beanProperties, keyed by property name, and toDhcpProfile reads that map;
 * class objects are resolved through loadClass and cached in static fields.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.sae.DhcpAttribute;

class DhcpConfigHelper {
	
    private DhcpConfigHelper(){
        /* Should never be instantiated as all methods
         * are static.
         */
    	
    }
    
    /**
     * Maps each property name to its PropertyDescriptor for DhcpProfile; filled once by the static
     * initializer.
     */
    private static Map beanProperties;
    static Class dhcpProfileClass;
    static{
    	try{
    		Class beanClz = dhcpProfileClass;
    		if (beanClz == null) {
    			// The name is an array type descriptor; loadClass with scalar false returns its
    			// component type, which here is DhcpProfile itself.
    			beanClz = loadClass("[Lnet.jalnero.smgt.sae.portal.DhcpProfile;", false) ;
    			dhcpProfileClass = beanClz;
    		}
    		
	        BeanInfo beanInfo = Introspector.getBeanInfo(beanClz); 
    		PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
    		beanProperties = new HashMap();
    		for(int i=0; i < propertyDescriptors.length; i++){
    			PropertyDescriptor pd = propertyDescriptors[i];
    			beanProperties.put(pd.getName(), pd);
    		}
    	} catch (Exception e){
    		// An introspection failure is printed and class initialization still completes.
    		e.printStackTrace();
    	}
    }
    static Class stringClass;
    
	/**
	 * Copies every entry whose key starts with prefix into a new Properties, with the prefix
	 * removed. With prefix "a.", the key "a.class" becomes "class" and "b.class" is left out. Keys
	 * must be Strings.
	 */
	static Properties subProperties(Properties cfg, String prefix)
	{
		Properties subProps = new Properties();
		Iterator it = cfg.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			if (name.startsWith(prefix)) {
				Object val = cfg.get(name);
				subProps.put(name.substring(prefix.length()), val);
			}
		}
		return subProps;
	}
	
    static DhcpProfile toDhcpProfile(DhcpAttribute [] attrs)
    throws NumberFormatException
    {
        DhcpProfile p = new DhcpProfile();
        
        for(int i = 0; i < attrs.length; i++)
        {
        	// Attributes with no matching DhcpProfile property are skipped without any log.
        	PropertyDescriptor pd = (PropertyDescriptor) beanProperties.get(attrs[i].name);
        	if (pd == null) {
        		continue;
        	}
        	Method writeMethod = pd.getWriteMethod();
        	// Reflection failures for one attribute are swallowed, so that property keeps the
        	// value DhcpProfile's constructor gave it and the loop moves on.
        	try {
        		Class propClz = pd.getPropertyType();
        		Class sclz = stringClass;
        		if (sclz == null) {
        			// Resolved lazily the same way and cached in stringClass, so the comparison
        			// below is against String.
        			sclz = loadClass("[Ljava.lang.String;", false) ;
        			stringClass = sclz;
        		}
        		if(propClz == sclz){
        			Object val = attrs[i].value;
        			writeMethod.invoke(p, new Object[]{val});
        		}else if( pd.getPropertyType() == Integer.TYPE){
        			Integer val = new Integer(attrs[i].value);
        			writeMethod.invoke(p, new Object[]{val});
        		}else {
        			/* support only simple types for now */
        			ExtInterfaceLogs.errorLog.println("convDhcpAttributes: invalid property type " + attrs[i].name
                            + '[' + pd.getPropertyType()  + ']');
        		}
        	} catch(IllegalArgumentException e){
        		
        	} catch(IllegalAccessException e){
        		//ignore
        	} catch(InvocationTargetException e){	
           		//ignore
        	}
        }
        
        return p;
    }
    
	/**
	 * Resolves a class by name; with scalar false the name must denote an array type, and its
	 * component type is returned. A missing class surfaces as NoClassDefFoundError carrying the
	 * ClassNotFoundException as its cause.
	 */
	static Class loadClass( String cName, boolean scalar  ) {
	    try {
	        Class clz = Class.forName( cName );
	        if( ! scalar )
	            clz = clz.getComponentType();
	        return clz;
	    } catch( ClassNotFoundException e ) {
	        throw initCause(
	            new NoClassDefFoundError(),
	            e
	        );

	    }
	}

	private static NoClassDefFoundError initCause( NoClassDefFoundError t, Throwable cause ) {
	    t.initCause( cause );
	    return t;
	}
	
}
