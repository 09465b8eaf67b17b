/*
 * Helper for NicQueryResolver references. It inserts and extracts them in Any values, reads and
 * writes them on streams, and narrows generic CORBA references to the typed interface. A reference
 * that is already a local NicQueryResolver is returned by cast. A remote one is wrapped in a
 * _NicQueryResolverStub that shares its delegate. The checked narrow asks the target whether it
 * supports id() before wrapping it.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicQueryResolverHelper {

	public static final void insert( Any any, NicQueryResolver value ) {
		any.insert_Object( value );
	}

	public static final NicQueryResolver extract( Any any ) {
		return narrow( any.extract_Object() );
	}

	public static final TypeCode type() {
		ORB orb = ORB.init();

		return orb.create_interface_tc( "IDL:net/jalnero/smgt/gateway/nic/protocol/NicQueryResolver:1.0", "NicQueryResolver" );
	}

	public static final String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicQueryResolver:1.0";
	}

	public static final NicQueryResolver read( InputStream input ) {
		return narrow( input.read_Object() );
	}

	public static final void write( OutputStream output, NicQueryResolver value ) {
		output.write_Object( value );
	}

	/**
	 * Passing null through this overload gives BAD_PARAM, because null is an instance of neither
	 * type.
	 */
	public static final NicQueryResolver narrow( java.lang.Object obj ) {
		if ( obj instanceof NicQueryResolver ) {
			return ( NicQueryResolver ) obj;
		} else if ( obj instanceof org.omg.CORBA.Object ) {
			return narrow( ( ( org.omg.CORBA.Object ) obj ) );
		} else {
			throw new org.omg.CORBA.BAD_PARAM( "Failed to narrow in helper" );
		}
	}

	public static final NicQueryResolver narrow( org.omg.CORBA.Object obj ) {
		if ( obj == null ) {
			return null;
		}
		try {
			return ( NicQueryResolver ) obj;
		} catch ( java.lang.ClassCastException ex ) {
			if ( obj._is_a( id() ) ) {
				_NicQueryResolverStub stub = new _NicQueryResolverStub();
				stub._set_delegate( ( ( ObjectImpl ) obj )._get_delegate() );
				return stub;
			}
		}
		throw new org.omg.CORBA.BAD_PARAM( "Narrow failed" );
	}

	/**
	 * Unlike narrow, this skips the _is_a query, so any non-null reference gets a stub; a mismatch
	 * surfaces only when resolve is called.
	 */
	public static final NicQueryResolver unchecked_narrow( org.omg.CORBA.Object obj ) {
		if ( obj == null ) {
			return null;
		}
		try {
			return ( NicQueryResolver ) obj;
		} catch ( java.lang.ClassCastException ex ) {
			_NicQueryResolverStub stub = new _NicQueryResolverStub();
			stub._set_delegate( ( ( ObjectImpl ) obj )._get_delegate() );
			return stub;
		}
	}
}
