/*
 * Serves read-only SNMP rows of nine typed columns through one shared table object. getInstance
 * creates the table on its first call, and the constructor registers column numbers 1 to 9.
 * getVarBindOpen turns a requested column of a JuniSdxLicClientEntry row into a typed
 * AgentXVarBind whose OID is built from the table OID, the column number and the row's instance
 * suffix. setEntry answers every set request with the same error code, whatever the column.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxLicClientTable extends MIBaseTable
{
	/** OID of juniSdxLicClientEntry. */
	private static final long[] OID = 
	{ 
		1, 3, 6, 1, 4, 1, 4874, 6, 1, 8, 1, 9, 1
	};
    /**
     * Created lazily by getInstance; all callers share this one table and its rows.
     */
    private static JuniSdxLicClientTable instance = null;

    public static JuniSdxLicClientTable getInstance()
    {
        if (instance == null)
        {
            instance = new JuniSdxLicClientTable();
        }
        return instance;
    }

    /**
     * Reads one cell of a row. The entry must be a JuniSdxLicClientEntry, or the cast in any
     * matching case throws ClassCastException. A column outside 1 to 9 falls to the empty default
     * and returns null, so callers must handle a null binding. For example, column 5 of a row
     * whose instance is 7 yields an OID built from the table OID, 5 and 7, bound as a 32-bit
     * counter.
     */
    public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
    {
        int    		iValue;
		// Counters, unsigned values and timeticks are read as long, since the unsigned 32-bit
		// range these types carry does not fit in a Java int.
		long   		lValue;
		byte[] 		bytesValue;
        AgentXOID 	vbOID = new AgentXOID(getOID(), column, entry.getInstance());
        AgentXVarBind vb = null;

        switch((int)column)
        {
		case 1:	// juniSdxLicClientApplId	integer 
		    {
			    iValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientApplId();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.INTEGER, iValue);
		    }
			break;
		case 2:	// juniSdxLicClientApplType	integer 
		    {
		        iValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientApplType();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.INTEGER, iValue);
		    }
			break;
		case 3:	// juniSdxLicClientServer	IpAddress 
		    {
		        // The address comes back as raw bytes and is passed unchanged into the binding.
		        bytesValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientServer();
		        vb = new AgentXVarBind(vbOID, 64, bytesValue);
		    }
			break;
		case 4:	// juniSdxLicClientStatus	integer 
		    {
		        iValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientStatus();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.INTEGER, iValue);
		    }
			break;
		case 5:	// juniSdxLicClientRequests	counter 
		    {
		        lValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientRequests();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.COUNTER_32_BIT, lValue);
		    }
			break;
		case 6:	// juniSdxLicClientRequestsDenied	counter 
		    {
		        lValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientRequestsDenied();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.COUNTER_32_BIT, lValue);
		    }
			break;
		case 7:	// juniSdxLicClientLicenses	unsigned 
		    {
		        lValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientLicenses();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.UNSIGNED_32_BIT, lValue);
		    }
			break;
		case 8:	// juniSdxLicClientLastRequestTime	timeticks 
		    {
		        lValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientLastRequestTime();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.TIME_TICKS, lValue);
		    }
			break;
		case 9:	// juniSdxLicClientLeaseExpireTime	timeticks 
		    {
		        lValue = ((JuniSdxLicClientEntry)entry).get_juniSdxLicClientLeaseExpireTime();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.TIME_TICKS, lValue);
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
    
    /**
     * Registers column numbers 1 to 9 in ascending order, matching the cases that getVarBindOpen
     * handles. It is private, so getInstance is the only way to obtain the table.
     */
    private JuniSdxLicClientTable()
    {
        super();
        // Set right after super(), so the table OID is in place before the constructor returns and
        // any row is read.
        oid = new AgentXOID(OID);

        columns.addElement(new Long(1)); // juniSdxLicClientApplId
        columns.addElement(new Long(2)); // juniSdxLicClientApplType
        columns.addElement(new Long(3)); // juniSdxLicClientServer
        columns.addElement(new Long(4)); // juniSdxLicClientStatus
        columns.addElement(new Long(5)); // juniSdxLicClientRequests
        columns.addElement(new Long(6)); // juniSdxLicClientRequestsDenied
        columns.addElement(new Long(7)); // juniSdxLicClientLicenses
        columns.addElement(new Long(8)); // juniSdxLicClientLastRequestTime
        columns.addElement(new Long(9)); // juniSdxLicClientLeaseExpireTime
    }
    
    /**
     * Builds the same column list as the no-argument constructor, passing the shared flag through
     * to MIBaseTable.
     */
    private JuniSdxLicClientTable(boolean shared)
    {
        super(shared);
        oid = new AgentXOID(OID);

        columns.addElement(new Long(1)); // juniSdxLicClientApplId
        columns.addElement(new Long(2)); // juniSdxLicClientApplType
        columns.addElement(new Long(3)); // juniSdxLicClientServer
        columns.addElement(new Long(4)); // juniSdxLicClientStatus
        columns.addElement(new Long(5)); // juniSdxLicClientRequests
        columns.addElement(new Long(6)); // juniSdxLicClientRequestsDenied
        columns.addElement(new Long(7)); // juniSdxLicClientLicenses
        columns.addElement(new Long(8)); // juniSdxLicClientLastRequestTime
        columns.addElement(new Long(9)); // juniSdxLicClientLeaseExpireTime
    }
}
