/*
 * Lets a client call getFeatureType on a NicFeature reference, either remotely through a request
 * and reply or, for a colocated reference, directly on the servant. The operations class for the
 * local path is looked up once, when the class initializes.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _NicFeatureStub
	extends ObjectImpl
	implements NicFeature
{
	public String[] _ids() { return __ids; }

	public final static Class

		_opsClass = local_opsClass();

	private static Class local_opsClass()
	{
		Class c = _NicFeatureStub.operationsClass;
		if ( c == null )
		{
			// classForName with false turns the array descriptor into the NicFeatureOperations class
			// itself.
			c = _NicFeatureStub.operationsClass = _NicFeatureStub.classForName( "[Lnet.jalnero.smgt.gateway.nic.protocol.NicFeatureOperations;", false );
		}
		return c;
	}
	
	/**
	 * This field must have no initializer. Static initializers run in textual order, so "= null"
	 * here would erase the value that _opsClass's initializer just stored.
	 */
	static Class operationsClass;

	/* Loads the named class; unless keepArray is set, the component type of the array class is returned */
	static Class classForName( String className, boolean keepArray )
	{
		try
		{
			try
			{
				Class c = Class.forName( className );
				if ( !keepArray ) c = c.getComponentType();
				return c;
			}
			catch ( ClassNotFoundException e )
			{
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
			}
		}
		catch ( Throwable thrown )
		{
			throw rethrow( thrown );
		}
	}


	public String getFeatureType ()
	{
		// Loops only after a RemarshalException. Re-checking _is_local() each time lets a retry
		// take the local path instead.
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("getFeatureType", true);
				_is = _invoke (_os);
				java.lang.String _result;
				_result = _is.read_string ();
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				// getFeatureType declares no user exceptions, so any application exception the
				// server reports becomes a RuntimeException carrying its repository ID.
				throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("getFeatureType", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicFeatureOperations _localServant = (NicFeatureOperations)_so.servant;
		String _result;
		try
		{
			_result = _localServant.getFeatureType ();
		}
		finally
		{
			// Runs even if the servant throws, so the servant obtained by preinvoke is handed back
			// on every exit.
			_servant_postinvoke (_so);
		}

		return _result;
	}

	/* Rethrows any throwable unchanged without declaring it */
	private static <T extends Throwable> RuntimeException rethrow( Throwable e ) throws T
	{
		throw (T) e;
	}

	private String[] __ids = {
		"IDL:net/jalnero/smgt/gateway/nic/protocol/NicFeature:1.0"};

}
