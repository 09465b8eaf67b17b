/*
 * Describes the disk-usage table to the AgentX library. The constructors register columns 1 to 5
 * under a fixed table OID, and getVarBind turns one row and column into a typed value. The getters
 * are called through JuniSdxDiskUsageEntry, so a JuniSdxDiskUsageEntryImpl row runs its refresh
 * check on each read.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXTable;
import jax.AgentXVarBind;

public class JuniSdxDiskUsageTable extends AgentXTable
{
    private static final long[] OID =
    {1, 3, 6, 1, 4, 1, 4874, 6, 1, 13, 1, 3, 1};


    // implements the operation to
    // fetch a single value for a variable (VarBind) from the table
    public AgentXVarBind getVarBind(AgentXEntry entry, long column)
    {
	AgentXOID oid = new AgentXOID(getOID(), column,
				      entry.getInstance());

	// Columns 1 and 4 are INTEGER, 2 and 3 are OCTETSTRING, and column 5 is sent as GAUGE32 from a
	// long. A column outside 1 to 5 yields null.
	switch ((int)column)
	{
	case 1:
	    {
		int value = ((JuniSdxDiskUsageEntry)entry
			     ).get_juniSdxDiskUsageIndex();
		return new AgentXVarBind(oid, AgentXVarBind.INTEGER,
					 value);
	    }

	case 2:
	    {
		byte [] value = ((JuniSdxDiskUsageEntry)entry
				 ).get_juniSdxFileSystemName();
		return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING,
					 value);
	    }

	case 3:
	    {
		byte [] value = ((JuniSdxDiskUsageEntry)entry
				 ).get_juniSdxDiskPath();
		return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING,
					 value);
	    }

	case 4:
	    {
		int value = ((JuniSdxDiskUsageEntry)entry
			     ).get_juniSdxDiskUsedPercentage();
		return new AgentXVarBind(oid, AgentXVarBind.INTEGER,
					 value);
	    }

	case 5:
	    {
		long value = ((JuniSdxDiskUsageEntry)entry
			     ).get_juniSdxDiskTotalSpace();
		return new AgentXVarBind(oid, AgentXVarBind.GAUGE32,
					 value);
	    }
	}
	return null;
    }

    public int setEntry(AgentXSetPhase phase,
			AgentXEntry entry,
			long column,
			AgentXVarBind vb)
    {
	// No column has a case, so every column reaches the same return value.
	switch ((int)column)
	{
	}
	return 17;
    }

    public JuniSdxDiskUsageTable()
    {
	super();
	oid = new AgentXOID(OID);
	columns.addElement(new Long(1));
	columns.addElement(new Long(2));
	columns.addElement(new Long(3));
	columns.addElement(new Long(4));
	columns.addElement(new Long(5));
    }

    /**
     * Registers the same columns as the default constructor; only the flag passed to the
     * superclass differs.
     */
    public JuniSdxDiskUsageTable(boolean shared)
    {
	super(shared);
	oid = new AgentXOID(OID);
	columns.addElement(new Long(1));
	columns.addElement(new Long(2));
	columns.addElement(new Long(3));
	columns.addElement(new Long(4));
	columns.addElement(new Long(5));
    }
}
