/*
 * Serves the read-only AM table over AgentX from one lazily created instance with two Counter32
 * columns: 1 for connections opened and 2 for connections closed. getVarBindOpen casts the row to
 * JuniJpsAmEntry, reads the chosen counter and wraps it with the row's OID. setEntry refuses every
 * write.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniJpsAmTable extends MIBaseTable
{

	private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 11, 1, 3, 1, 1 };
	private static JuniJpsAmTable instance = null;

	public static JuniJpsAmTable getInstance()
	{
		if (JuniJpsAmTable.instance == null )
			JuniJpsAmTable.instance = new JuniJpsAmTable();
		return JuniJpsAmTable.instance;
	}

	public AgentXVarBind getVarBindOpen( AgentXEntry entry, long column )
	{
		AgentXOID vbOID = new AgentXOID(getOID(), column, entry.getInstance());
		int i = (int) column;
		// 65 = SNMP Counter32 type tag
		switch (i) {
			case 1 : {
				long value = ((JuniJpsAmEntry)entry).get_juniJpsAmConnectionsOpened();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
			case 2 : {
				long value = ((JuniJpsAmEntry)entry).get_juniJpsAmConnectionsClosed();
				return new AgentXVarBind(vbOID, AgentXVarBind.COUNTER32, value);
			}
		}
		// Any column other than 1 or 2 returns null.
		return null;
	}

	/**
	 * Arguments are ignored; every column and phase gets the same refusal.
	 */
	public int setEntry( AgentXSetPhase phase, AgentXEntry row, long column, AgentXVarBind vb )
	{
		// no column is writable (17 = notWritable)
		return 17;
	}

	/**
	 * The columns registered here must match the cases in getVarBindOpen.
	 */
	private JuniJpsAmTable()
	{
		super();
		oid = new AgentXOID(OID);
		columns.addElement(new Long(1));
		columns.addElement(new Long(2));
	}

	private JuniJpsAmTable(boolean debugFlag)
	{
		super(debugFlag);
		oid = new AgentXOID(OID);
		columns.addElement(new Long(1));
		columns.addElement(new Long(2));
	}

}
