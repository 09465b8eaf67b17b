/*
 * Serves the four statistic columns of the policy-engine table to the AgentX layer. A lazily
 * created singleton records the table OID and its column numbers. getVarBindOpen reads one column
 * from a JuniSdxPEnEntry and wraps it with its SNMP type, while setEntry turns every write away
 * with the same code.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxPEnTable
    extends MIBaseTable
{
    private     static              final    long[]                 OID = {1,3,6,1,4,1,4874,6,1,6,1,4,1};

    /**
     * Column numbers start at 2; no column 1 is registered or handled in getVarBindOpen, so the
     * row index is not served as a value.
     */
    private     static              final    int                    JuniSdxPEnPGMods = 2;
    private     static              final    int                    JuniSdxPEnInterfaceClassMods = 3;
    private     static              final    int                    JuniSdxPEnAvgPGModProcTime = 4;
    private     static              final    int                    JuniSdxPEnAvgInfClassModProcTime = 5;

    private     static                       JuniSdxPEnTable        instance = null;

    /**
     * Created on the first call and returned on every later one, so all callers share one column
     * list and OID.
     */
    public static JuniSdxPEnTable getInstance()
    {
        if (instance == null)
        {
            instance = new JuniSdxPEnTable();
        }
        return instance;
    }
    
    public AgentXVarBind getVarBindOpen(
        AgentXEntry entry,
        long column  
    )
    {
        AgentXOID oid;
        // The variable's OID is the table OID, then the column, then the row's instance suffix
        // built by the entry; casting entry to JuniSdxPEnEntry below throws ClassCastException for
        // any other entry type.
        oid = new AgentXOID(getOID(), column, entry.getInstance());
      
        // The (int) cast keeps the low 32 bits of column. The two modification counts go out as
        // COUNTER32 and the two averages as GAUGE32; for example, column 4 yields the average
        // policy-group time as a GAUGE32, while column 1 or 6 falls to the default and returns
        // null.
        switch ((int)column)
        {
             case JuniSdxPEnPGMods : 
             {
                long value = ((JuniSdxPEnEntry)entry).get_juniSdxPEnPGMods();
                  return  (new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value));
             }
             case JuniSdxPEnInterfaceClassMods : 
             {
                long value = ((JuniSdxPEnEntry)entry).get_juniSdxPEnInterfaceClassMods();
                  return  (new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value));
             }
             case JuniSdxPEnAvgPGModProcTime : 
             {
                long value = ((JuniSdxPEnEntry)entry).get_juniSdxPEnAvgPGModProcTime();
                  return  (new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value));
             }
             case JuniSdxPEnAvgInfClassModProcTime : 
             {
                long value = ((JuniSdxPEnEntry)entry).get_juniSdxPEnAvgInfClassModProcTime();
                  return  (new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value));
             }
             default : 
                return (null);
        }
    }

    public int setEntry(
        AgentXSetPhase    agentXPhase,
        AgentXEntry       entry,
        long              vbcolumn,
        AgentXVarBind     newvb
    )
    {
        // The switch has only a default, so every column, known or not, gets 17.
        switch ((int)vbcolumn)
        {
            default : return 17;
        }
    }

    /**
     * Columns are added in the same order as the constants, 2 through 5; the readWrite constructor
     * below registers the identical list after passing its flag to the base.
     */
    private JuniSdxPEnTable()
    {
        oid = new AgentXOID(OID);
        columns.addElement(new Long(JuniSdxPEnPGMods));
        columns.addElement(new Long(JuniSdxPEnInterfaceClassMods));
        columns.addElement(new Long(JuniSdxPEnAvgPGModProcTime));
        columns.addElement(new Long(JuniSdxPEnAvgInfClassModProcTime));
    }

    private JuniSdxPEnTable(
        boolean  readWrite
    )
    {
        super(readWrite);
        oid = new AgentXOID(OID);
        columns.addElement(new Long(JuniSdxPEnPGMods));
        columns.addElement(new Long(JuniSdxPEnInterfaceClassMods));
        columns.addElement(new Long(JuniSdxPEnAvgPGModProcTime));
        columns.addElement(new Long(JuniSdxPEnAvgInfClassModProcTime));
    }
}
