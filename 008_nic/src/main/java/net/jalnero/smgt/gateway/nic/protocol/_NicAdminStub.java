/*
 * Lets a client call the NicAdmin operations on a reference that may be remote or colocated. Every
 * operation follows one pattern. While the reference is not local, it marshals the arguments into
 * a request, invokes it, and either decodes the reply or turns a reported NicAdminError back into
 * a Java exception. When the reference is local, it gets the servant from the ORB, calls the
 * NicAdminOperations method directly and hands the servant back afterwards. The operations class
 * for that local call is resolved once at class initialization by local_opsClass and classForName,
 * and rethrow lets classForName pass any failure out unchanged.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/** Client stub for the NicAdmin CORBA interface. **/
public class _NicAdminStub
	extends ObjectImpl
	implements NicAdmin
{
	/**
	 * The ORB compares these repository IDs when it type-checks this reference, for example while
	 * narrowing it.
	 */
	public String[] _ids() { return __ids; }

	/**
	 * Resolved once while the class initializes and passed to _servant_preinvoke on every local
	 * call, so the ORB can check that the servant implements NicAdminOperations.
	 */
	public final static Class

		_opsClass = local_opsClass();

	/**
	 * Caches the class in the static field below on first use. The name is an array descriptor:
	 * "[Lnet.jalnero.smgt.gateway.nic.protocol.NicAdminOperations;" loads the array class, and
	 * classForName with false returns its component type, NicAdminOperations.
	 */
	private static Class local_opsClass()
	{
		Class c = _NicAdminStub.operationsClass;
		if ( c == null )
		{
			c = _NicAdminStub.operationsClass = _NicAdminStub.classForName( "[Lnet.jalnero.smgt.gateway.nic.protocol.NicAdminOperations;", false );
		}
		return c;
	}
	
	/**
	 * This field must stay without an initializer. Static initializers run in textual order, so an
	 * explicit "= null" here would run after _opsClass's initializer and clear the value
	 * local_opsClass just cached.
	 */
	static Class operationsClass;

	/* Loads the named class; unless keepArray is set, the component type of the array class is returned */
	static Class classForName( String className, boolean keepArray )
	{
		// A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its
		// cause, and any other throwable passes through rethrow unchanged. _opsClass calls this
		// during class initialization, so either failure stops the stub class from loading.
		try
		{
			try
			{
				Class c = Class.forName( className );
				// getComponentType returns null for a non-array class, so with keepArray false a
				// caller must pass an array descriptor, as local_opsClass does.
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
	 * Retrieves data of the named component.
	 * @exception NicAdminError Some type of error occurred.
	**/
	public NicData[] getComponentData (java.lang.String componentName, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion dataType, int maximumResults)
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		// Each pass makes one remote attempt, and the loop repeats only after a
		// RemarshalException, whose empty handler falls through. Re-evaluating _is_local() at that
		// point lets a retry switch to the local servant path below.
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				// Passing true marks the call as expecting a reply, so _invoke returns only once
				// the server has answered or reported an exception.
				OutputStream _os = _request ("getComponentData", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				// Arguments go out in the operation's parameter order: name, union, then the
				// limit. The server reads them back in that same order, so reordering these writes
				// garbles every later field.
				_output.write_string(componentName);
				net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnionHelper.write(_output,dataType);
				// Java has no unsigned int, so the value's 32 bits go on the wire unchanged. A
				// negative limit such as -1 appears as 4294967295 to a peer that reads the field
				// as unsigned.
				_output.write_ulong(maximumResults);
				_is = _invoke (_os);
				NicData _result[];
				// The result has to be decoded here, while the reply stream is still held, because
				// the finally block releases it as soon as the method returns.
				_result = net.jalnero.smgt.gateway.nic.protocol.NicDataSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				// Only NicAdminError's repository ID is mapped back to its typed exception. Any
				// other ID reported by the server surfaces as an unchecked RuntimeException that
				// names it.
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					// The helper reads the exception's fields from the stream that the
					// ApplicationException carries, which sits after the ID.
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				// _is is still null when _request or _invoke threw before a reply arrived, so the
				// release also runs for failed attempts, with a null reply.
				_releaseReply (_is);
			}
		}
		// Reached only for a colocated reference: the ORB hands over the servant itself instead of
		// marshalling, checking it against _opsClass.
		ServantObject _so = _servant_preinvoke ("getComponentData", _opsClass);
		// A null ServantObject means the ORB declined the colocated call, and no remote fallback
		// is left at this point, so the call fails with UNKNOWN.
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		NicData _result[];
		try
		{
			_result = _localServant.getComponentData (componentName, dataType, maximumResults);
		}
		finally
		{
			// Postinvoke sits in finally so the servant obtained by preinvoke is handed back even
			// when the operation throws NicAdminError or an unchecked exception.
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Retrieves the status of the named component.
	 * @exception NicAdminError Some type of error occurred.
	**/
	public String getComponentStatus (java.lang.String componentName)
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("getComponentStatus", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				// Same remote pattern as getComponentData, with a single string argument and a
				// plain string reply read directly from the stream.
				_output.write_string(componentName);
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
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("getComponentStatus", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		String _result;
		try
		{
			_result = _localServant.getComponentStatus (componentName);
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Dumps the data of the named resolver.
	 * @exception NicAdminError Some type of error occurred.
	**/
	public ResolverDataUnion[] dump (java.lang.String resolverName, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion dataType)
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("dump", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				_output.write_string(resolverName);
				// The same ResolverDataUnion type serves as the request filter and as the element
				// type of the returned sequence. Each is marshalled by its own helper.
				net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnionHelper.write(_output,dataType);
				_is = _invoke (_os);
				ResolverDataUnion _result[];
				_result = net.jalnero.smgt.gateway.nic.protocol.ResolverDataSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("dump", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		ResolverDataUnion _result[];
		try
		{
			_result = _localServant.dump (resolverName, dataType);
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Retrieves the data types known to the agent.
	**/
	public String[] getDataTypes ()
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				// No arguments: the request carries only the operation name, and the reply body is
				// a string sequence.
				OutputStream _os = _request ("getDataTypes", true);
				_is = _invoke (_os);
				String _result[];
				_result = net.jalnero.smgt.gateway.nic.protocol.StringSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("getDataTypes", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		String _result[];
		try
		{
			_result = _localServant.getDataTypes ();
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Retrieves the status of the host.
	**/
	public String getHostStatus ()
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("getHostStatus", true);
				_is = _invoke (_os);
				java.lang.String _result;
				// The host status is a single string in the reply, with no helper needed.
				_result = _is.read_string ();
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("getHostStatus", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		String _result;
		try
		{
			_result = _localServant.getHostStatus ();
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Requests a shutdown of the host.
	**/
	public void shutdownHost ()
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("shutdownHost", true);
				// A void operation, so nothing is read from the reply. _invoke still waits for it,
				// though, so a NicAdminError raised by the host arrives through the
				// ApplicationException branch.
				_is = _invoke (_os);
				return;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("shutdownHost", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		try
		{
			_localServant.shutdownHost ();
		}
		finally
		{
			_servant_postinvoke (_so);
		}

	}


	/**
	 * Retrieves the names of all components of the given type.
	 * @exception NicAdminError Some type of error occurred.
	**/
	public String[] getComponentNames (java.lang.String componentType)
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("getComponentNames", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				// The component type is the only argument, and the reply is decoded as a string
				// sequence like getDataTypes.
				_output.write_string(componentType);
				_is = _invoke (_os);
				String _result[];
				_result = net.jalnero.smgt.gateway.nic.protocol.StringSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("getComponentNames", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		String _result[];
		try
		{
			_result = _localServant.getComponentNames (componentType);
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Retrieves the statistics of all components of the given type.
	 * @exception NicAdminError Some type of error occurred.
	**/
	public NicStatisticsData[] getComponentStats (java.lang.String componentType)
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("getComponentStats", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				_output.write_string(componentType);
				_is = _invoke (_os);
				NicStatisticsData _result[];
				// The statistics sequence is decoded by its own helper from the same reply layout
				// used for the other sequence results.
				_result = net.jalnero.smgt.gateway.nic.protocol.NicStatisticsDataSeqHelper.read (_is);
				return _result;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("getComponentStats", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		NicStatisticsData _result[];
		try
		{
			_result = _localServant.getComponentStats (componentType);
		}
		finally
		{
			_servant_postinvoke (_so);
		}

		return _result;
	}


	/**
	 * Restarts the named component.
	 * @exception NicAdminError Some type of error occurred.
	**/
	public void restartComponent (java.lang.String componentName)
		throws net.jalnero.smgt.gateway.nic.protocol.NicAdminError
	{
		while (!_is_local())
		{


			InputStream _is = null;
			try
			{
				OutputStream _os = _request ("restartComponent", true);
				org.omg.CORBA.portable.OutputStream _output = _os;
				_output.write_string(componentName);
				// As with shutdownHost, success is signalled only by a normal reply that carries
				// no data.
				_is = _invoke (_os);
				return;
			}
			catch (RemarshalException _rx)
			{
			}
			catch (ApplicationException _ax)
			{
				String _id = _ax.getId();
				if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0"))
				{
					InputStream _input = _ax.getInputStream();
					throw net.jalnero.smgt.gateway.nic.protocol.NicAdminErrorHelper.read(_input);
				}
				else
					throw new RuntimeException("Unexpected exception " + _id);
			}
			finally
			{
				_releaseReply (_is);
			}
		}
		ServantObject _so = _servant_preinvoke ("restartComponent", _opsClass);
		if (_so == null)
			throw new UNKNOWN ("local invocations not supported!");

		NicAdminOperations _localServant = (NicAdminOperations)_so.servant;
		try
		{
			_localServant.restartComponent (componentName);
		}
		finally
		{
			_servant_postinvoke (_so);
		}

	}

	/* Rethrows any throwable unchanged without declaring it */
	private static <T extends Throwable> RuntimeException rethrow( Throwable e ) throws T
	{
		// T is inferred as RuntimeException at the call site, so a checked throwable leaves
		// without being declared. The RuntimeException return type only lets callers write "throw
		// rethrow(...)"; the method never returns normally.
		throw (T) e;
	}

	/**
	 * Only NicAdmin's own repository ID is listed, so type checks through _ids() accept this
	 * reference as a NicAdmin.
	 */
	private String[] __ids = {
		"IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdmin:1.0"};

}
