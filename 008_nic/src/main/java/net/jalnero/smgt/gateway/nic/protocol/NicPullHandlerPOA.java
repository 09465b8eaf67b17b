/*
 * Server skeleton for NicPullHandler. The ORB calls _invoke with an operation name and the
 * argument stream. The class looks up the name in a static table and reads the arguments in wire
 * order. It then calls the abstract operation implemented by a subclass and marshals either the
 * result or a declared user exception into the reply. The normal reply stream is created before
 * the operation runs and is replaced by an exception reply if the operation throws.
 * _all_interfaces reports the single repository id set up by the constructor.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.Hashtable;

import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair;
import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPairSeqHelper;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkDataSeqHelper;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class NicPullHandlerPOA extends Servant implements InvokeHandler, NicPullHandlerOperations {

	public NicPullHandler _this() {
		return NicPullHandlerHelper.narrow( _this_object() );
	}

	public NicPullHandler _this( ORB orb ) {
		return NicPullHandlerHelper.narrow( _this_object( orb ) );
	}

	/**
	 * Maps each operation name to its switch case; the static block fills it once, and it is only
	 * read afterwards and shared by every instance. The numbers only have to match the cases in
	 * _invoke, not the declaration order in NicPullHandlerOperations.
	 */
	private static final Hashtable m_opsHash = new Hashtable();

	static {
		m_opsHash.put( "requestUpdate", new Integer( 0 ) );
		m_opsHash.put( "requestUpdatePair", new Integer( 1 ) );
		m_opsHash.put( "requestUpdateAll", new Integer( 2 ) );
		m_opsHash.put( "requestUpdatePairs", new Integer( 3 ) );
	}

	private String[] ids;

	public OutputStream _invoke( String method, InputStream input, ResponseHandler handler ) throws SystemException {
		OutputStream out = null;

		Integer opsIndex = ( Integer ) m_opsHash.get( method );

		// Any name missing from the table, including a different spelling or letter case, reaches
		// the caller as a BAD_OPERATION system exception.
		if ( null == opsIndex ) throw new BAD_OPERATION( method + " not found" );

		switch ( opsIndex.intValue() ) {
			case 0: try {
				String resourceId = input.read_string();
				String resourceType = input.read_string();
				// Arguments must be read in the order the caller wrote them: two strings, then a
				// valuetype. The valuetype needs the CORBA 2.3 stream's read_value with the
				// expected repository id.
				NicNetworkData data = ( NicNetworkData ) (( org.omg.CORBA_2_3.portable.InputStream ) input).read_value( "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0" );

				out = handler.createReply();

				NicNetworkDataSeqHelper.write( out, requestUpdate( resourceId, resourceType, data ) );
			} catch ( DataCorrupted ex ) {
				// The normal reply stream created earlier is dropped, so the caller receives only
				// the exception and never a partial result.
				out = handler.createExceptionReply();
				DataCorruptedHelper.write( out, ex );
			} catch ( SourceNotFound ex ) {
				out = handler.createExceptionReply();
				SourceNotFoundHelper.write( out, ex );
			} catch ( Unavailable ex ) {
				out = handler.createExceptionReply();
				UnavailableHelper.write( out, ex );
			} catch ( NotSupported ex ) {
				out = handler.createExceptionReply();
				NotSupportedHelper.write( out, ex );
			}
			break;

			case 1: try {
				String sourceId = input.read_string();
				String sourceType = input.read_string();
				NicDataPair data = ( NicDataPair ) (( org.omg.CORBA_2_3.portable.InputStream ) input).read_value( "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0" );

				out = handler.createReply();

				(( org.omg.CORBA_2_3.portable.OutputStream ) out).write_value( requestUpdatePair( sourceId, sourceType, data ) );
			} catch ( DataCorrupted ex ) {
				out = handler.createExceptionReply();
				DataCorruptedHelper.write( out, ex );
			} catch ( SourceNotFound ex ) {
				out = handler.createExceptionReply();
				SourceNotFoundHelper.write( out, ex );
			} catch ( Unavailable ex ) {
				out = handler.createExceptionReply();
				UnavailableHelper.write( out, ex );
			} catch ( NotSupported ex ) {
				out = handler.createExceptionReply();
				NotSupportedHelper.write( out, ex );
			}
			break;

			case 2: try {
				// For this operation the valuetype comes first and the string second, the reverse
				// of the other cases.
				NicServerInfoVal node = ( NicServerInfoVal ) (( org.omg.CORBA_2_3.portable.InputStream ) input).read_value( "IDL:net/jalnero/smgt/gateway/nic/protocol/NicServerInfoVal:1.0" );
				String resourceType = input.read_string();

				out = handler.createReply();

				// requestUpdateAll returns nothing, so a successful reply carries no body beyond
				// the reply created above.
				requestUpdateAll( node, resourceType );
			} catch ( DataCorrupted ex ) {
				out = handler.createExceptionReply();
				DataCorruptedHelper.write( out, ex );
			} catch ( SourceNotFound ex ) {
				out = handler.createExceptionReply();
				SourceNotFoundHelper.write( out, ex );
			} catch ( Unavailable ex ) {
				out = handler.createExceptionReply();
				UnavailableHelper.write( out, ex );
			}
			break;

			case 3: try {
				String sourceId = input.read_string();
				String sourceType = input.read_string();
				NicDataPair data = ( NicDataPair ) (( org.omg.CORBA_2_3.portable.InputStream ) input).read_value( "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0" );

				out = handler.createReply();

				NicDataPairSeqHelper.write( out, requestUpdatePairs( sourceId, sourceType, data ) );
			} catch ( DataCorrupted ex ) {
				out = handler.createExceptionReply();
				DataCorruptedHelper.write( out, ex );
			} catch ( SourceNotFound ex ) {
				out = handler.createExceptionReply();
				SourceNotFoundHelper.write( out, ex );
			} catch ( Unavailable ex ) {
				out = handler.createExceptionReply();
				UnavailableHelper.write( out, ex );
			} catch ( NotSupported ex ) {
				out = handler.createExceptionReply();
				NotSupportedHelper.write( out, ex );
			}
			break;
		}

		return out;
	}

	public String[] _all_interfaces( POA poa, byte[] objId ) {
		return ids;
	}

	private final void this_() {
		ids = new String[] { "IDL:net/jalnero/smgt/gateway/nic/protocol/NicPullHandler:1.0" };
	}

	public NicPullHandlerPOA() {
		this_();
	}
}
