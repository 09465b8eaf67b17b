/*
 * Serves reads of the per-service SAE table over AgentX through a lazily created singleton. The
 * constructor fixes the table OID and registers columns 1 to 5, and getVarBindOpen maps each of
 * those columns to one getter on a JuniSdxSaeServiceEntry. Column 1 returns the service name as
 * OCTETSTRING, column 4 returns a GAUGE32, and the other three return COUNTER32. setEntry returns
 * 17 for every column, so no value is stored.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxSaeServiceTable extends MIBaseTable
{
    // constants
    private static final long OID[] = { 1L, 3, 6L, 1L, 4, 1L, 4874L, 6L, 1L, 3, 1L, 11L, 1L};
    private static JuniSdxSaeServiceTable instance = null;
    
    public static JuniSdxSaeServiceTable getInstance()
    {
        if(instance == null)
            instance = new JuniSdxSaeServiceTable();
        return instance;
    }
    
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long columnID)
    {
        // Combines this table's OID, the requested column ID and the entry's instance suffix.
        AgentXOID addOID = new AgentXOID(getOID(), columnID, entry.getInstance());
        
        switch((int)columnID)
        {
            case 1: // '\001'
            
            {
                
                byte[] value = ((JuniSdxSaeServiceEntry)entry).get_juniSdxSaeServiceName();
                
                return new AgentXVarBind(addOID,AgentXVarBind.OCTETSTRING,value);
            }
            
            case 2: // '\002'
            {
                long value = ((JuniSdxSaeServiceEntry)entry).get_juniSdxSaeServiceInstActivations();
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
            case 3: // '\003'
            {
                long value = ((JuniSdxSaeServiceEntry)entry).get_juniSdxSaeServiceInstDeact();
                
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
            case 4: // '\004'
            {
                long value = ((JuniSdxSaeServiceEntry)entry).get_juniSdxSaeServiceCurrentlyActive();
                
                // GAUGE32 matches the type string the entry's getter passes to miget; the other
                // numeric columns use COUNTER32 on both sides.
                return new AgentXVarBind(addOID,AgentXVarBind.GAUGE32,value);
            }
            
            case 5: // '\005'
            {
                long value = ((JuniSdxSaeServiceEntry)entry).get_juniSdxSaeServiceActivationErrs();
                
                return new AgentXVarBind(addOID,AgentXVarBind.COUNTER32,value);
            }
            
        }
        // Any column other than 1 to 5 falls through to null.
        return null;
    }
    
    public int setEntry(AgentXSetPhase phase, AgentXEntry instance, long columnID, AgentXVarBind vb)
    {
        switch((int)columnID)
        {
            default:
                // With only a default branch, every column, phase and value gets 17, and vb is
                // never read.
                return 17;
        }
    }
    
    private JuniSdxSaeServiceTable()
    {
        oid = new AgentXOID(OID);
        // These five IDs match the cases in getVarBindOpen and must change together.
        columns.addElement(new Long(1L));
        columns.addElement(new Long(2L));
        columns.addElement(new Long(3L));
        columns.addElement(new Long(4L));
        columns.addElement(new Long(5L));
    }
    
    private JuniSdxSaeServiceTable(boolean multithreaded)
    {
        super(multithreaded);
        oid = new AgentXOID(OID);
        columns.addElement(new Long(1L));
        columns.addElement(new Long(2L));
        columns.addElement(new Long(3L));
        columns.addElement(new Long(4L));
        columns.addElement(new Long(5L));
    }
}
