package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 * Read-only table of policy decision counters. All callers share the one instance returned by
 * getInstance.
 */
public class JuniSdxPDPTable extends MIBaseTable
{
	/** OID of juniSdxPDPEntry. */
	private static final long[] OID = { 
		1, 3, 6, 1, 4, 1, 4874, 6, 1, 6, 1, 5, 1
	};

    private static JuniSdxPDPTable instance = null;
    
    public static JuniSdxPDPTable getInstance()
    {
        if (instance == null)
        {
            instance = new JuniSdxPDPTable();
        }
        return instance;
    }

    /**
     * Serves only columns 2 to 4. Column 1, juniSdxSaeIndex, is the row index and returns null
     * here, like any unknown column.
     */
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
    {
		long   		lValue;
        AgentXOID 	vbOID = new AgentXOID(getOID(), column, entry.getInstance());
        AgentXVarBind vb = null;

        switch((int)column)
        {
		case 2:	// juniSdxPDPDefaultDecisions	counter 
		    {
		        lValue = ((net.jalnero.smgt.sysman.agent.mibimpl.JuniSdxPDPEntry)entry).get_juniSdxPDPDefaultDecisions();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.COUNTER_32_BIT, lValue);
		    }
			break;
		case 3:	// juniSdxPDPServiceDecisions	counter 
		    {
		        lValue = ((net.jalnero.smgt.sysman.agent.mibimpl.JuniSdxPDPEntry)entry).get_juniSdxPDPServiceDecisions();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.COUNTER_32_BIT, lValue);
		    }
			break;
		case 4:	// juniSdxPDPErrors	counter 
		    {
		        lValue = ((net.jalnero.smgt.sysman.agent.mibimpl.JuniSdxPDPEntry)entry).get_juniSdxPDPErrors();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.COUNTER_32_BIT, lValue);
		    }
			break;
        default:
            
        }
        return vb;
    }

    /**
    * Rejects every set request; no column of this table is writable.
    * @param phase the AgentXSetPhase for this set request.
    * @param entry the AgentXEntry of this table entry.
    * @param column
    * @param vb    the AgentXVarBind specifying the new value of the table entry.
    *
    * @return 17 (notWritable)
    * @see AgentXSetPhase
    * @see AgentXEntry
    */
    public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb)
    {
        switch ((int)column)
        {
		default:
			return 17;
        }
    }
    
    private JuniSdxPDPTable()
    {
        super();
        oid = new AgentXOID(OID);

        // Column 1 is left unregistered, matching the switch in getVarBindOpen.
        columns.addElement(new Long(2)); // juniSdxPDPDefaultDecisions
        columns.addElement(new Long(3)); // juniSdxPDPServiceDecisions
        columns.addElement(new Long(4)); // juniSdxPDPErrors
    }
    
    private JuniSdxPDPTable(boolean shared)
    {
        super(shared);
        oid = new AgentXOID(OID);

        columns.addElement(new Long(2)); // juniSdxPDPDefaultDecisions
        columns.addElement(new Long(3)); // juniSdxPDPServiceDecisions
        columns.addElement(new Long(4)); // juniSdxPDPErrors
    }
}
