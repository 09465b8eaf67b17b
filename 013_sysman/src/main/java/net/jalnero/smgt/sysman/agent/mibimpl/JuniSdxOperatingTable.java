package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXTable;
import jax.AgentXVarBind;

/**
 * Read-only table of sensor readings. JuniSdxOperatingTableImpl adds the rows and supplies their
 * data.
 */
public class JuniSdxOperatingTable extends AgentXTable
{
	/** OID of juniSdxOperatingEntry. */
	private static final long[] OID = { 
		1, 3, 6, 1, 4, 1, 4874, 6, 1, 13, 1, 1, 1
		};


    /**
     * Builds the variable for one column of one row from the entry getters, which
     * JuniSdxOperatingEntryImpl overrides to read live data. Its OID is the table OID, then the
     * column, then the row instance. Any column outside 1 to 7 returns null.
     */
    public AgentXVarBind getVarBind(AgentXEntry entry, long column)
    {
        int    		iValue;
		byte[] 		bytesValue;
        AgentXOID 	vbOID = new AgentXOID(getOID(), column, entry.getInstance());
        AgentXVarBind vb = null;

        switch((int)column)
        {
		case 1:	// juniSdxOperatingIndex	integer 
		    {
			    iValue = ((JuniSdxOperatingEntry)entry).get_juniSdxOperatingIndex();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.INTEGER, iValue);
		    }
			break;
		case 2:	// juniSdxOperatingLocation	OCTET STRING 
		    {
		        // Columns 2 to 6 go out as raw bytes. The Impl getters produce them with
		        // String.getBytes, which uses the platform default charset.
		        bytesValue = ((JuniSdxOperatingEntry)entry).get_juniSdxOperatingLocation();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.OCTET_STRING, bytesValue);
		    }
			break;
		case 3:	// juniSdxOperatingSensor	OCTET STRING 
		    {
		        bytesValue = ((JuniSdxOperatingEntry)entry).get_juniSdxOperatingSensor();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.OCTET_STRING, bytesValue);
		    }
			break;
		case 4:	// juniSdxOperatingValue	OCTET STRING 
		    {
		        bytesValue = ((JuniSdxOperatingEntry)entry).get_juniSdxOperatingValue();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.OCTET_STRING, bytesValue);
		    }
			break;
		case 5:	// juniSdxOperatingUnits	OCTET STRING 
		    {
		        bytesValue = ((JuniSdxOperatingEntry)entry).get_juniSdxOperatingUnits();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.OCTET_STRING, bytesValue);
		    }
			break;
		case 6:	// juniSdxOperatingStatus	OCTET STRING 
		    {
		        bytesValue = ((JuniSdxOperatingEntry)entry).get_juniSdxOperatingStatus();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.OCTET_STRING, bytesValue);
		    }
			break;
		case 7:	// juniSdxOperatingIntValue	integer 
		    {
		        iValue = ((JuniSdxOperatingEntry)entry).get_juniSdxOperatingIntValue();
		        vb = new AgentXVarBind(vbOID, AgentXVarBind.INTEGER, iValue);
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
    
    public JuniSdxOperatingTable()
    {
        super();
        oid = new AgentXOID(OID);

        // The registered columns must match the switch cases in getVarBind. A registered column
        // without a case returns null.
        columns.addElement(new Long(1)); // juniSdxOperatingIndex
        columns.addElement(new Long(2)); // juniSdxOperatingLocation
        columns.addElement(new Long(3)); // juniSdxOperatingSensor
        columns.addElement(new Long(4)); // juniSdxOperatingValue
        columns.addElement(new Long(5)); // juniSdxOperatingUnits
        columns.addElement(new Long(6)); // juniSdxOperatingStatus
        columns.addElement(new Long(7)); // juniSdxOperatingIntValue
    }
    
    public JuniSdxOperatingTable(boolean shared)
    {
        super(shared);
        oid = new AgentXOID(OID);

        // Registers the same columns as the no-argument constructor and passes shared to
        // AgentXTable unchanged.
        columns.addElement(new Long(1)); // juniSdxOperatingIndex
        columns.addElement(new Long(2)); // juniSdxOperatingLocation
        columns.addElement(new Long(3)); // juniSdxOperatingSensor
        columns.addElement(new Long(4)); // juniSdxOperatingValue
        columns.addElement(new Long(5)); // juniSdxOperatingUnits
        columns.addElement(new Long(6)); // juniSdxOperatingStatus
        columns.addElement(new Long(7)); // juniSdxOperatingIntValue
    }
}
