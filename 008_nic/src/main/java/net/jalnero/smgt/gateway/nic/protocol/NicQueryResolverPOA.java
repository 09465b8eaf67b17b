/*
 * Skeleton dispatching the single resolve operation. The request valuetype is read into a holder
 * and handed to the abstract resolve. Whatever value the holder contains afterwards is written
 * back, which is how this interface carries an inout parameter. Any of the five declared user
 * exceptions replaces the reply with an exception reply.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * NicQueryResolver processes synchronous query request
 */
public abstract class NicQueryResolverPOA extends Servant implements InvokeHandler, NicQueryResolverOperations {

	public NicQueryResolver _this() {
		return NicQueryResolverHelper.narrow( _this_object() );
	}

	public NicQueryResolver _this( ORB orb ) {
		return NicQueryResolverHelper.narrow( _this_object( orb ) );
	}

	private static final Hashtable m_opsHash = new Hashtable();

	static {
		m_opsHash.put( "resolve", new Integer( 0 ) );
	}

	private String[] ids;

	public OutputStream _invoke( String method, InputStream input, ResponseHandler handler ) throws SystemException {
		OutputStream out = null;

		Integer opsIndex = ( Integer ) m_opsHash.get( method );

		// resolve is the only registered name; any other raises BAD_OPERATION.
		if ( null == opsIndex ) throw new BAD_OPERATION( method + " not found" );

		switch ( opsIndex.intValue() ) {
			case 0: try {
				NicRequestValHolder request = new NicRequestValHolder();

				// The holder unmarshals the incoming request into its value field before resolve
				// sees it.
				request._read( input );

				out = handler.createReply();

				// resolve may change or replace request.value; the value written back is the one
				// present after it returns. Nothing is written back if resolve throws.
				resolve( request );

				(( org.omg.CORBA_2_3.portable.OutputStream ) out).write_value( request.value );
			} catch ( DataCorrupted ex ) {
				out = handler.createExceptionReply();
				DataCorruptedHelper.write( out, ex );
			} catch ( NoPathToResolve ex ) {
				out = handler.createExceptionReply();
				NoPathToResolveHelper.write( out, ex );
			} catch ( Unavailable ex ) {
				out = handler.createExceptionReply();
				UnavailableHelper.write( out, ex );
			} catch ( MappingNotFound ex ) {
				out = handler.createExceptionReply();
				MappingNotFoundHelper.write( out, ex );
			} catch ( NonUniqueMapping ex ) {
				out = handler.createExceptionReply();
				NonUniqueMappingHelper.write( out, ex );
			}
			break;
		}

		return out;
	}

	public String[] _all_interfaces( POA poa, byte[] objId ) {
		return ids;
	}

	private final void this_() {
		ids = new String[] { "IDL:net/jalnero/smgt/gateway/nic/protocol/NicQueryResolver:1.0" };
	}

	public NicQueryResolverPOA() {
		this_();
	}
}
