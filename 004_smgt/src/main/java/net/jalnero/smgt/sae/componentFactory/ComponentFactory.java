/*
 * Builds a component factory for every ".class" key in a properties registry and returns them
 * sorted by precedence. Each factory later creates its component by reflection, passes it the
 * configuration (narrowed to a key prefix if one is set) and remembers that narrowed
 * configuration. On reload, a prefixed factory reconfigures its component only when the narrowed
 * configuration differs from the remembered one. initialize must run before reload, because reload
 * calls the component that initialize stores.
 */
package net.jalnero.smgt.sae.componentFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.lib.util.RegistryReader;

public class ComponentFactory implements Comparable {
    protected final int precedence;
    protected final String className;
    protected final String prefix;
    protected final boolean strip;
    private Component theComponent;
    private Properties currConfig;
    
	/**
	 * Values and names are matched by index; the first null value throws with the name at that
	 * index, so names must be at least as long as values.
	 */
	public static void validateParameters(String message, List values, List names) throws ConfigurationException{
		
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                throw new ConfigurationException(message + ":The configurable parameter [" +
                                                           names.get(i) +
                                                           "] is missing");
            }
        }
	}
        
    public static SortedSet instantiateAll() throws IOException{
        return instantiateAll("net/jalnero/smgt/sae/components.registry");
    }
    
    
    /**
     * For a key such as "db.class" the base is "db", and the factory reads "db.prefix", "db.strip"
     * and "db.precedence" (default "1000"); keys without ".class" are skipped.
     */
    public static SortedSet instantiateAll(String registry) throws IOException{
        Properties props=RegistryReader.readRegistry(registry);
        // The TreeSet orders entries with compareTo, so iteration gives the lowest precedence
        // first.
        SortedSet set=new TreeSet();
        
        for(Iterator i=props.keySet().iterator(); i.hasNext(); ){
            String key=(String)i.next();
            int idx=key.lastIndexOf(".class");
            
            if(idx<0)
                continue;
            
            String base=key.substring(0,idx);
            String className=props.getProperty(key);
            String prefix=props.getProperty(base+".prefix");
            String pt=props.getProperty(base+".precedence", "1000"); 
            String strip=props.getProperty(base+".strip"); 
            
            // A precedence that is not an integer throws NumberFormatException, and one below 1
            // throws IllegalArgumentException, which ends the whole scan.
            ComponentFactory f=new ComponentFactory(className, prefix, pt, strip);
            set.add(f);
        }
        
        return set;
    }
    
    
    public Component getComponent(){
    	return theComponent;
    }
    
    public int getPrecedence(){
    	return precedence;
    }
    
    /**
     * Each call creates a fresh instance through the no-argument constructor and replaces any
     * earlier component; every reflection failure is wrapped in a ConfigurationException.
     */
    public Component initialize(Properties configProp, Map context)throws ConfigurationException{
        
        try{
            theComponent=(Component)Class.forName(className).newInstance();
        }catch(Exception e){
            throw new ConfigurationException("Failed to instantiate component due to "+e, e);
        }
        
        Properties config=null;
        
        if(prefix!=null)
            config=filter(configProp, prefix, strip);
        else
            config=configProp;
        
        theComponent.init(config, context);
        
        // Only the prefixed configuration is stored, because reload compares configurations only
        // in the prefix case.
        if(prefix!=null)
            currConfig=config;
        
        return theComponent;
    }
    
    
    /**
     * Copies the entries whose keys start with prefix; with strip set, prefix "db." turns "db.url"
     * into "url", otherwise the key stays whole.
     */
    private final static Properties filter(Properties props, String prefix, boolean isStrip){
        Properties newProps=new Properties();
        
        // stringPropertyNames and getProperty include the defaults (the SAE's default file).
        for(Iterator it=props.stringPropertyNames().iterator(); it.hasNext();){
            String key=(String)it.next();
            
            if(key.startsWith(prefix)){
                Object val=props.getProperty(key);
                String newKey=null;
                
                if(isStrip)
                    newKey=key.substring(prefix.length());
                else
                    newKey=key;
                    
                newProps.put(newKey, val);
            }
        }
        
        return newProps;
    }
    
    
    public void reload(Properties configProp, Map context)
    	throws ConfigurationException{
    	
    	if(prefix!=null){
    		Properties config=filter(configProp, prefix, strip);
    	
    		// Properties equality compares entries, so an unchanged narrowed configuration causes
    		// no reconfigure call.
    		if(!config.equals(currConfig)){
    			theComponent.reconfigure(config, context);
    			currConfig=config;
    		}
    	}else{
    		// Without a prefix there is nothing to compare against, so the full configuration is
    		// passed on every reload.
    		theComponent.reconfigure(configProp, context);
    	}
    	
    }
    
    /**
     * Lower precedence sorts first; equal precedences fall back to Object's identity-based string.
     */
    public int compareTo(Object o) {
        ComponentFactory targ=(ComponentFactory)o;
        
        if(precedence<targ.getPrecedence())
            return -1;
         
        if(precedence>targ.getPrecedence())
            return 1;
        
        return toString().compareTo(targ.toString());
    }
    
    /**
     * Declared final so subclasses cannot change the tie-break key that compareTo relies on.
     */
    public final String toString(){
        return super.toString();
    }

    protected ComponentFactory(String className, String prefix, String precedence, String strip) {
        this.className=className;
        this.prefix=prefix;
        this.precedence=Integer.parseInt(precedence);
        // Boolean.valueOf gives true only for "true" in any case, so a missing or null strip means
        // false.
        this.strip=Boolean.valueOf(strip).booleanValue();
        
        if(this.precedence<1)
            throw new IllegalArgumentException("Precedence must be positive");
    }

}
