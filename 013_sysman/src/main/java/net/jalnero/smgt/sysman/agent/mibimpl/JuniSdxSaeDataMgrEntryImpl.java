/*
 * Binds the SAE data-manager MIB row to the DataManagerMI interface. A static initializer resolves
 * that interface and passes it, with six pairs of MIB column name and MI member name, to
 * extractMIMembers, which fills the getter map that every instance shares through getMIGettersMap.
 * The row index is held in a local field rather than read through the management interface.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxSaeDataMgrEntryImpl extends JuniSdxSaeDataMgrEntry
{
    private static  Map  miGettersMap = null;
    
    static Class dataManagerMIClass;
    
    static
    {
        miGettersMap = new HashMap();
        
        // Each pair holds the MIB column name first and the MI member name second, e.g.
        // juniSdxSaeDataMgrServRead goes with numberServicesRead.
        String mappedVars[][] = 
        {
            {"juniSdxSaeDataMgrServRead" , "numberServicesRead"},
            {"juniSdxSaeDataMgrServWritten" , "numberServicesWritten"},
            {"juniSdxSaeDataMgrUsersRead" , "numberUsersRead"},
            {"juniSdxSaeDataMgrUsersWritten" , "numberUsersWritten"},
            {"juniSdxSaeDataMgrServProfRead" , "numberServiceProfilesRead"},
            {"juniSdxSaeDataMgrServProfWritten" , "numberServiceProfilesWritten"}
        };
        
        // resolve the MI interface through its array type
        if(dataManagerMIClass == null)
            dataManagerMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.DataManagerMI;", false);
        
        // Must run after the loadClass call, because it receives the resolved interface Class
        // rather than a name.
        extractMIMembers(dataManagerMIClass, miGettersMap, mappedVars);
    }
    
    public Map getMIGettersMap()
    {
        return miGettersMap;
    }
    
    public String getMIName()
    {
        if(dataManagerMIClass == null)
            dataManagerMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.DataManagerMI;", false);
        // Yields the interface's own name, net.jalnero.smgt.sysman.mi.DataManagerMI, not the
        // array-class string given to loadClass.
        return dataManagerMIClass.getName();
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
     * With keepArray false this returns the array's component type, so "[L...DataManagerMI;" yields the
     * DataManagerMI interface itself. A missing class becomes a NoClassDefFoundError whose cause
     * is the ClassNotFoundException.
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
            // initCause returns Throwable, so the cast is what lets this be thrown as an unchecked
            // Error without a throws clause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    
    public JuniSdxSaeDataMgrEntryImpl(ManagementInterface mi, String componentName, String miName)
    {
        super(mi, componentName, miName);
    }
    
    
}
