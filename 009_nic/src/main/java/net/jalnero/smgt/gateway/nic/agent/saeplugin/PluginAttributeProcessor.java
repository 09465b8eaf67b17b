package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;

/**
 * General interface for all SAE attribute processing classes
 */
public interface PluginAttributeProcessor {
    /**
     * Receives the names of the SAE attributes that this plugin attribute 
     * processor is responsible for representing in string form. Implementing 
     * classes are not necessary required to store all attribute names received.
     * 
     * @param aDataType the kind of data that this processor is responsible for
     * @param attrNames the names of the attributes
     * @throws IllegalArgumentException
     */
    public void setAttributeNames(NetworkData aDataType,
                                  PluginAttribute[] attrNames);
    
    /**
     * Collects the invocation parameters of an SAE event that this particular 
     * processor is responsible for and creates a string representation.
     * 
     * @param aAttrs the invocation parameters of the SAE event
     * @return the string representation. Null if the attributes of interest 
     * cannot be found
     */
    public String getStringForm(NameValue[] aAttrs);
}
