/*
 * Lets a client call the NicLocatorFeature operations, from single and bulk key lookups to the
 * feature type and locator information, on a remote or colocated reference. While the reference is
 * not local, each method marshals its arguments with the type helpers, invokes the request and
 * decodes the reply, mapping a reported NICException back to Java where the operation declares it.
 * Otherwise it calls the NicLocatorFeatureOperations servant obtained from the ORB between
 * preinvoke and postinvoke. The operations class for that local path is resolved once during class
 * initialization.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/** 
   Client stub for the NicLocatorFeature CORBA interface.
**/
public class _NicLocatorFeatureStub
	extends ObjectImpl
	implements NicLocatorFeature
{
	public String[] _ids() { return __ids; }

	public final static Class

		_opsClass = local_opsClass();

	private static Class local_opsClass()
	{
		Class c = _NicLocatorFeatureStub.operationsClass;
		if ( c == null )
		{
			// The false flag makes classForName return NicLocatorFeatureOperations itself rather
			// than its array class.
			c = _NicLocatorFeatureStub.operationsClass = _NicLocatorFeatureStub.classForName( "[Lnet.jalnero.smgt.gateway.nic.protocol.NicLocatorFeatureOperations;", false );
		}
		return c;
	}
	
	/**
	 * This field must have no initializer, or textual static initialization order would clear the
	 * value cached while _opsClass is initialized.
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


	/**
	 * Looks up the values for the given key.
	 * @exception NICException Some type of error occurred.
	**/
	public NicLocatorValue[] lookup (NicLocatorKey key)
		throws NICException
	{
		// The loop body runs again only after a RemarshalException. The _is_local() check then
		// decides whether the retry goes remote or to the servant.
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("lookup", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				// The key is marshalled by its helper, so the server must read it with the
				// matching NicLocatorKey layout.
				NicLocatorKeyHelper.write(_output,key);
				_is = _invoke (_os);
				NicLocatorValue _result[];
				_result = NicLocatorValueSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				// Only a NICException is rebuilt as its typed exception. Any other repository ID
				// becomes a RuntimeException naming it.
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NICException:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw NICExceptionHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		// Colocated path: the servant is checked against _opsClass, and a null result means the
		// ORB refused the local call.
		ServantObject _so = _servant_preinvoke ("lookup", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicLocatorFeatureOperations _localServant = (NicLocatorFeatureOperations)_so.servant;
		NicLocatorValue _result[];
		try
		{
			_result = _localServant.lookup (key);
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}

	/**
	 * Get feature type from nic locator.
	**/
	public String getFeatureType ()
	{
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
				// getFeatureType declares no user exceptions, so every application exception is
				// reported as unexpected.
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

		NicLocatorFeatureOperations _localServant = (NicLocatorFeatureOperations)_so.servant;
		String _result;
		try
		{
			_result = _localServant.getFeatureType ();
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Looks up a single value for the given key.
	 * @exception NICException Some type of error occurred.
	**/
	public NicLocatorValue lookupSingle (NicLocatorKey key)
		throws NICException
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("lookupSingle", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				NicLocatorKeyHelper.write(_output,key);
				_is = _invoke (_os);
				NicLocatorValue _result;
				// Unlike lookup, the reply holds a single value read by NicLocatorValueHelper
				// rather than a sequence.
				_result = NicLocatorValueHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NICException:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw NICExceptionHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("lookupSingle", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicLocatorFeatureOperations _localServant = (NicLocatorFeatureOperations)_so.servant;
		NicLocatorValue _result;
		try
		{
			_result = _localServant.lookupSingle (key);
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}

	/**
	 * Returns information about the locator.
	**/
	public Attr[] getLocatorInfo ()
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("getLocatorInfo", true);
				_is = _invoke (_os);
				Attr _result[];
				// No arguments are sent; the reply is an attribute sequence.
				_result = AttrSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				// This operation declares no user exception, so any reported ID ends here.
				throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("getLocatorInfo", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicLocatorFeatureOperations _localServant = (NicLocatorFeatureOperations)_so.servant;
		Attr _result[];
		try
		{
			_result = _localServant.getLocatorInfo ();
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Looks up the results for several keys at once.
	 * @exception NICException Some type of error occurred.
	**/
	public NicLocatorResult[] lookupBulk (NicLocatorKey[] keys)
		throws NICException
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("lookupBulk", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				// The whole key array is written as one sequence, so the server receives every key
				// in a single request rather than one call per key.
				NicLocatorKeySeqHelper.write(_output,keys);
				_is = _invoke (_os);
				NicLocatorResult _result[];
				// The bulk reply is decoded as a sequence of NicLocatorResult, a different type
				// from the NicLocatorValue sequence that lookup returns.
				_result = NicLocatorResultSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NICException:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw NICExceptionHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("lookupBulk", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicLocatorFeatureOperations _localServant = (NicLocatorFeatureOperations)_so.servant;
		NicLocatorResult _result[];
		try
		{
			_result = _localServant.lookupBulk (keys);
		}
		finally
		{
			// Postinvoke in finally hands the servant back even when lookupBulk throws
			// NICException.
			_servant_postinvoke (_so);
		}

		return _result;
	}

	/* Rethrows any throwable unchanged without declaring it */
	private static <T extends Throwable> RuntimeException rethrow( Throwable e ) throws T
	{
		throw (T) e;
	}

	/**
	 * Lists NicFeature's ID next to NicLocatorFeature's, so a type check through _ids() for either
	 * interface accepts this reference, for example when narrowing it to NicFeature.
	 */
	private String[] __ids = {
		"IDL:net/jalnero/smgt/gateway/nic/protocol/NicLocatorFeature:1.0",
		"IDL:net/jalnero/smgt/gateway/nic/protocol/NicFeature:1.0"};

}
