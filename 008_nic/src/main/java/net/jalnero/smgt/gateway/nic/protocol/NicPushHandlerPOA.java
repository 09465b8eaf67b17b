/*
 * Skeleton for NicPushHandler that routes its two incoming operations to the abstract _notify and
 * notifyBulk methods. Before the call, it reads either one event valuetype or a sequence of events
 * from the request stream. Neither operation returns a value, so a successful reply is empty. A
 * failed one carries DataCorrupted or Unavailable.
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

public abstract class NicPushHandlerPOA extends Servant implements InvokeHandler, NicPushHandlerOperations {

    public NicPushHandler _this() {
        return NicPushHandlerHelper.narrow( _this_object() );
    }
	
    public NicPushHandler _this( ORB orb ) {
        return NicPushHandlerHelper.narrow( _this_object( orb ) );
    }

    private static final Hashtable m_opsHash = new Hashtable();

    static {
        // The wire name is notify while the Java method is _notify, because Object.notify() is
        // final and a subclass cannot implement it.
        m_opsHash.put( "notify", new Integer( 0 ) );
        m_opsHash.put( "notifyBulk", new Integer( 1 ) );
    }

    private String[] ids;

    public OutputStream _invoke( String method, InputStream input, ResponseHandler handler ) throws SystemException {
        OutputStream out = null;
        
        Integer opsIndex = ( Integer ) m_opsHash.get( method );

        // Only notify and notifyBulk are accepted; every other name raises BAD_OPERATION.
        if( null == opsIndex ) throw new BAD_OPERATION( method + " not found" );

        switch( opsIndex.intValue() ) {
            case 0: try {
                NicEventVal request = ( NicEventVal ) (( org.omg.CORBA_2_3.portable.InputStream ) input).read_value( "IDL:net/jalnero/smgt/gateway/nic/protocol/NicEventVal:1.0" );

                out = handler.createReply();

                _notify( request );
            } catch( DataCorrupted ex ) {
		        // Reassigning out discards the normal reply that was created before the call.
		        out = handler.createExceptionReply();
		        DataCorruptedHelper.write( out, ex );
	        } catch( Unavailable ex ) {
		        out = handler.createExceptionReply();
		        UnavailableHelper.write( out, ex );
	        }
            break;
            
            case 1: try {
                // No CORBA 2.3 cast is needed here, since NicEventValSeqHelper does the reading of
                // the sequence.
                NicEventVal[] request = NicEventValSeqHelper.read( input );

                out = handler.createReply();

                notifyBulk( request );
            } catch( DataCorrupted ex ) {
		        out = handler.createExceptionReply();
		        DataCorruptedHelper.write( out, ex );
	        } catch( Unavailable ex ) {
		        out = handler.createExceptionReply();
		        UnavailableHelper.write( out, ex );
	        }
            break;
        }
        
        return out;
    }

    /**
     * Returns the same id array whatever POA or object id is passed.
     */
    public String[] _all_interfaces( POA poa, byte[] objId ) {
        return ids;
    }
    
    private final void this_() {
        ids = new String[] { "IDL:net/jalnero/smgt/gateway/nic/protocol/NicPushHandler:1.0" };
    }
	
    public NicPushHandlerPOA() {
        this_();
    }
}
