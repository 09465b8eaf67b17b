/*
 * Binds JuniSdxDesEntry rows to DesMI. A static map links each non-index MIB column to a DesMI
 * getter, and the two time columns are scaled to timeticks. Both index values are kept in fields
 * set by the init methods instead of being read through the map, so those methods must run before
 * the index getters or constructOID, or the indices read as zero.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.DesMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxDesEntryImpl extends JuniSdxDesEntry
{
	private static Map miGettersMap = null;
	static
	{
		// Built once per class and shared by every row; the two index columns are absent from it,
		// which is why their getters are overridden below.
		miGettersMap = new HashMap();
		String juniSdxDesEntryMIBVars[][] = {
				/** MIB Variable                                    MI Getter 		Name **/
		/*** JuniSdxDesEntry:                                      ***/
		{ "juniSdxDesConnectionId", 					"connectionId" },
		{ "juniSdxDesHost", 							"dirHost" },
		{ "juniSdxDesPort", 							"dirPort" },
		{ "juniSdxDesType", 							"dirType" },
		{ "juniSdxDesLastDirFailureTime", 				"lastDirConnFailureTime" },
		{ "juniSdxDesLastPrimaryRestoreTime", 			"lastPrimaryRestoreTime" },
		{ "juniSdxDesAvgReadTime", 						"avgReadTime" },
		{ "juniSdxDesAvgWriteTime", 					"avgWriteTime" },
		{ "juniSdxDesReads", 							"nReads" },
		{ "juniSdxDesWrites", 							"nWrites" },
		{ "juniSdxDesEvents", 							"nEvents" }
		};
		extractMIMembers(DesMI.class, miGettersMap, juniSdxDesEntryMIBVars);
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
	public String getMIName() { return DesMI.class.getName(); };

    // the MI reports seconds; SNMP timeticks are hundredths of a second
    public long get_juniSdxDesLastDirFailureTime()
    {
    	// A value of 7 from the MI becomes 700.
    	return super.get_juniSdxDesLastDirFailureTime() * 100;
    }

    public long get_juniSdxDesLastPrimaryRestoreTime()
    {
    	return super.get_juniSdxDesLastPrimaryRestoreTime() * 100;
    }
	
	public void init_juniSdxDesIndex()
	{
		JuniSdxDesTable table = JuniSdxDesTable.getInstance();
		// The index comes from nextIndex for this table and class, keyed by the index column name,
		// and is then stored for get_juniSdxDesIndex.
		Integer index = nextIndex(table, this.getClass(), "juniSdxDesIndex");
		juniSdxDesIndex = index.intValue();
	}
	
	public int get_juniSdxDesIndex()
	{
		return juniSdxDesIndex;
	}
	
	public void init_juniSdxDesClientIndex()
	{
		// The client index is always 0 for these rows.
		juniSdxDesClientIndex = 0;
	}
	
	public int get_juniSdxDesClientIndex()
	{
		return juniSdxDesClientIndex;
	}
	
	public JuniSdxDesEntryImpl(ManagementInterface mi, String componentName, String miName)
	{
		super(mi, componentName, miName);
	}

}
