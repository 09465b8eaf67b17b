/*
 * Client proxy for NetConfSession. executeCmd sends the command text and the xmlFormat flag and
 * returns the reply string, or calls a co-located servant in-process when _is_local is true. The
 * write order matches what NetConfSessionPOA reads. An OperationError reply is unmarshalled and
 * rethrown, and any other user exception id becomes a RuntimeException. Streams are closed and the
 * reply released in finally blocks, and the loop retries after a RemarshalException or a null
 * servant object.
 */
package net.jalnero.smgt.applmngt.be;


/**
 * Generated from IDL interface "NetConfSession".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public class _NetConfSessionStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements net.jalnero.smgt.applmngt.be.NetConfSession
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	private String[] ids = {"IDL:net/jalnero/smgt/applmngt/be/NetConfSession:1.0"};
	public String[] _ids()
	{
		return ids;
	}

	public final static java.lang.Class _opsClass = net.jalnero.smgt.applmngt.be.NetConfSessionOperations.class;
	public java.lang.String executeCmd(java.lang.String command, boolean xmlFormat) throws net.jalnero.smgt.applmngt.OperationError
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					// true asks for a reply, so _invoke waits for the result string rather than
					// returning at once.
					_os = _request( "executeCmd", true);
					java.lang.String tmpResult1 = command;
_os.write_string( tmpResult1 );
					_os.write_boolean(xmlFormat);
					_is = _invoke(_os);
					java.lang.String _result = _is.read_string();
					return _result;
				}
				catch( org.omg.CORBA.portable.RemarshalException _rx )
					{
						continue;
					}
				catch( org.omg.CORBA.portable.ApplicationException _ax )
				{
					String _id = _ax.getId();
					try
					{
						if( _id.equals("IDL:net/jalnero/smgt/applmngt/OperationError:1.0"))
						{
							// Reads the error body from the reply stream; the finally block below
							// closes that stream after it has been read.
							throw net.jalnero.smgt.applmngt.OperationErrorHelper.read(_ax.getInputStream());
						}
						else 
						{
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
				this._releaseReply(_is);
			}
		}
		else
		{
			// Asks the ORB for the in-process servant; a null result means the call cannot go
			// local this time.
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "executeCmd", _opsClass );
			if( _so == null )
				continue;
			NetConfSessionOperations _localServant = (NetConfSessionOperations)_so.servant;
			java.lang.String _result;
			try
			{
				_result = _localServant.executeCmd(command,xmlFormat);
				// The outcome is reported only when the ORB supplies the ServantObjectExt subtype;
				// a plain ServantObject has no such hooks.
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
				// Runs after a normal return or any rethrow and closes the matching preinvoke.
				_servant_postinvoke(_so);
			}
		}

		}

	}

}
