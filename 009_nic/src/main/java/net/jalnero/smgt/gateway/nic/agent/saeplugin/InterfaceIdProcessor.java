package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.gateway.nic.data.InterfaceId;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;

/**
 * Groups the SAE interface index and router name attributes into a single
 * string representation which is more meaningful and understandable
 */
public class InterfaceIdProcessor
    implements PluginAttributeProcessor
{

    /**
     * Set only by setAttributeNames and read by getStringForm, so getStringForm needs a successful
     * setAttributeNames call first.
     */
    private PluginAttribute ifIndexAttribute;
    private PluginAttribute routerAttribute;
    
    /**
     * Receives the names of the SAE attributes that this plugin attribute 
     * processor is responsible for representing in string form.
     * 
     * @param aDataType the kind of data that this processor is responsible for
     * @param attrNames the names of the attributes
     * @throws IllegalArgumentException
     */
    public void setAttributeNames(final NetworkData aDataType,
                                  final PluginAttribute[] attrNames)
    {
        if ((attrNames == null || attrNames.length != 2)) {
            throw new IllegalArgumentException(
                    "Invalid number of attributes specified for the " +
                    "InterfaceIdProcessor attribute processor. Class only " +
                    "supports two attribute.");            
        }

        if (!(aDataType instanceof InterfaceId)) {
            throw new IllegalArgumentException("Invalid data type expected.");            
        }
        
        // retrieve the attributes that are required
        // (48 is the interface index attribute, 1 the router name attribute)
        for (int i = 0; i < 2; i++) {
            // Only the two checked entries are scanned. If both carry the same code, one field
            // stays null and the check below throws.
            if (attrNames[i].value() == PluginAttribute._PA_IF_INDEX) {
                ifIndexAttribute = attrNames[i];
            } else if (attrNames[i].value() == PluginAttribute._PA_ROUTER_NAME) {
                routerAttribute = attrNames[i];                
            }
        }
        
        if (ifIndexAttribute == null || routerAttribute == null) {
            throw new IllegalArgumentException(
                    "Invalid attributes specifed.");
        }
    }
    
    /**
     * Collects the invocation parameters of an SAE event that this particular 
     * processor is responsible for and creates a string representation.
     * 
     * @param aAttrs the invocation parameters of the SAE event
     * @return the string representation. Null if the attributes of interest 
     * cannot be found
     */
    public String getStringForm(final NameValue[] aAttrs)
    {
        String ifIndex = null;
        String vrName = null;
        for (int i = 0; i < aAttrs.length; i++) {            
            // If an attribute appears more than once, the last occurrence wins. A null array
            // throws.
            if (aAttrs[i].name.value() == ifIndexAttribute.value()) {
                ifIndex = Integer.toString(aAttrs[i].value.longVal());
            } else if (aAttrs[i].name.value() == routerAttribute.value()) {
                vrName = aAttrs[i].value.stringVal();
            }                
        }
        
        if (ifIndex != null && vrName != null) {
            // Only the router text after the first '@' is kept. For example, index 12 and router
            // "default@r1" give "12@r1". A router name with no '@' is used whole, because indexOf
            // returns -1 and substring(0) is the full string.
            return new StringBuffer().append(ifIndex).append('@').
                append(vrName.substring(vrName.indexOf("@") + 1)).toString();
        } else {
            return null;
        }
    }
}
