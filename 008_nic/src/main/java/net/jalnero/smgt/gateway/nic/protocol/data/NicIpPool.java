/*
 * Abstract streamable value that carries an IP pool as a single string. The string is written and
 * read as its only member.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicIpPool implements org.omg.CORBA.portable.StreamableValue, NicNetworkData  {
	protected String poolAsString;

	private String[] _truncatable_ids ;

	public abstract String getPoolAsString();

	public void _write( org.omg.CORBA.portable.OutputStream os ) {
		os.write_string( this.poolAsString );
	}

	public void _read( org.omg.CORBA.portable.InputStream is ) {
		this.poolAsString = is.read_string( );
	}

	public String[] _truncatable_ids( ) {
		return _truncatable_ids ;
	}

	public org.omg.CORBA.TypeCode _type( ) {
		return NicIpPoolHelper.type( );
	}

	/**
	 * Runs from the constructor, so poolAsString starts as an empty string and the repository id
	 * is the only truncatable id.
	 */
	private final void this_( ) {
		_truncatable_ids  = new String[1] ;
		_truncatable_ids[0]= "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicIpPool:1.0";
		poolAsString  = "";
	}

	public NicIpPool() { this_( ); }
}
