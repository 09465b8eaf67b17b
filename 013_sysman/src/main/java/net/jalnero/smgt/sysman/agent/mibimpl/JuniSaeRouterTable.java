/*
 * Maps the 24 columns of one SNMP table onto the getters and setters of JuniSaeRouterEntry rows
 * for the AgentX agent. The single table object is reached through getInstance. Its constructor
 * registers the column numbers that getVarBindOpen and setEntry switch on, so the two lists must
 * stay in step. A read builds the cell OID from the table OID, the column and the row's instance
 * suffix, then wraps the entry's value in the SNMP type for that column. Writes are accepted only
 * for columns 4 to 7, and each is type-checked before the entry handles the set phase.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXPDU;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSaeRouterTable extends MIBaseTable
{
	/**
	 * Fixed table OID that the constructors wrap in the inherited oid field; getVarBindOpen
	 * extends it with the column and the row suffix.
	 */
	private static final long[] OID = {1l, 3, 6l, 1l, 4, 1l, 4874l, 6l, 1l, 3, 1l, 7l, 4, 1l};
	/** Instance of JuniSaeRouterTable class */
	private static JuniSaeRouterTable instance = null;

	/**
	 * Creates the table with the no-argument constructor on the first call and returns that same
	 * object on each later call.
	 */
	public static JuniSaeRouterTable getInstance()
	{
		if (instance == null)
		{
			instance = new JuniSaeRouterTable();
		}
		return instance;
	}

	/**
	 * Gets a value from one column, given an entry.
	 * @param  entry	the entry, version based on index contents  
	 * @param  column	subtree id of column to return	 
	 * @return connection to retrieved value
	 */
	public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column)
	{
		// The cell OID is the table OID, then the column, then the entry's instance suffix; it is
		// built before the switch so every case reuses it.
		AgentXOID oid = new AgentXOID(getOID(), column, entry.getInstance());
		// The column picks both the entry getter and the SNMP type. For example, column 8 reads
		// get_juniSaeRouterAddRecv and reports it as COUNTER32, column 14 is the only GAUGE32 and
		// column 5 the only IPADDRESS.
		switch((int)column)
		{
			case 1:
				{
					// Each case casts entry to JuniSaeRouterEntry, so rows handed to this table
					// must be of that type or a ClassCastException follows.
					int value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterType();
					return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
				}
			case 2:
				{
					byte[] value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterClientId();
					return new AgentXVarBind(oid, AgentXVarBind.OCTETSTRING, value);
				}
			case 3:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterUpTime();
					// Columns 3, 11 to 13 and 20 to 22 go out as TIMETICKS built from a long; the
					// counters and the gauge also travel as long values.
					return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
				}
			case 4:
				{
					int value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterRowStatus();
					return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
				}
			case 5:
				{
					byte[] value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterFailOverIp();
					return new AgentXVarBind(oid, AgentXVarBind.IPADDRESS, value);
				}
			case 6:
				{
					int value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterFailOverPort();
					return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
				}
			case 7:
				{
					int value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterUseFailover();
					return new AgentXVarBind(oid, AgentXVarBind.INTEGER, value);
				}
			case 8:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterAddRecv();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 9:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterChgRecv();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 10:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterDelRecv();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 11:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterAddTime();
					return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
				}
			case 12:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterChgTime();
					return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
				}
			case 13:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterDelTime();
					return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
				}
			case 14:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterManagedIntf();
					return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, value);
				}
			case 15:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterUserSessEst();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 16:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterUserSessRem();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 17:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterMsgSent();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 18:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterMsgErrors();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 19:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterMsgTimeouts();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 20:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterMsgTime();
					return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
				}
			case 21:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterJobQTime();
					return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
				}
			case 22:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterJobQAge();
					return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, value);
				}
			case 23:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterJobQAdded();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			case 24:
				{
					long value = ((JuniSaeRouterEntry)entry).get_juniSaeRouterJobQRem();
					return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, value);
				}
			default:
				// Any column outside 1 to 24 yields null instead of a varbind, leaving the caller
				// to report it.
				return null;
		}
	}

	/**
	 * Set a value for one column, given an entry.
	 * @param  entry  the entry
	 * @param  column subtree id of column to be returned 
	 * @param  vb	  connection to set value
	 * @return the AgentX error code (e.g., AgentXPDU.NO_ERROR)
	 */
	public int setEntry(AgentXSetPhase phase,
						AgentXEntry entry, long column, AgentXVarBind vb)
	{
		// Only columns 4 to 7 are writable. The same switch runs for every AgentX set phase, so a
		// varbind of the wrong type is rejected before the entry sees any phase.
		switch((int)column)
		{
			case 4:
				// Row status, failover port and use-failover take INTEGER varbinds, and column 5
				// takes IPADDRESS bytes; a mismatch returns WRONG_TYPE without touching the entry.
				if (vb.getType() != AgentXVarBind.INTEGER) { return AgentXPDU.WRONG_TYPE; }
				return ((JuniSaeRouterEntry)entry).set_juniSaeRouterRowStatus(phase, vb.intValue());
			case 5:
				if (vb.getType() != AgentXVarBind.IPADDRESS) { return AgentXPDU.WRONG_TYPE; }
				return ((JuniSaeRouterEntry)entry).set_juniSaeRouterFailOverIp(phase, vb.bytesValue());
			case 6:
				if (vb.getType() != AgentXVarBind.INTEGER) { return AgentXPDU.WRONG_TYPE; }
				return ((JuniSaeRouterEntry)entry).set_juniSaeRouterFailOverPort(phase, vb.intValue());
			case 7:
				if (vb.getType() != AgentXVarBind.INTEGER) { return AgentXPDU.WRONG_TYPE; }
				return ((JuniSaeRouterEntry)entry).set_juniSaeRouterUseFailover(phase, vb.intValue());
			default:
				// Read-only columns, such as the counters, and unknown columns all answer
				// NOT_WRITABLE.
				return AgentXPDU.NOT_WRITABLE;
		}
	}

	private JuniSaeRouterTable()
	{
		// Sets the inherited oid and registers columns 1 to 24 in order; this list mirrors the
		// cases in getVarBindOpen.
		oid = new AgentXOID(OID);

		columns.addElement(new Long(1l));
		columns.addElement(new Long(2l));
		columns.addElement(new Long(3l));
		columns.addElement(new Long(4l));
		columns.addElement(new Long(5l));
		columns.addElement(new Long(6l));
		columns.addElement(new Long(7l));
		columns.addElement(new Long(8l));
		columns.addElement(new Long(9l));
		columns.addElement(new Long(10l));
		columns.addElement(new Long(11l));
		columns.addElement(new Long(12l));
		columns.addElement(new Long(13l));
		columns.addElement(new Long(14l));
		columns.addElement(new Long(15l));
		columns.addElement(new Long(16l));
		columns.addElement(new Long(17l));
		columns.addElement(new Long(18l));
		columns.addElement(new Long(19l));
		columns.addElement(new Long(20l));
		columns.addElement(new Long(21l));
		columns.addElement(new Long(22l));
		columns.addElement(new Long(23l));
		columns.addElement(new Long(24l));
	}

	private JuniSaeRouterTable(boolean shared)
	{
		// Same setup as the no-argument constructor, with the shared flag passed to the base table
		// first.
		super(shared);

		oid = new AgentXOID(OID);

		columns.addElement(new Long(1l));
		columns.addElement(new Long(2l));
		columns.addElement(new Long(3l));
		columns.addElement(new Long(4l));
		columns.addElement(new Long(5l));
		columns.addElement(new Long(6l));
		columns.addElement(new Long(7l));
		columns.addElement(new Long(8l));
		columns.addElement(new Long(9l));
		columns.addElement(new Long(10l));
		columns.addElement(new Long(11l));
		columns.addElement(new Long(12l));
		columns.addElement(new Long(13l));
		columns.addElement(new Long(14l));
		columns.addElement(new Long(15l));
		columns.addElement(new Long(16l));
		columns.addElement(new Long(17l));
		columns.addElement(new Long(18l));
		columns.addElement(new Long(19l));
		columns.addElement(new Long(20l));
		columns.addElement(new Long(21l));
		columns.addElement(new Long(22l));
		columns.addElement(new Long(23l));
		columns.addElement(new Long(24l));
	}
}
