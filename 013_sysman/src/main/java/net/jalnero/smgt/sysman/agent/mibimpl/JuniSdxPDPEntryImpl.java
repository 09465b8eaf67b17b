/*
 * Binds PDP rows to PolicyDecisionPointMI, and getMIName reports that class's name. A static
 * initializer runs once per class and fills the getter map shared by all instances, mapping three
 * MIB counter names to the interface's getter names. The index is held in a local field instead of
 * being read through miget.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxPDPEntryImpl extends JuniSdxPDPEntry
{
	private static Map miGettersMap = null;

    public JuniSdxPDPEntryImpl(ManagementInterface mi, String componentName,
            String miName)
    {
        super(mi, componentName, miName);
    }
    
    public Map getMIGettersMap() {
        return miGettersMap;
    }
    
    /**
     * Resolved on first use, by getMIName or by the static initializer, and reused afterwards; a
     * missing class surfaces as NoClassDefFoundError.
     */
    static Class policyDecisionPointMIClass;

    public String getMIName() {
        Class class_j = policyDecisionPointMIClass;
        if (class_j == null) {
          try { class_j = Class.forName("[Lnet.jalnero.smgt.sysman.mi.PolicyDecisionPointMI;").getComponentType(); } catch ( ClassNotFoundException e ) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
          policyDecisionPointMIClass = class_j;
        }
        return class_j.getName();
    }
    
    static {
	    miGettersMap = new HashMap();
	
	    String[][] mibVar2MIGetter = {
		    {"juniSdxPDPDefaultDecisions", "numberDefaultDecisions"},
		    {"juniSdxPDPServiceDecisions", "numberServiceDecisions"},
		    {"juniSdxPDPErrors", "numberErrors"}};

        Class class_j = policyDecisionPointMIClass;
        if (class_j == null) {
          try { class_j = Class.forName("[Lnet.jalnero.smgt.sysman.mi.PolicyDecisionPointMI;").getComponentType(); } catch ( ClassNotFoundException e ) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
          policyDecisionPointMIClass = class_j;
        }
	    // juniSdxSaeIndex is left out of the mapping, because this class serves it from its own
	    // field.
	    MIBaseEntry.extractMIMembers(class_j, miGettersMap, mibVar2MIGetter);
    }
    
    public void init_juniSdxSaeIndex()
    {
		// After this runs the index is 0, so constructOID gives the suffix .0.
		juniSdxSaeIndex = 0;
    }
    
	public int get_juniSdxSaeIndex() 
	{
		return juniSdxSaeIndex;
	}
	
}
