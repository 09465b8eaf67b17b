/*
 * Exposes a read-only SNMP table of eight columns through the AgentX library, as one lazily
 * created instance. getVarBindOpen builds the instance OID from the table OID, the requested
 * column and the entry's instance. It then reads the matching getter of a JuniSaeRouterCommonEntry
 * and wraps the value with that column's SNMP type. Both constructors set the table OID and
 * register columns 1 to 8, which must match the cases of getVarBindOpen.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSaeRouterCommonTable extends MIBaseTable {
	
	/**
	 * JuniSaeRouterCommon table OID
	 */
	private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 3, 1, 7,
			3, 1 };
	
	/**
	 * Single instance
	 */
	private static JuniSaeRouterCommonTable instance = null;
	
	/**
	 * Builds the instance with the no-argument constructor on the first call; later calls return
	 * that same object.
	 */
	public static JuniSaeRouterCommonTable getInstance() {
		if (instance == null) {
			instance = new JuniSaeRouterCommonTable();
		}
		return instance;
	}
	
	/**
	 * The entry must be a JuniSaeRouterCommonEntry, or the cast throws ClassCastException. A
	 * column outside 1 to 8 yields null. For example, column 5 returns the current connections
	 * value typed as GAUGE32, while columns 6 to 8 are COUNTER32.
	 */
	public AgentXVarBind getVarBindOpen(AgentXEntry entry, long column){
		AgentXOID oid;
		oid = new AgentXOID(getOID(),column,entry.getInstance());
		int iValue;
		long lValue;
		byte[] bValue;
		switch((int) column){
			case 1:
				iValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonType();
				return new AgentXVarBind(oid, AgentXVarBind.INTEGER, iValue);
			case 2:
				bValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonSvrAddr();
				return new AgentXVarBind(oid, AgentXVarBind.IPADDRESS, bValue);
			case 3:
				iValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonSvrPort();
				return new AgentXVarBind(oid, AgentXVarBind.INTEGER, iValue);
			case 4:
				lValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonRedirTime();
				return new AgentXVarBind(oid, AgentXVarBind.TIMETICKS, lValue);
			case 5:
				lValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonCurConn();
				return new AgentXVarBind(oid, AgentXVarBind.GAUGE32, lValue);
			case 6:
				lValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonOpenReq();
				return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, lValue);
			case 7:
				lValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonConnAccept();
				return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, lValue);
			case 8:
				lValue = ((JuniSaeRouterCommonEntry)entry).get_juniSaeRouterCommonCloseReq();
				return new AgentXVarBind(oid, AgentXVarBind.COUNTER32, lValue);
		}
		return null;
	}

	/**
	 * The switch has no cases, so every column, phase and value returns 17 without reading the
	 * entry or vb.
	 */
	public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb) {
		switch((int) column){

		}
		// no column of this table is writable (notWritable)
		return 17;
	}

	/**
	 * for single instance
	 */
	private JuniSaeRouterCommonTable() {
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
	}

	/**
	 * Registers the same columns as the no-argument constructor, passing the shared flag to the
	 * base class.
	 */
	private JuniSaeRouterCommonTable(boolean shared) {
		super(shared);
		oid = new AgentXOID(OID);
		columns.addElement(new Long(1));
		columns.addElement(new Long(2));
		columns.addElement(new Long(3));
		columns.addElement(new Long(4));
		columns.addElement(new Long(5));
		columns.addElement(new Long(6));
		columns.addElement(new Long(7));
		columns.addElement(new Long(8));
	}
}
