package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.gateway.nic.data.Interface;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;

/**
 * Groups the SAE interface name and router name attributes into a single
 * string representation which is more meaningful and understandable
 */
public class InterfaceProcessor
    implements PluginAttributeProcessor
{

    /**
     * Set only by setAttributeNames and read by getStringForm, so getStringForm needs a successful
     * setAttributeNames call first.
     */
    private PluginAttribute ifNameAttribute;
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

        if (!(aDataType instanceof Interface)) {
            throw new IllegalArgumentException("Invalid data type expected.");            
        }
        
        // retrieve the attributes that are required
        // (2 is the interface name attribute, 1 the router name attribute)
        for (int i = 0; i < 2; i++) {
            // Only the two checked entries are scanned. If both carry the same code, one field
            // stays null and the check below throws.
            if (attrNames[i].value() == PluginAttribute._PA_INTERFACE_NAME) {
                ifNameAttribute = attrNames[i];
            } else if (attrNames[i].value() == PluginAttribute._PA_ROUTER_NAME) {
                routerAttribute = attrNames[i];                
            }
        }
        
        if (ifNameAttribute == null || routerAttribute == null) {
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
        String ifName = null;
        String vrName = null;
        for (int i = 0; i < aAttrs.length; i++) {            
            // If an attribute appears more than once, the last occurrence wins. A null array
            // throws.
            if (aAttrs[i].name.value() == ifNameAttribute.value()) {
                ifName = aAttrs[i].value.stringVal();
            } else if (aAttrs[i].name.value() == routerAttribute.value()) {
                vrName = aAttrs[i].value.stringVal();
            }                
        }
        
        if (ifName != null && vrName != null) {
            // The router name is appended whole, unlike InterfaceIdProcessor. For example,
            // "ge-0/0/0" and "default@r1" give "ge-0/0/0@default@r1".
            return new StringBuffer().append(ifName).append('@').
                append(vrName).toString();
        } else {
            return null;
        }
    }
}
