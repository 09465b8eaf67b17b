/*
 * Abstract streamable value that holds a router name and an interface index as two strings.
 * Subclasses supply the getters. _write and _read fix the wire order as routerName, then
 * intfIndex.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicInterfaceId implements org.omg.CORBA.portable.StreamableValue, NicNetworkData {
	protected String routerName, intfIndex;

	private String[] _truncatable_ids ;

	public abstract String getRouterName();
	public abstract String getInterfaceIndex();

	public void _write( org.omg.CORBA.portable.OutputStream os ) {
		os.write_string( this.routerName );
		os.write_string( this.intfIndex );
	}

	/**
	 * Reads in the same order that _write writes, so swapping either pair would put each string
	 * into the other field.
	 */
	public void _read( org.omg.CORBA.portable.InputStream is ) {
		this.routerName = is.read_string( );
		this.intfIndex = is.read_string( );
	}

	public String[] _truncatable_ids( ) {
		return _truncatable_ids ;
	}

	public org.omg.CORBA.TypeCode _type( ) {
		return net.jalnero.smgt.gateway.nic.protocol.data.NicInterfaceIdHelper.type( );
	}

	/**
	 * Runs from the constructor, so each instance starts with empty strings and with its own
	 * repository id as the only truncatable id.
	 */
	private final void this_( ) {
		_truncatable_ids  = new String[1] ;
		_truncatable_ids[0]= "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicInterfaceId:1.0";
		routerName  = "";
		intfIndex  = "";
	}

	public NicInterfaceId() { this_( ); }
}
