/*
 * Abstract streamable value for an IP address, held both as text and as a variable-length octet
 * array. _write sends the string, then a length, then the octets. _read reverses this, and rejects
 * a negative length with MARSHAL before any octets are read.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicIp implements org.omg.CORBA.portable.StreamableValue, NicNetworkData {
	protected String ipAddress;
	protected byte[] ipAsOctet;
	private String[] _truncatable_ids ;

	public abstract String getAddress();

	public void _write( org.omg.CORBA.portable.OutputStream os ) {
		os.write_string( this.ipAddress );
		// The explicit length prefix lets _read know how many octets follow before it reads them.
		os.write_long(ipAsOctet.length);
		os.write_octet_array( this.ipAsOctet, 0, ipAsOctet.length);
	}

	public void _read( org.omg.CORBA.portable.InputStream is ) {
		this.ipAddress = is.read_string( );
		int ipAsOctetLength = is.read_long();
		if (ipAsOctetLength < 0) {
			throw new org.omg.CORBA.MARSHAL(0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
		}
		this.ipAsOctet = readOctets(is, ipAsOctetLength);
	}

	/**
	 * Reads exactly length octets, growing the buffer in steps. It starts at no more than 1024
	 * bytes and doubles, capped at length. For length 3000, it reads 1024, grows to 2048, reads
	 * 1024 more, grows to min(3000, 4096) = 3000 and reads the last 952. A length of 0 returns an
	 * empty array without reading.
	 */
	private static byte[] readOctets( org.omg.CORBA.portable.InputStream is, int length ) {
		byte[] buf = new byte[Math.min(length, 1024)];
		int read = 0;
		while (read < length) {
			if (read == buf.length) {
				buf = java.util.Arrays.copyOf(buf, (int)Math.min((long)length, 2L * buf.length));
			}
			int n = buf.length - read;
			is.read_octet_array( buf, read, n);
			read += n;
		}
		return buf;
	}

	public String[] _truncatable_ids( ) {
		return _truncatable_ids ;
	}

	public org.omg.CORBA.TypeCode _type( ) {
		return NicIpHelper.type( );
	}

	/**
	 * Runs from the constructor. It sets only the repository id and an empty ipAddress.
	 */
	private final void this_( ) {
		_truncatable_ids  = new String[1] ;
		_truncatable_ids[0]= "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicIp:1.0";
		ipAddress  = "";
	}

	public NicIp() { this_( ); }
}
