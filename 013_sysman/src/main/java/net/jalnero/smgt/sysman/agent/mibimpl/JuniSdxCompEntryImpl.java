package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.CompMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxCompEntryImpl extends JuniSdxCompEntry
{
	private static Map miGettersMap = null;
	/**
	 * Built once when the class loads and shared by every entry. Slot and name are mapped like the
	 * other variables because their values come from the MI.
	 */
	static
	{
		miGettersMap = new HashMap();
		String juniSdxCompEntryMIBVars[][] = {
				/** MIB Variable                                    MI Getter 		Name **/
		/** JuniSdxCompEntry:                                **/
		{ "juniSdxCompSlot", 							"slot" },
		{ "juniSdxCompName", 							"name" },
		{ "juniSdxCompOperStatus", 		  				"operStatus" },
		{ "juniSdxCompAdminStatus",  					"adminStatus" },
		{ "juniSdxCompVersion", 						"version" }
		};
		extractMIMembers(CompMI.class, miGettersMap, juniSdxCompEntryMIBVars);
	}

    /**
     * Gets this entry's MI getters map.
     *      
     * @return Map of MIB variable names to MI getters.
     */
    public Map getMIGettersMap() 
    { 
        return miGettersMap; 
    }
	/**
	 * Names the MI by the CompMI class name.
	 */
	public String getMIName() { return CompMI.class.getName(); };
	
	public void init_juniSdxCompSlot()
	{
		// does nothing; set in the MI
	}

	public void init_juniSdxCompName()
	{
		// does nothing; set in the MI
	}
	
	public JuniSdxCompEntryImpl(ManagementInterface mi, String componentName, String miName)
	{
		super(mi, componentName, miName);
	}

}
