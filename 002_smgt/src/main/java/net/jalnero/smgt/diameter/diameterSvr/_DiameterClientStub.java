/*
 * Client-side proxy for the DiameterClient interface: each of its four operations either marshals
 * its arguments into a CORBA request or, when the target object lives in the same ORB, calls the
 * servant directly. Every method runs in a while(true) loop, so a RemarshalException on the remote
 * path or a null ServantObject on the local path restarts the call, re-checking _is_local() each
 * time. Declared user exceptions are rebuilt from the reply through their helpers; any other
 * exception id surfaces as a RuntimeException.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL interface "DiameterClient".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public class _DiameterClientStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements net.jalnero.smgt.diameter.diameterSvr.DiameterClient
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	/**
	 * The single repository id this proxy reports through _ids().
	 */
	private String[] ids = {"IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterClient:1.0"};
	public String[] _ids()
	{
		return ids;
	}

	/**
	 * Passed to _servant_preinvoke as the type a co-located servant must have, which the cast to
	 * DiameterClientOperations below relies on.
	 */
	public final static java.lang.Class _opsClass = net.jalnero.smgt.diameter.diameterSvr.DiameterClientOperations.class;
	public void sendFailed(java.lang.String correlationId, java.lang.String errorMessage) throws net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId
	{
		// The loop ends only by return or by a thrown exception; continue retries the whole call
		// from the local check.
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					// true asks for a reply, so _invoke returns the reply stream or raises the
					// server's exception.
					_os = _request( "sendFailed", true);
					java.lang.String tmpResult7 = correlationId;
_os.write_string( tmpResult7 );
					java.lang.String tmpResult8 = errorMessage;
_os.write_string( tmpResult8 );
					// The operation returns nothing, so the reply stream is not read; the finally
					// block still releases it.
					_is = _invoke(_os);
					return;
				}
				catch( org.omg.CORBA.portable.RemarshalException _rx )
					{
						// The ORB asked for the request to be sent again; the finally block closes
						// this output stream before the loop builds a fresh request.
						continue;
					}
				catch( org.omg.CORBA.portable.ApplicationException _ax )
				{
					String _id = _ax.getId();
					try
					{
						// UnknownMessageId is the only declared exception; its helper reads and
						// checks the id from the exception stream, and any other id becomes a
						// RuntimeException naming it.
						if( _id.equals("IDL:net/jalnero/smgt/diameter/diameterSvr/UnknownMessageId:1.0"))
						{
							throw net.jalnero.smgt.diameter.diameterSvr.UnknownMessageIdHelper.read(_ax.getInputStream());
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
							// Runs whether the rebuilt exception or the RuntimeException is
							// leaving, so the exception stream is closed; a close failure then
							// replaces that exception with a RuntimeException.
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
				// _is is still null when _invoke threw, and that null is handed to _releaseReply
				// as is.
				this._releaseReply(_is);
			}
		}
		else
		{
			// Local path: the servant is in the same process and the arguments are passed straight
			// through without marshalling.
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "sendFailed", _opsClass );
			// Null means the local call cannot go ahead, so the loop starts over and re-checks
			// _is_local().
			if( _so == null )
				continue;
			DiameterClientOperations _localServant = (DiameterClientOperations)_so.servant;
			try
			{
				_localServant.sendFailed(correlationId,errorMessage);
				// Only a ServantObjectExt is told how the call ended; a plain ServantObject gets
				// no notification.
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
				return;
			}
			catch (net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId ex) 
			{
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(ex);
				// The declared exception is rethrown unchanged after notification, as it would
				// arrive on the remote path.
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
				// Pairs with _servant_preinvoke on every exit from the try, including thrown
				// errors.
				_servant_postinvoke(_so);
			}
		}

		}

	}

	/**
	 * Same request shape as sendFailed, but the second argument is a whole Message written by
	 * MessageHelper, so the wire order is the correlation id string followed by the message's five
	 * fields.
	 */
	public void sendComplete(java.lang.String correlationId, net.jalnero.smgt.diameter.diameterSvr.Message replyMessage) throws net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					_os = _request( "sendComplete", true);
					java.lang.String tmpResult9 = correlationId;
