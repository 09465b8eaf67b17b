/*
 * Turns named values fetched by a subclass into Attr records and gathers them into a caller's
 * list. getAttribute calls the abstract fetchValue and normalises the result into a String array.
 * collectAttributes works out which names to fetch from the request, using the excludedNames map
 * and excluded set given at construction plus whatever listNames returns, and appends each
 * non-null Attr. readProperty is a helper a subclass can use to read a JavaBean property through a
 * map of descriptors.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.sae.sae.Attr;

public abstract class AbstractAttributeSource {

	/**
	 * Returns the raw value for a name; null means the attribute is absent, and any Throwable
	 * propagates out of getAttribute and collectAttributes.
	 */
	protected abstract Object fetchValue(String attributeName) throws Throwable;
	
	public Attr getAttribute(String attributeName) throws Throwable{
		Attr attribute = new Attr();
		attribute.name = attributeName;
		Object resp = fetchValue(attribute.name);
        // A null value yields no attribute at all rather than an Attr with no values.
        if(resp == null)
        {
            return null;
        }
        if(resp instanceof String[])
        {
            attribute.values = (String[])resp;           
        } else
        if(resp instanceof Collection)
        {
            Collection values = (Collection)resp;
            // An empty collection is treated like a null value and yields no attribute.
            if(values.size() == 0)
                return null;
            attribute.values = new String[values.size()];
            // toArray fills the String array, so every element must be a String; any other element
            // type raises ArrayStoreException.
            values.toArray(((Object []) (attribute.values)));
        } else
        {
            // Any other object becomes a single value through toString, e.g. an Integer 5 gives
            // values {"5"}.
            attribute.values = new String[1];
            attribute.values[0] = resp.toString();
        }
        return attribute;
	}
    
	public void collectAttributes(String names[], List attrList) throws Throwable
    {
        Attr attr = null;
        // There are three request forms: a lone "*", a lone "**", or a list of names in which an
        // entry like "x.*" expands through listNames("x") and any other entry is fetched by exact
        // name.
        if(names.length == 1 && "*".equals(names[0]))
        {
            for(Iterator it = excludedNames.keySet().iterator(); it.hasNext();)
            {
                String name = (String)it.next();
                // In the "*" form, keys named "class" and keys also present in excluded are
                // skipped; the "**" form below skips only "class".
                if(!"class".equals(name) && !(excluded.contains(name)))
                {
                    attr = getAttribute(name);
                    if(attr != null)
                        attrList.add(attr);
                }
            }

            List sortedAttrNameList = listNames("*");
            for(Iterator it = sortedAttrNameList.iterator(); it.hasNext();){
                String nm = (String)it.next();
                attr = getAttribute(nm);
                if(attr != null)
                   attrList.add(attr);
            }
        } else
        if(names.length == 1 && "**".equals(names[0]))
        {
            for(Iterator it = excludedNames.keySet().iterator(); it.hasNext();)
            {
                String name = (String)it.next();
                if(!"class".equals(name))
                {
                    attr = getAttribute(name);
                    if(attr != null)
                        attrList.add(attr);
                }
            }
            List sortedAttrNameList = listNames("**");
            for(Iterator it = sortedAttrNameList.iterator(); it.hasNext();){
                String nm = (String)it.next();
                attr = getAttribute(nm);
                if(attr != null)
                   attrList.add(attr);
            }
        } else
        {
            for(int i = 0; i < names.length; i++)
            {
                int pos = names[i].indexOf(".");
                // pos > 0 requires at least one character before the first dot, and the text after
                // that dot must be exactly "*". So "a.*" expands, while ".*" and "a.b.*" are
                // fetched literally.
                if( pos > 0 && names[i].substring(pos+1).equals("*")){ 
                	List sortedAttrNameList = listNames(names[i].substring(0, pos));
                	for(Iterator it = sortedAttrNameList.iterator(); it.hasNext();){
                      String nm = (String)it.next();
                      attr = getAttribute(nm);
                      if(attr != null)
                         attrList.add(attr);
                  }
                } else {
                  attr = getAttribute(names[i]);
                  if(attr != null)
                      attrList.add(attr);
                }
            }
        }
    }
    
	
	/*
	 * Returns an empty list by default.
	 */
    protected List listNames(String filter)
    {
        // Subclasses override this to supply names for the "*", "**" and prefix forms; with this
        // default those forms add only the map keys, and a prefix form adds nothing.
        return new ArrayList();
    }
    
    /**
     * Only its key set is read, as the candidate names for the "*" and "**" forms.
     */
    private Map excludedNames;
    private Set excluded;
    
    /**
     * Looks up the descriptor for propertyName and invokes its no-argument read method on bean.
     * Returns null when there is no descriptor, no read method, or a read method that takes
     * parameters.
     */
    protected static Object readProperty(Object bean, Map properties, String propertyName) throws Throwable
    {
        PropertyDescriptor descriptor = (PropertyDescriptor)properties.get(propertyName);
        if(descriptor == null)
            return null;
        Method m = descriptor.getReadMethod();
        if(m == null)
            return null;
        if(m.getParameterTypes().length != 0)
            return null;
        try
        {
            return m.invoke(bean, new Object[0]);
        }
        catch(InvocationTargetException e)
        {
            // Unwraps the reflective wrapper so callers see the exception the getter itself threw.
            throw e.getCause();
        }
    }


	protected AbstractAttributeSource(Map excludedNames, Set excluded){
        this.excludedNames = excludedNames;
        this.excluded = excluded;		
	}

}
