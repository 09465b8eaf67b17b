/*
 * Serves the read-only AM connection table over AgentX from one lazily created instance. The
 * instance registers eleven columns, 1 to 11, under a fixed OID. getVarBindOpen turns a row and
 * column number into a var bind: it calls the matching getter on the row, cast to
 * JuniJpsAmConnEntry, and tags the value with its SNMP type. Writes are refused for every column.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniJpsAmConnTable extends MIBaseTable
{

	private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 11, 1, 3, 2, 1 };
	private static JuniJpsAmConnTable instance = null;

	/**
	 * Creates the table on the first call and hands back that same object afterwards; both
	 * constructors are private, so this is the only way to obtain it from outside.
	 */
	public static JuniJpsAmConnTable getInstance()
	{
		if (JuniJpsAmConnTable.instance == null )
			JuniJpsAmConnTable.instance = new JuniJpsAmConnTable();
		return JuniJpsAmConnTable.instance;
	}

	public AgentXVarBind getVarBindOpen( AgentXEntry entry, long column )
	{
		// The var bind's OID is built from the table OID, the requested column and the row's own
		// instance suffix.
		AgentXOID vbOID = new AgentXOID(getOID(), column, entry.getInstance());
		// The switch needs an int; the column numbers handled here run only from 1 to 11.
		int i = (int) column;
		// SNMP type tags: 64 IpAddress, 2 Integer, 67 TimeTicks, 4 OctetString, 65 Counter32
		switch (i) {
			case 1 : {
				// Every case casts the row to JuniJpsAmConnEntry, so a row of any other type
				// throws ClassCastException here.
				byte[] value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnAddress();
				return new AgentXVarBind(vbOID, AgentXVarBind.IPADDRESS, value);
			}
			case 2 : {
				int value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnPort();
				return new AgentXVarBind(vbOID, AgentXVarBind.INTEGER, value);
			}
			case 3 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnUpTime();
				return new AgentXVarBind(vbOID, AgentXVarBind.TIMETICKS, value);
			}
			case 4 : {
				byte[] value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnCopsVersion();
				return new AgentXVarBind(vbOID, AgentXVarBind.OCTETSTRING, value);
			}
			case 5 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnSsqsRcvd();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
			case 6 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnSscsSent();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
			case 7 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnDecsRcvd();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
			case 8 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnInvalidDecsRcvd();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
			case 9 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnDecsRejected();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
			case 10 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnDecsDicarded();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
			case 11 : {
				long value = ((JuniJpsAmConnEntry)entry).get_juniJpsAmConnRptsSent();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
		}
		// A column outside 1 to 11 yields null instead of a var bind, so callers must be ready for
		// null.
		return null;
	}

	/**
	 * The phase, row, column and value are all ignored, so every set phase gets the same answer.
	 */
	public int setEntry( AgentXSetPhase phase, AgentXEntry row, long column, AgentXVarBind vb )
	{
		// no column is writable (17 = notWritable)
		return 17;
	}

	/**
	 * Registers columns 1 to 11 in order; each one needs a matching case in getVarBindOpen, or
	 * reads of it return null.
	 */
	private JuniJpsAmConnTable()
	{
		super();
		oid = new AgentXOID(OID);
		columns.addElement(new Long(1));
		columns.addElement(new Long(2));
		columns.addElement(new Long(3));
		columns.addElement(new Long(4));
		columns.addElement(new Long(5));
		columns.addElement(new Long(6));
		columns.addElement(new Long(7));
		columns.addElement(new Long(8));
		columns.addElement(new Long(9));
		columns.addElement(new Long(10));
		columns.addElement(new Long(11));
	}

	/**
	 * Same OID and column setup as the no-argument constructor, with debugFlag passed on to the
	 * base class.
	 */
	private JuniJpsAmConnTable(boolean debugFlag)
	{
		super(debugFlag);
		oid = new AgentXOID(OID);
		columns.addElement(new Long(1));
		columns.addElement(new Long(2));
		columns.addElement(new Long(3));
		columns.addElement(new Long(4));
		columns.addElement(new Long(5));
		columns.addElement(new Long(6));
		columns.addElement(new Long(7));
		columns.addElement(new Long(8));
		columns.addElement(new Long(9));
		columns.addElement(new Long(10));
		columns.addElement(new Long(11));
	}

}