_os.write_string( tmpResult9 );
					net.jalnero.smgt.diameter.diameterSvr.MessageHelper.write(_os,replyMessage);
					_is = _invoke(_os);
					return;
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
						// A reply naming UnknownMessageId is rebuilt as that checked exception;
						// every other id is reported unchecked.
						if( _id.equals("IDL:net/jalnero/smgt/diameter/diameterSvr/UnknownMessageId:1.0"))
						{
							throw net.jalnero.smgt.diameter.diameterSvr.UnknownMessageIdHelper.read(_ax.getInputStream());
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
				// Releases the reply stream on success, on exceptions and before a remarshal
				// retry.
				this._releaseReply(_is);
			}
		}
		else
		{
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "sendComplete", _opsClass );
			// A null ServantObject sends control back to the top of the loop, where the remote
			// path may be taken instead.
			if( _so == null )
				continue;
			DiameterClientOperations _localServant = (DiameterClientOperations)_so.servant;
			try
			{
				_localServant.sendComplete(correlationId,replyMessage);
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
				return;
			}
			catch (net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId ex) 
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
				_servant_postinvoke(_so);
			}
		}

		}

	}

	/**
	 * Declares no user exceptions, so the ApplicationException branch below never rebuilds a typed
	 * exception.
	 */
	public void receiveMessage(java.lang.String correlationId, net.jalnero.smgt.diameter.diameterSvr.HostRealm fromWhom, net.jalnero.smgt.diameter.diameterSvr.Message msg)
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					_os = _request( "receiveMessage", true);
					java.lang.String tmpResult10 = correlationId;
_os.write_string( tmpResult10 );
					// Wire order: correlation id, the sender's HostRealm through its helper, then
					// the Message.
					net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.write(_os,fromWhom);
					net.jalnero.smgt.diameter.diameterSvr.MessageHelper.write(_os,msg);
					_is = _invoke(_os);
					return;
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
							_ax.getInputStream().close();
					}
					catch (java.io.IOException e)
					{
						throw new RuntimeException("Unexpected exception " + e.toString() );
					}
					// The exception stream is closed first, then the unexpected id is reported as
					// a RuntimeException.
					throw new RuntimeException("Unexpected exception " + _id );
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
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "receiveMessage", _opsClass );
			if( _so == null )
				continue;
			DiameterClientOperations _localServant = (DiameterClientOperations)_so.servant;
			try
			{
				// Only runtime exceptions and errors can leave the servant here, so those are the
				// only two catch branches.
				_localServant.receiveMessage(correlationId,fromWhom,msg);
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
				return;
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
				_servant_postinvoke(_so);
			}
		}

		}

	}

	/**
	 * Arguments go on the wire in declaration order: originator, the two peer counts as CORBA
	 * longs, then the activePeers array.
	 */
	public void connectionStateChanged(net.jalnero.smgt.diameter.diameterSvr.HostRealm originator, int nTotalPeers, int nActivePeers, net.jalnero.smgt.diameter.diameterSvr.HostRealm[] activePeers)
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					_os = _request( "connectionStateChanged", true);
					net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.write(_os,originator);
					_os.write_long(nTotalPeers);
					_os.write_long(nActivePeers);
					// The array goes out through HostRealmSeqHelper with its own length,
					// separately from the nActivePeers value written just before.
					net.jalnero.smgt.diameter.diameterSvr.HostRealmSeqHelper.write(_os,activePeers);
					_is = _invoke(_os);
					return;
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
							_ax.getInputStream().close();
					}
					catch (java.io.IOException e)
					{
						throw new RuntimeException("Unexpected exception " + e.toString() );
					}
					// With no user exceptions declared, any exception id in the reply ends as this
					// RuntimeException.
					throw new RuntimeException("Unexpected exception " + _id );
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
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "connectionStateChanged", _opsClass );
			if( _so == null )
				continue;
			DiameterClientOperations _localServant = (DiameterClientOperations)_so.servant;
			try
			{
				// The four arguments reach the local servant as given, with no marshalling.
				_localServant.connectionStateChanged(originator,nTotalPeers,nActivePeers,activePeers);
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
				return;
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
				// Runs after the servant call on every exit, so the ORB can undo whatever
				// _servant_preinvoke set up.
				_servant_postinvoke(_so);
			}
		}

		}

	}

}
