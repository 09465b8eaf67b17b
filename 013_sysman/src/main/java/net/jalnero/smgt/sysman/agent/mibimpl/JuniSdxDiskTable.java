/*
 * Maps rows of the disk table to typed variable bindings for the agent. The constructors fix the
 * base OID and register columns 1 through 13. getVarBind casts the entry to JuniSdxDiskEntry and
 * asks its getter for the requested column, so a JuniSdxDiskEntryImpl row yields live values.
 * setEntry turns down every write with one status. The constructors are public, and there is no
 * shared instance.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;
import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXTable;
import jax.AgentXVarBind;

public class JuniSdxDiskTable extends AgentXTable
{
	private static final long[] OID = { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 13, 1, 2, 1 };

	public AgentXVarBind getVarBind( AgentXEntry entry, long column )
	{
		// The full OID is the base array, then the column, then the entry's three-part instance,
		// so column 4 of channel 0, id 2, unit 1 ends in 4.0.2.1.
		AgentXOID oid = new AgentXOID( getOID(), column, entry.getInstance() );
		// Columns 1 to 3 are the keys; 7, 9, 11 and 12 carry truth values as INTEGER; 4, 5 and 8
		// go out as GAUGE32; 13 goes out as COUNTER32.
		switch ( (int) column ) {
		case 1 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskChannel();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 2 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskId();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 3 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskLogicalUnit();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 4 :
			{
				long value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskSize();
				return new AgentXVarBind( oid, AgentXVarBind.GAUGE32, value );
			}
		case 5 :
			{
				long value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskBlockSize();
				return new AgentXVarBind( oid, AgentXVarBind.GAUGE32, value );
			}
		case 6 :
			{
				byte[] value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskUsage();
				return new AgentXVarBind( oid, AgentXVarBind.OCTETSTRING, value );
			}
		case 7 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskShared();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 8 :
			{
				long value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskRate();
				return new AgentXVarBind( oid, AgentXVarBind.GAUGE32, value );
			}
		case 9 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskSMARTCapable();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 10 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskSMARTMIRE();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 11 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskSMARTExceptionCtrl();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 12 :
			{
				int value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskSMARTPerfEnabled();
				return new AgentXVarBind( oid, AgentXVarBind.INTEGER, value );
			}
		case 13 :
			{
				long value = ((JuniSdxDiskEntry) entry).get_juniSdxDiskErrorCount();
				return new AgentXVarBind( oid, AgentXVarBind.COUNTER32, value );
			}
		}

		// Any column outside 1 to 13 gets null instead of a binding.
		return null;
	}

	// All columns are read-only
	public int setEntry( AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb )
	{
		// Every case and the fall-through return 17, so this method never writes to the entry,
		// whatever the phase or value.
		switch ( (int) column ) {
		case 1 :
			return 17;
		case 2 :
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

	public JuniSdxDiskTable()
	{
		oid = new AgentXOID( OID );
		columns.addElement( new Long( 1 ) );
		columns.addElement( new Long( 2 ) );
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

	public JuniSdxDiskTable( boolean shared )
	{
		// Passes shared to the AgentXTable constructor, then registers the same OID and thirteen
		// columns as the no-argument constructor.
		super( shared );
		oid = new AgentXOID( OID );
		columns.addElement( new Long( 1 ) );
		columns.addElement( new Long( 2 ) );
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
