/*
 * Serves reads of the SAE data-manager table over AgentX through a lazily created singleton. The
 * constructor fixes the table OID and registers columns 1 to 6. For each of those columns,
 * getVarBindOpen calls one getter on a JuniSdxSaeDataMgrEntry and wraps the value as COUNTER32
 * under an OID built from the table, the column and the row instance. setEntry returns 17 for any
 * column, so no value is ever stored.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxSaeDataMgrTable extends MIBaseTable
{
    // constants
    private static final long OID[] = { 1L, 3, 6L, 1L, 4, 1L, 4874L, 6L, 1L, 3, 1L, 10L, 1L};
    private static JuniSdxSaeDataMgrTable instance = null;
    
    public static JuniSdxSaeDataMgrTable getInstance()
    {
        if(instance == null)
            instance = new JuniSdxSaeDataMgrTable();
        return instance;
    }
    
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long columnID)
    {        
        // The varbind OID combines this table's OID, the requested column ID and the entry's
        // instance suffix.
        AgentXOID addOID = new AgentXOID(getOID(), columnID, entry.getInstance());    
        
        // Every case casts the entry to JuniSdxSaeDataMgrEntry, so any other entry type fails here
        // with ClassCastException.
        switch((int)columnID)
        {
            case 1: // '\001'
            {
                long value = ((JuniSdxSaeDataMgrEntry)entry).get_juniSdxSaeDataMgrServRead();
                             
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
            case 2: // '\002'
            {
                long value = ((JuniSdxSaeDataMgrEntry)entry).get_juniSdxSaeDataMgrServWritten();
               
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
            case 3: // '\003'
            {      
                long value = ((JuniSdxSaeDataMgrEntry)entry).get_juniSdxSaeDataMgrUsersRead();               
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
            case 4: // '\004'
            {
                long value = ((JuniSdxSaeDataMgrEntry)entry).get_juniSdxSaeDataMgrUsersWritten();        
                
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
            case 5: // '\005'
            {
               long value = ((JuniSdxSaeDataMgrEntry)entry).get_juniSdxSaeDataMgrServProfRead();                
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
            case 6: // '\006'
            {
                long value= ((JuniSdxSaeDataMgrEntry)entry).get_juniSdxSaeDataMgrServProfWritten();
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
        }
        // Reached for any column outside 1 to 6, so the caller gets null instead of a varbind.
        return null;
    }
    
    public int setEntry(AgentXSetPhase phase, AgentXEntry instance, long columnID, AgentXVarBind vb)
    {
        switch((int)columnID)
        {
            default:
                // With only a default branch, every column, phase and value gets the same 17, and
                // vb is never read.
                return 17;
        }
    }
    
    private JuniSdxSaeDataMgrTable()
    {
        oid = new AgentXOID(OID);
        // These six IDs match the cases in getVarBindOpen; a new column must be added both here
        // and there.
        columns.addElement(new Long(1L));
        columns.addElement(new Long(2L));
        columns.addElement(new Long(3L));
        columns.addElement(new Long(4L));
        columns.addElement(new Long(5L));
        columns.addElement(new Long(6L));
    }
    
    private JuniSdxSaeDataMgrTable(boolean multithreaded)
    {
        // Same setup as the no-argument constructor, except that the flag is handed to
        // MIBaseTable.
        super(multithreaded);
        oid = new AgentXOID(OID);
        columns.addElement(new Long(1L));
        columns.addElement(new Long(2L));
        columns.addElement(new Long(3L));
        columns.addElement(new Long(4L));
        columns.addElement(new Long(5L));
        columns.addElement(new Long(6L));
    }
}
