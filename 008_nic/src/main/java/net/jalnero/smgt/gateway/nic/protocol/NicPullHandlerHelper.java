/*
 * Converts between generic CORBA object references and the typed NicPullHandler interface. It
 * covers references held in Any values, references read from or written to streams, and references
 * narrowed in code. Narrowing first tries a plain cast, which works when the object already
 * implements the interface locally. Otherwise it wraps the reference's delegate in a
 * _NicPullHandlerStub, so later calls go through the same ORB binding. id() supplies the
 * repository id that both type() and the _is_a check use.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicPullHandlerHelper {

	public static final void insert( Any any, NicPullHandler value ) {
		any.insert_Object( value );
	}

	public static final NicPullHandler extract( Any any ) {
		return narrow( any.extract_Object() );
	}

	public static final TypeCode type() {
		ORB orb = ORB.init();

		return orb.create_interface_tc( "IDL:net/jalnero/smgt/gateway/nic/protocol/NicPullHandler:1.0", "NicPullHandler" );
	}

	public static final String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicPullHandler:1.0";
	}

	public static final NicPullHandler read( InputStream input ) {
		return narrow( input.read_Object() );
	}

	public static final void write( OutputStream output, NicPullHandler value ) {
		output.write_Object( value );
	}

	/**
	 * A null argument matches neither instanceof test, so it ends in BAD_PARAM here, while the
	 * org.omg.CORBA.Object overload returns null for null.
	 */
	public static final NicPullHandler narrow( java.lang.Object obj ) {
		if ( obj instanceof NicPullHandler ) {
			return ( NicPullHandler ) obj;
		} else if ( obj instanceof org.omg.CORBA.Object ) {
			return narrow( ( ( org.omg.CORBA.Object ) obj ) );
		} else {
			throw new org.omg.CORBA.BAD_PARAM( "Failed to narrow in helper" );
		}
	}

	public static final NicPullHandler narrow( org.omg.CORBA.Object obj ) {
		if ( obj == null ) {
			return null;
		}
		try {
			return ( NicPullHandler ) obj;
		} catch ( java.lang.ClassCastException ex ) {
			// The stub borrows obj's delegate, so obj must be an ObjectImpl; the stub and obj then
			// point at the same target.
			if ( obj._is_a( id() ) ) {
				_NicPullHandlerStub stub = new _NicPullHandlerStub();
				stub._set_delegate( ( ( ObjectImpl ) obj )._get_delegate() );
				return stub;
			}
		}
		throw new org.omg.CORBA.BAD_PARAM( "Narrow failed" );
	}

	public static final NicPullHandler unchecked_narrow( org.omg.CORBA.Object obj ) {
		if ( obj == null ) {
			return null;
		}
		try {
			return ( NicPullHandler ) obj;
		} catch ( java.lang.ClassCastException ex ) {
			_NicPullHandlerStub stub = new _NicPullHandlerStub();
			stub._set_delegate( ( ( ObjectImpl ) obj )._get_delegate() );
			return stub;
		}
	}
}
