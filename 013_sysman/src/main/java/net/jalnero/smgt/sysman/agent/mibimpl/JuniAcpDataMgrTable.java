package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

/**
 * <p>
 * The JuniAcpDataMgrTable class.
 * </p>
 */
public class JuniAcpDataMgrTable extends MIBaseTable
{
	/**
	 * Table OID. getVarBindOpen appends the column number and then the row instance.
	 */
	private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 12, 1, 3,
			1 };

	/*
	 * The JuniAcpDataMgrTable class is a singleton.
	 */
	private static JuniAcpDataMgrTable instance = null;

	/**
	 * Returns the JuniAcpDataMgrTable unique instance.
	 * 
	 * @return The JuniAcpDataMgrTable unique instance.
	 */
	public static JuniAcpDataMgrTable getInstance()
	{
		if (instance == null)
			instance = new JuniAcpDataMgrTable();
		return instance;
	}

	/**
	 * Returns the VarBind instance for the given entry and column.
	 * 
	 * @param row
	 *            The entry.
	 * @param column
	 *            The column.
	 * @return The VarBind instance for the given entry and column, or null for
	 *         an unknown column.
	 */
	public AgentXVarBind getVarBindOpen(AgentXEntry row, long column)
	{
		// For column 2 of the row with index 0, the OID is the table OID followed by .2.0.
		AgentXOID vboid = new AgentXOID(getOID(), column, row.getInstance());

		// All columns are of type 65 (Counter32)
		switch ((int) column)
		{
			// These case numbers must match the columns registered in the constructors.
			case 1: // juniAcpDataMgrUsersRead

				long numberUserRead = ((JuniAcpDataMgrEntry) row)
						.get_juniAcpDataMgrUsersRead();
				return new AgentXVarBind(vboid, AgentXVarBind.COUNTER32,
						numberUserRead);
			case 2: // juniAcpDataMgrServicesRead

				long numberServiceRead = ((JuniAcpDataMgrEntry) row)
						.get_juniAcpDataMgrServicesRead();
				return new AgentXVarBind(vboid, AgentXVarBind.COUNTER32,
						numberServiceRead);
			case 3: // juniAcpDataMgrCPsRead

				long numberCPsRead = ((JuniAcpDataMgrEntry) row)
						.get_juniAcpDataMgrCPsRead();
				return new AgentXVarBind(vboid, AgentXVarBind.COUNTER32,
						numberCPsRead);
			case 4: // juniAcpDataMgrCPProfilesRead

				long numberCPProfilesRead = ((JuniAcpDataMgrEntry) row)
						.get_juniAcpDataMgrCPProfilesRead();
				return new AgentXVarBind(vboid, AgentXVarBind.COUNTER32,
						numberCPProfilesRead);

			case 5: // juniAcpDataMgrCPObjectsRead

				long numberCPObjectsRead = ((JuniAcpDataMgrEntry) row)
						.get_juniAcpDataMgrCPObjectsRead();
				return new AgentXVarBind(vboid, AgentXVarBind.COUNTER32,
						numberCPObjectsRead);

		}
		// Unknown column numbers yield null instead of a varbind.
		return null;
	}

	/* ---- SET support: (optional) ---- */

	/**
	 * Sets a value for the settable VarBind in the given SetPhase and entry.
	 * 
	 * @param phase
	 *            The SetPhase.
	 * @param row
	 *            The entry to be modified.
	 * @param column
	 *            The column to be modified.
	 * @param vb
	 *            The new value.
	 * @return The status 17 (not writable); no column is settable.
	 * @see jax.AgentXSetPhase
	 */
	public int setEntry(AgentXSetPhase phase, AgentXEntry row, long column,
			AgentXVarBind vb)
	{
		// There are no cases, so every column falls through to the not-writable status.
		switch ((int) column)
		{
			default:
				break;
		}
		return 17;
	}

	private JuniAcpDataMgrTable()
	{
		super();
		oid = new AgentXOID(OID);
		// These register the columns 1 to 5 that getVarBindOpen serves. Add a column here and
		// there together.
		columns.addElement(new Long(1));
		columns.addElement(new Long(2));
		columns.addElement(new Long(3));
		columns.addElement(new Long(4));
		columns.addElement(new Long(5));
	}

	private JuniAcpDataMgrTable(boolean dummy)
	{
		// The flag is passed to the base constructor, and the same five columns are registered.
		super(dummy);
		oid = new AgentXOID(OID);
		columns.addElement(new Long(1));
		columns.addElement(new Long(2));
		columns.addElement(new Long(3));
		columns.addElement(new Long(4));
		columns.addElement(new Long(5));
	}
}
