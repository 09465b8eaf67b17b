package net.jalnero.smgt.gateway.nic.agent.dl;

import java.util.List;

import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.gateway.nic.data.NetworkData;

/**
 * Interface for processing the attribute values of an DL object.
 * The class will receive the attributes of the returning object and format 
 * them to key strings to be reported by the agent.
 */

public interface DlAttributeProcessor
{
    /**
     * Format attributes of returning object to string forms.
     * Since this method returns an array, it can produce several
     * strings from one object.
     * 
     * @param dn DN of the imported object
     * @param obj Object matched
     * @return array of formatted strings
     */
    public String[] getStringForms(String dn,SmgtObject obj);


    /**
     * Send the set of attribute names to the processor. 
     * Method should be called once only when the class is first 
     * instantiated.
     * 
     * @param dt NetworkData type to know which data type class we should use
     * @param attrNames List of strings which are the attribute names to be used.
     */
    public void setAttributeNames(NetworkData dt,List attrNames);
}
