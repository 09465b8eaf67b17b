/*
 * Narrowing and marshalling support for NicPushHandler references. insert/extract and read/write
 * move references through Any values and streams, and extract and read both pass through narrow.
 * type() builds an interface TypeCode from the singleton ORB returned by ORB.init() with no
 * arguments. narrow confirms the interface with _is_a before wrapping a foreign reference in a
 * _NicPushHandlerStub. unchecked_narrow builds the stub without that check, so a wrong target only
 * shows up when an operation is invoked.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicPushHandlerHelper {

    public static final void insert( Any any, NicPushHandler value ) {
        any.insert_Object( value );
    }

    public static final NicPushHandler extract( Any any ) {
        return narrow( any.extract_Object() );
    }

    public static final TypeCode type() {
        ORB orb = ORB.init();
        
        return orb.create_interface_tc( "IDL:net/jalnero/smgt/gateway/nic/protocol/NicPushHandler:1.0", "NicPushHandler" );
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicPushHandler:1.0";
    }

    public static final NicPushHandler read( InputStream input ) {
        return narrow( input.read_Object() );
    }

    public static final void write( OutputStream output, NicPushHandler value ) {
        output.write_Object( value );
    }
    
    /**
     * Null falls through both instanceof tests here and throws BAD_PARAM; only the
     * org.omg.CORBA.Object overload maps null to null.
     */
    public static final NicPushHandler narrow( java.lang.Object obj ) {
        if ( obj instanceof NicPushHandler ) {
            return ( NicPushHandler ) obj;
        } else if ( obj instanceof org.omg.CORBA.Object) {
            return narrow( ( ( org.omg.CORBA.Object ) obj ) );
        } else {
            throw new org.omg.CORBA.BAD_PARAM( "Failed to narrow in helper" );
        }
    }

    public static final NicPushHandler narrow( org.omg.CORBA.Object obj ) {
        if ( obj == null ) {
            return null;
        }
        try {
            return ( NicPushHandler ) obj;
        } catch ( java.lang.ClassCastException ex ) {
            // When the cast fails but the target reports this repository id, the stub takes over
            // obj's delegate, which requires obj to be an ObjectImpl.
            if ( obj._is_a( id() ) ) {
                _NicPushHandlerStub stub = new _NicPushHandlerStub();
                stub._set_delegate(((ObjectImpl ) obj)._get_delegate());
                return stub;
            }
        }
        throw new org.omg.CORBA.BAD_PARAM( "Narrow failed" );
    }

    public static final NicPushHandler unchecked_narrow( org.omg.CORBA.Object obj ) {
        if( obj == null ) {
            return null;
        }
        try {
            return ( NicPushHandler ) obj;
        } catch ( java.lang.ClassCastException ex ) {
            _NicPushHandlerStub stub = new _NicPushHandlerStub();
            stub._set_delegate(((ObjectImpl ) obj)._get_delegate());
            return stub;
        }
    }
}
