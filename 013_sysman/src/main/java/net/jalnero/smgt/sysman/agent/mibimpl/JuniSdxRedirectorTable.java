/*
 * Serves the eleven redirector columns to the AgentX layer from one lazily built table instance.
 * The constructor records the table OID and the column numbers 1 to 11. For each request,
 * getVarBindOpen builds the variable OID from the table, the column and the entry's instance
 * suffix. It then reads that column from a JuniSdxRedirectorEntry and wraps the value with its
 * SNMP type. setEntry rejects writes to every column with a single code.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxRedirectorTable
    extends MIBaseTable
{
    private     static              final    long[]                 OID = {1,3,6,1,4,1,4874,6,1,9,1,7,1};

    /**
     * Column 1 is the row index itself and, unlike the policy-engine table, it is both registered
     * and answered in getVarBindOpen.
     */
    private     static              final    int                    JuniSdxRedirIndex = 1;
    private     static              final    int                    JuniSdxRedirUpTime = 2;
    private     static              final    int                    JuniSdxRedirAcceptedRequests = 3;
    private     static              final    int                    JuniSdxRedirRejectedRequests = 4;
    private     static              final    int                    JuniSdxRedirUBs = 5;
    private     static              final    int                    JuniSdxRedirUBLimitReached = 6;
    private     static              final    int                    JuniSdxRedirUBDecrement = 7;
    private     static              final    int                    JuniSdxRedirUBMax = 8;
    private     static              final    int                    JuniSdxRedirGBLimitReached = 9;
    private     static              final    int                    JuniSdxRedirGBDecrement = 10;
    private     static              final    int                    JuniSdxRedirGBMax = 11;

    private     static                       JuniSdxRedirectorTable instance = null;

    /**
     * The instance is created on the first call and returned on each later call, so every caller
     * sees the same column list.
     */
    public static JuniSdxRedirectorTable getInstance()
    {
        if (instance == null)
        {
            instance = new JuniSdxRedirectorTable();
        }
        return instance;
    }
    
    public AgentXVarBind getVarBindOpen(
        AgentXEntry entry,
        long column  
    )
    {
        AgentXOID oid;
        // The instance suffix comes from the entry; for a JuniSdxRedirectorEntryImpl after init it
        // is the index 0, giving table OID plus column plus 0.
        oid = new AgentXOID(getOID(), column, entry.getInstance());
      
        // The (int) cast keeps only the low 32 bits, so a column of 4294967298 is handled as 2.
        // The entry cast throws ClassCastException if the entry is not a redirector entry.
        switch ((int)column)
        {
             case JuniSdxRedirIndex : 
             {
                // For JuniSdxRedirectorEntryImpl rows this is the field set by
                // init_juniSdxRedirIndex, not a miget lookup.
                int value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirIndex();
                  return  (new AgentXVarBind(oid, AgentXVarBind.INTEGER, value));
             }
             case JuniSdxRedirUpTime : 
             {
                long value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirUpTime();
                  // Uptime is the only TIMETICKS column, and it is read as a long.
                  return  (new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value));
             }
             case JuniSdxRedirAcceptedRequests : 
             {
                long value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirAcceptedRequests();
                  return  (new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value));
             }
             case JuniSdxRedirRejectedRequests : 
             {
                long value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirRejectedRequests();
                  return  (new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value));
             }
             case JuniSdxRedirUBs : 
             {
                // The user-bucket count is a GAUGE32, a level that can fall, while the surrounding
                // request and limit-reached columns are COUNTER32.
                long value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirUBs();
                  return  (new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value));
             }
             case JuniSdxRedirUBLimitReached : 
             {
                long value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirUBLimitReached();
                  return  (new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value));
             }
             case JuniSdxRedirUBDecrement : 
             {
                // The decrement and max columns are read as int and sent as INTEGER; the user and
                // global bucket pairs follow the same pattern.
                int value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirUBDecrement();
                  return  (new AgentXVarBind(oid, AgentXVarBind.INTEGER, value));
             }
             case JuniSdxRedirUBMax : 
             {
                int value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirUBMax();
                  return  (new AgentXVarBind(oid, AgentXVarBind.INTEGER, value));
             }
             case JuniSdxRedirGBLimitReached : 
             {
                long value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirGBLimitReached();
                  return  (new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value));
             }
             case JuniSdxRedirGBDecrement : 
             {
                int value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirGBDecrement();
                  return  (new AgentXVarBind(oid, AgentXVarBind.INTEGER, value));
             }
             case JuniSdxRedirGBMax : 
             {
                int value = ((JuniSdxRedirectorEntry)entry).get_juniSdxRedirGBMax();
                  return  (new AgentXVarBind(oid, AgentXVarBind.INTEGER, value));
             }
             // Any column outside 1 to 11 returns null rather than a variable.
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
        // Only a default branch exists, so every write, for every column, returns 17.
        switch ((int)vbcolumn)
        {
            default : return 17;
        }
    }

    private JuniSdxRedirectorTable()
    {
        oid = new AgentXOID(OID);
        // These are added in ascending order, 1 through 11, matching the constants above.
        columns.addElement(new Long(JuniSdxRedirIndex));
        columns.addElement(new Long(JuniSdxRedirUpTime));
        columns.addElement(new Long(JuniSdxRedirAcceptedRequests));
        columns.addElement(new Long(JuniSdxRedirRejectedRequests));
        columns.addElement(new Long(JuniSdxRedirUBs));
        columns.addElement(new Long(JuniSdxRedirUBLimitReached));
        columns.addElement(new Long(JuniSdxRedirUBDecrement));
        columns.addElement(new Long(JuniSdxRedirUBMax));
        columns.addElement(new Long(JuniSdxRedirGBLimitReached));
        columns.addElement(new Long(JuniSdxRedirGBDecrement));
        columns.addElement(new Long(JuniSdxRedirGBMax));
    }

    private JuniSdxRedirectorTable(
        boolean  readWrite
    )
    {
        // Registers the same OID and columns as the no-argument constructor after handing
        // readWrite to the base class.
        super(readWrite);
        oid = new AgentXOID(OID);
        columns.addElement(new Long(JuniSdxRedirIndex));
        columns.addElement(new Long(JuniSdxRedirUpTime));
        columns.addElement(new Long(JuniSdxRedirAcceptedRequests));
        columns.addElement(new Long(JuniSdxRedirRejectedRequests));
        columns.addElement(new Long(JuniSdxRedirUBs));
        columns.addElement(new Long(JuniSdxRedirUBLimitReached));
        columns.addElement(new Long(JuniSdxRedirUBDecrement));
        columns.addElement(new Long(JuniSdxRedirUBMax));
        columns.addElement(new Long(JuniSdxRedirGBLimitReached));
        columns.addElement(new Long(JuniSdxRedirGBDecrement));
        columns.addElement(new Long(JuniSdxRedirGBMax));
    }
}
