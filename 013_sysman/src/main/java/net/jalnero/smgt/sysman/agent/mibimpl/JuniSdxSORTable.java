/*
 * Serves the single loaded-policy-group column of the shared-object-repository table. A lazily
 * created singleton registers the table OID and that column. getVarBindOpen wraps the entry's
 * value as a GAUGE32, and setEntry rejects every write with one code.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxSORTable
    extends MIBaseTable
{
    private     static              final    long[]                 OID = {1,3,6,1,4,1,4874,6,1,6,1,6,1};

    /**
     * The only column is number 2; requests for column 1, the index, are not answered.
     */
    private     static              final    int                    JuniSdxSORLoadedPGs = 2;

    private     static                       JuniSdxSORTable        instance = null;

    public static JuniSdxSORTable getInstance()
    {
        if (instance == null)
        {
            instance = new JuniSdxSORTable();
        }
        return instance;
    }
    
    public AgentXVarBind getVarBindOpen(
        AgentXEntry entry,
        long column  
    )
    {
        AgentXOID oid;
        // The variable's OID is the table OID, then the column, then the entry's instance suffix;
        // for example, column 2 with SAE index 0 ends in 2 then 0.
        oid = new AgentXOID(getOID(), column, entry.getInstance());
      
        // The (int) cast keeps the low 32 bits; any value other than 2 returns null, and a non-SOR
        // entry makes the cast throw ClassCastException.
        switch ((int)column)
        {
             case JuniSdxSORLoadedPGs : 
             {
                long value = ((JuniSdxSOREntry)entry).get_juniSdxSORLoadedPGs();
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
        switch ((int)vbcolumn)
        {
            // A lone default branch, so every column gets 17.
            default : return 17;
        }
    }

    private JuniSdxSORTable()
    {
        oid = new AgentXOID(OID);
        columns.addElement(new Long(JuniSdxSORLoadedPGs));
    }

    private JuniSdxSORTable(
        boolean  readWrite
    )
    {
        // Passes readWrite to the base, then registers the same OID and column as the no-argument
        // constructor.
        super(readWrite);
        oid = new AgentXOID(OID);
        columns.addElement(new Long(JuniSdxSORLoadedPGs));
    }
}
