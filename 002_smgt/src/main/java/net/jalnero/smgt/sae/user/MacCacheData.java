/*
 * Base for MAC cache entries, binding a MAC address to a virtual router, an interface pattern and
 * a description. isStale decides whether an entry still applies to a given router and interface:
 * the router must be "*" or equal, and the interface pattern may be null, "*", an exact name or an
 * "@expression = value" condition delegated to the shared LocalPersistentCheck. That check is set
 * through init and is also used to compile such conditions when they are entered. Subclasses add
 * their own fields to the text and XML forms built here.
 */
package net.jalnero.smgt.sae.user;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;

public abstract class MacCacheData implements Cloneable
{
    /**
     * Shared by all entries; stays null until LocalPersistentCheck.init calls init.
     */
    private static LocalPersistentCheck persistentCheck = null;
    
    protected abstract MacCacheData asMacCacheData ();

    private byte[] mac;
    private String virtualRouter;
	private String intfName;
	private String description;

    public static void init (LocalPersistentCheck localCheck){
    	persistentCheck = localCheck;
    }
    
    /**
     * virtualRouter must be non-null, since equals is called on it; a router mismatch counts as
     * stale without looking at the interface.
     */
    public boolean isStale(String vrName, String intfName, Object obj) {
        if (this.virtualRouter.equals("*") ||
                this.virtualRouter.equals(vrName) ) {
            return isIntfStale(intfName, obj);
        } else {
            return true;
        }
    }
    
    /**
     * Stale means the entry does not apply. For pattern "@ x = 5", '=' is at index 4, the
     * expression is "x" and the value "5"; the entry stays fresh only if the script accepts obj
     * for them. A missing object, a missing '=' or a blank expression makes it stale.
     */
    private boolean isIntfStale(String intfName, Object obj){
    	boolean ret;
    	if(this.intfName == null){
    		ret = true;
    	}else if(this.intfName.startsWith("@")){		
			if (obj == null)
				return true;

			int index = this.intfName.indexOf('=');
			if (index == -1)
				return true;

			String expression = this.intfName.substring(1, index);
			if (expression == null)
				return true;
			
			expression = expression.trim();
			if (expression.length() == 0)
				return true;

			String value = this.intfName.substring(index + 1);
			value = value.trim();
			
    		// An empty value is passed to the script as is, whereas validateLocalIntfExpression
    		// rejects it.
    		ret = !persistentCheck.validate(obj, expression, value);
    	}else if(this.intfName.equals("*") ||
                this.intfName.equals(intfName)){
    		ret = false;
    	}else{
    		ret = true;
    	}
    	return ret;
    }
    /**
     * Strings not starting with "@" are accepted unchecked; errors from the script's compile step
     * propagate, and compile throws when no compiler was loaded.
     */
    public static void validateLocalIntfExpression(String localIntfExpression) throws Exception{
    	// Checks that an "@expression = value" form is well formed and that the expression compiles
    	if(localIntfExpression.startsWith("@")){
			int index = localIntfExpression.indexOf('=');
			if (index == -1)
				throw new Exception("Missing '=' The correct form should be @expression = value");

			String value = localIntfExpression.substring(index + 1);
			if (value.trim().length() == 0)
				throw new Exception("Missing value, The correct form should be @expression = value");
			
			String expression = localIntfExpression.substring(1, index);
			if (expression == null)
				throw new Exception("Missing expression, The correct form should be @expression = value");
			
			expression = expression.trim();
			if (expression.length() == 0)
				throw new Exception("Missing expression, The correct form should be @expression = value");
			
			persistentCheck.compile(expression);
    	}
    }
    public byte[] getMac(){
    	return this.mac;
    }
    public String getDescription(){
    	return this.description;
    }
    public String getIntfName(){
    	return this.intfName;
    }
    public String getVirtualRouter(){
    	return this.virtualRouter;
    }
    public String getMacAddress(){
     	return DhcpUtil.formatMacAddress(mac);
    }
    /**
     * Object.clone makes a shallow copy, so the clone shares the mac array; as the class is
     * Cloneable the catch path is not expected to run, but it returns null if it does.
     */
    public Object clone(){
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            System.err.println (getClass().getName()+':'+ex);
            return null;
        }
    }
    public String toString ()
    {
        StringBuffer
            result = new StringBuffer ();
        result.append ("mac=").
            append (DhcpUtil.formatMacAddress (mac)).
            append (", ");
        result.append ("vrName=").
            append (virtualRouter).
            append (", ");
        result.append ("intfName=").
            append (intfName).
            append (", ");
        result.append ("description=").
            append (description).
            append (", ");
        return result.toString ();
    }

    /**
     * Subclasses put their own entries in attributesMap first; the base keys are added and the
     * whole map becomes one "Mac Cache" object.
     */
    protected void fillXML (SAEObjectXMLHelper xmlHelper,
                            String type,
                            Map attributesMap)
    {
        attributesMap.put ("Mac address", DhcpUtil.formatMacAddress (mac));
        attributesMap.put ("Vr name", virtualRouter);
        attributesMap.put ("Interface name", intfName);
        attributesMap.put ("Description", description);
        attributesMap.put ("Type", type);
        xmlHelper.addSAEObject ("Mac Cache", attributesMap);
    }

    public void toXML (SAEObjectXMLHelper xmlHelper, String type)
    {
        Map attributesMap = new HashMap ();
        fillXML (xmlHelper, type, attributesMap);
    }
    
    /**
     * The mac array is kept as given, not copied.
     */
    protected MacCacheData (byte[] mac, String vrName, String intfName, String description)
    {
        this.mac = mac;
        this.virtualRouter = vrName;
		this.intfName = intfName;
		this.description = description;
    }
}
