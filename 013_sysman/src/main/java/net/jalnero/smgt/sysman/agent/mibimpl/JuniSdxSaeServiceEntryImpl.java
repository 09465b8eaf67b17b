/*
 * Binds the per-service SAE row to the ServiceManagerMI interface. That interface is resolved once
 * in the static initializer and passed, with five column-to-member name pairs, to
 * extractMIMembers, which fills the getter map shared by every instance. The row index is held
 * locally and fixed at 0, while the service name is still read through miget.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxSaeServiceEntryImpl extends JuniSdxSaeServiceEntry
{
    private static  Map  miGettersMap = null;
    
    static Class serviceManagerMIClass;
    
    static
    {
        miGettersMap = new HashMap();
        
        // Column name first, MI member second; juniSdxSaeIndex has no pair, because
        // get_juniSdxSaeIndex below returns the local field.
        String mappedVars[][] =
        {
            {"juniSdxSaeServiceName","name"},
            {"juniSdxSaeServiceInstActivations","activations"},
            {"juniSdxSaeServiceInstDeact","deactivations"},
            {"juniSdxSaeServiceCurrentlyActive","numCurrentlyActive"},
            {"juniSdxSaeServiceActivationErrs","activationErrors"}
        };
        
        // resolve the MI interface through its array type
        if(serviceManagerMIClass == null)
            serviceManagerMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.ServiceManagerMI;", false);
        
        extractMIMembers(serviceManagerMIClass, miGettersMap, mappedVars);
    }
    
    public Map getMIGettersMap()
    {
        return miGettersMap;
    }
    
    public String getMIName()
    {
        if(serviceManagerMIClass == null)
            serviceManagerMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.ServiceManagerMI;", false);
        // Yields net.jalnero.smgt.sysman.mi.ServiceManagerMI, the interface's own name, not the
        // array-class string.
        return serviceManagerMIClass.getName();
    }
    
    public void init_juniSdxSaeIndex()
    {
        juniSdxSaeIndex = 0;
    }
    
    public int get_juniSdxSaeIndex()
    {
        return juniSdxSaeIndex;
    }
    
    /**
     * Leaves juniSdxSaeServiceName unset. The name part of the OID comes from
     * get_juniSdxSaeServiceName, which this class does not override.
     */
    public void init_juniSdxSaeServiceName()
    {
    }
    
    /**
     * Returns the component type of the named array class when keepArray is false. A missing class
     * throws NoClassDefFoundError with the original cause attached.
     */
    static Class loadClass(String className, boolean keepArray)
    {
        try
        {
            Class c = Class.forName(className);
            return keepArray ? c : c.getComponentType();
        }
        catch(ClassNotFoundException e)
        {
            // The cast is needed because initCause returns Throwable; it lets the error be thrown
            // unchecked.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    
    public JuniSdxSaeServiceEntryImpl(ManagementInterface mi, String componentName, String miName)
    {
        super(mi, componentName, miName);
    }
}
