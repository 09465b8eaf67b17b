/*
 * Serves a read-only agent table as one lazily created shared instance. getInstance builds it
 * once, and the constructor fixes its base OID and registers columns 1 and 3 through 13.
 * getVarBindOpen turns one column of a JuniSdxDesEntry into a typed variable binding, and setEntry
 * answers every write with the same status. Entries are cast without a check, so only
 * JuniSdxDesEntry objects may be passed in.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

public class JuniSdxDesTable extends MIBaseTable
{
	/**
	 * Base OID of the table: each variable's OID is this array followed by the column number and
	 * then the entry's instance suffix, so column 5 of an entry with instance 7 would be this OID
	 * plus 5.7.
	 */
	private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 5, 2, 2, 1 };

	private static JuniSdxDesTable instance = null;
	/**
	 * Creates the table on the first call and returns that same object afterwards; both
	 * constructors are private, so this is the only way to get one.
	 */
	public static JuniSdxDesTable getInstance()
	{
		if ( instance == null )
			instance = new JuniSdxDesTable();
		return instance;
	}

	public AgentXVarBind getVarBindOpen( AgentXEntry entry, long column )
	{
		AgentXOID oid = new AgentXOID( getOID(), column, entry.getInstance() );
		// The long column is narrowed to int for the switch; int getters go out as INTEGER, byte
		// arrays as OCTETSTRING, columns 7 and 8 as TIMETICKS, 9 and 10 as GAUGE32 and 11 to 13 as
		// COUNTER32.
		switch ( (int) column ) {
		case 1 :
			{
				int value = ((JuniSdxDesEntry) entry).get_juniSdxDesClientIndex();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 3 :
			{
				byte[] value = ((JuniSdxDesEntry) entry).get_juniSdxDesConnectionId();
				return new AgentXVarBind( oid, AgentXVarBind.OCTETSTRING, value );
			}
		case 4 :
			{
				byte[] value = ((JuniSdxDesEntry) entry).get_juniSdxDesHost();
				return new AgentXVarBind( oid, AgentXVarBind.OCTETSTRING, value );
			}
		case 5 :
			{
				int value = ((JuniSdxDesEntry) entry).get_juniSdxDesPort();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 6 :
			{
				int value = ((JuniSdxDesEntry) entry).get_juniSdxDesType();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 7 :
			{
				long value = ((JuniSdxDesEntry) entry).get_juniSdxDesLastDirFailureTime();
				return new AgentXVarBind( oid, AgentXVarBind.TIMETICKS, value );
			}
		case 8 :
			{
				long value = ((JuniSdxDesEntry) entry).get_juniSdxDesLastPrimaryRestoreTime();
				return new AgentXVarBind( oid, AgentXVarBind.TIMETICKS, value );
			}
		case 9 :
			{
				long value = ((JuniSdxDesEntry) entry).get_juniSdxDesAvgReadTime();
				return new AgentXVarBind( oid, AgentXVarBind.GAUGE32, value );
			}
		case 10 :
			{
				long value = ((JuniSdxDesEntry) entry).get_juniSdxDesAvgWriteTime();
				return new AgentXVarBind( oid, AgentXVarBind.GAUGE32, value );
			}
		case 11 :
			{
				long value = ((JuniSdxDesEntry) entry).get_juniSdxDesReads();
				return new AgentXVarBind( oid, AgentXVarBind.COUNTER32, value );
			}
		case 12 :
			{
				long value = ((JuniSdxDesEntry) entry).get_juniSdxDesWrites();
				return new AgentXVarBind( oid, AgentXVarBind.COUNTER32, value );
			}
		case 13 :
			{
				long value = ((JuniSdxDesEntry) entry).get_juniSdxDesEvents();
				return new AgentXVarBind( oid, AgentXVarBind.COUNTER32, value );
			}
		}

		// Column 2 has no case and is not registered by either constructor, so it lands here with
		// any other unknown column and yields null.
		return null;
	}

	// All columns are read-only
	public int setEntry( AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb )
	{
		// Every listed column and the fall-through below return the same 17, so no request changes
		// an entry, and phase, entry and vb are never read.
		switch ( (int) column ) {
		case 1 :
			return 17;
		case 3 :
			return 17;
		case 4 :
			return 17;
		case 5 :
			return 17;
		case 6 :
			return 17;
		case 7 :
			return 17;
		case 8 :
			return 17;
		case 9 :
			return 17;
		case 10 :
			return 17;
		case 11 :
			return 17;
		case 12 :
			return 17;
		case 13 :
			return 17;
		}

		return 17;
	}

	private JuniSdxDesTable()
	{
		oid = new AgentXOID( OID );
		columns.addElement( new Long( 1 ) );
		columns.addElement( new Long( 3 ) );
		columns.addElement( new Long( 4 ) );
		columns.addElement( new Long( 5 ) );
		columns.addElement( new Long( 6 ) );
		columns.addElement( new Long( 7 ) );
		columns.addElement( new Long( 8 ) );
		columns.addElement( new Long( 9 ) );
		columns.addElement( new Long( 10 ) );
		columns.addElement( new Long( 11 ) );
		columns.addElement( new Long( 12 ) );
		columns.addElement( new Long( 13 ) );
	}

	private JuniSdxDesTable( boolean shared )
	{
		// Passes shared to the superclass constructor, then sets the same OID and column list as
		// the no-argument constructor.
		super( shared );
		oid = new AgentXOID( OID );
		columns.addElement( new Long( 1 ) );
		columns.addElement( new Long( 3 ) );
		columns.addElement( new Long( 4 ) );
		columns.addElement( new Long( 5 ) );
		columns.addElement( new Long( 6 ) );
		columns.addElement( new Long( 7 ) );
		columns.addElement( new Long( 8 ) );
		columns.addElement( new Long( 9 ) );
		columns.addElement( new Long( 10 ) );
		columns.addElement( new Long( 11 ) );
		columns.addElement( new Long( 12 ) );
		columns.addElement( new Long( 13 ) );
	}
}
