/*
 * Client proxy for Backend. When _is_local is false, createNetConfSession marshals the frontend,
 * user name and pid, sends the request, and reads the session reference and then the
 * helloCapabilities out value, in the order BackendPOA writes them. Otherwise it calls the
 * co-located servant directly. A declared OperationError is rethrown on both paths. The enclosing
 * loop restarts the call whenever the ORB asks for a resend or supplies no local servant.
 */
package net.jalnero.smgt.applmngt.be;


/**
 * Generated from IDL interface "Backend".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public class _BackendStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements net.jalnero.smgt.applmngt.be.Backend
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	private String[] ids = {"IDL:net/jalnero/smgt/applmngt/be/Backend:1.0"};
	public String[] _ids()
	{
		return ids;
	}

	public final static java.lang.Class _opsClass = net.jalnero.smgt.applmngt.be.BackendOperations.class;
	public net.jalnero.smgt.applmngt.be.NetConfSession createNetConfSession(net.jalnero.smgt.applmngt.fe.FrontendPing frontend, java.lang.String userName, int pid, org.omg.CORBA.StringHolder helloCapabilities) throws net.jalnero.smgt.applmngt.OperationError
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					_os = _request( "createNetConfSession", true);
					net.jalnero.smgt.applmngt.fe.FrontendPingHelper.write(_os,frontend);
					java.lang.String tmpResult3 = userName;
_os.write_string( tmpResult3 );
					_os.write_long(pid);
					// Blocks until the reply arrives; a user exception reply surfaces as
					// ApplicationException and a resend request as RemarshalException.
					_is = _invoke(_os);
					net.jalnero.smgt.applmngt.be.NetConfSession _result = net.jalnero.smgt.applmngt.be.NetConfSessionHelper.read(_is);
					// Sets the caller's holder in place, so helloCapabilities must not be null or
					// this throws after the remote call has already succeeded.
					helloCapabilities.value = _is.read_string();
					return _result;
				}
				catch( org.omg.CORBA.portable.RemarshalException _rx )
					{
						// Rebuilds and resends the whole request; the finally block has already
						// closed the old streams.
						continue;
					}
				catch( org.omg.CORBA.portable.ApplicationException _ax )
				{
					String _id = _ax.getId();
					try
					{
						if( _id.equals("IDL:net/jalnero/smgt/applmngt/OperationError:1.0"))
						{
							throw net.jalnero.smgt.applmngt.OperationErrorHelper.read(_ax.getInputStream());
						}
						else 
						{
							// Any user exception other than OperationError is not declared by this
							// operation and is reported as a RuntimeException.
							throw new RuntimeException("Unexpected exception " + _id );
						}
					}
					finally
					{
						try
						{
							_ax.getInputStream().close();
						}
						catch (java.io.IOException e)
						{
							throw new RuntimeException("Unexpected exception " + e.toString() );
						}
					}
			}
			finally
			{
				if (_os != null)
				{
					try
					{
						_os.close();
					}
					catch (java.io.IOException e)
					{
						throw new RuntimeException("Unexpected exception " + e.toString() );
					}
				}
				// Releases the reply stream on every exit; _is is still null if the request failed
				// before a reply came back.
				this._releaseReply(_is);
			}
		}
		else
		{
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "createNetConfSession", _opsClass );
			if( _so == null )
				continue;
			BackendOperations _localServant = (BackendOperations)_so.servant;
			net.jalnero.smgt.applmngt.be.NetConfSession _result;
			try
			{
				_result = _localServant.createNetConfSession(frontend,userName,pid,helloCapabilities);
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
				return _result;
			}
			catch (net.jalnero.smgt.applmngt.OperationError ex) 
			{
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(ex);
				throw ex;
			}
			catch (RuntimeException re) 
			{
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(re);
				throw re;
			}
			catch (java.lang.Error err) 
			{
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(err);
				throw err;
			}
			finally
			{
				// Pairs every successful _servant_preinvoke, whatever the outcome of the call.
				_servant_postinvoke(_so);
			}
		}

		}

	}

}
