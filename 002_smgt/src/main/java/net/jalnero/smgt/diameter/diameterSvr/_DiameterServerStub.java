/*
 * Client-side proxy for the DiameterServer interface, following the same call pattern as the
 * DiameterClient proxy: each operation loops until it either completes through a remote request or
 * a direct call on a co-located servant, or throws. Remote calls marshal arguments in declaration
 * order, send them with a reply expected, and map a declared user exception id back to its type.
 * register is the only operation that returns a value, read from the reply stream before that
 * stream is released.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL interface "DiameterServer".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public class _DiameterServerStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements net.jalnero.smgt.diameter.diameterSvr.DiameterServer
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	/**
	 * The single repository id this proxy reports through _ids().
	 */
	private String[] ids = {"IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterServer:1.0"};
	public String[] _ids()
	{
		return ids;
	}

	/**
	 * Expected servant type for _servant_preinvoke; the local path casts the returned servant to
	 * it.
	 */
	public final static java.lang.Class _opsClass = net.jalnero.smgt.diameter.diameterSvr.DiameterServerOperations.class;
	public void receiveComplete(java.lang.String correlationId, net.jalnero.smgt.diameter.diameterSvr.Message replyMessage) throws net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId
	{
		// Retries run through this loop: continue re-checks whether the object is local and starts
		// the call again.
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					// A reply is requested, so _invoke returns the reply stream or raises the
					// exception the server sent.
					_os = _request( "receiveComplete", true);
					java.lang.String tmpResult11 = correlationId;
_os.write_string( tmpResult11 );
					net.jalnero.smgt.diameter.diameterSvr.MessageHelper.write(_os,replyMessage);
					_is = _invoke(_os);
					// Nothing is read from the reply for this operation; returning still runs the
					// finally block that releases it.
					return;
				}
				catch( org.omg.CORBA.portable.RemarshalException _rx )
					{
						// A remarshal request from the ORB discards this attempt; the output
						// stream is closed by the finally block before the next pass.
						continue;
					}
				catch( org.omg.CORBA.portable.ApplicationException _ax )
				{
					String _id = _ax.getId();
					try
					{
						// UnknownMessageId is the only exception this operation declares; any
						// other id becomes a RuntimeException.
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
							// Closes the exception stream whichever exception is about to leave; a
							// close failure replaces it with a RuntimeException.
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
				// Also reached when _invoke threw, in which case _is is still null.
				this._releaseReply(_is);
			}
		}
		else
		{
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "receiveComplete", _opsClass );
			// Null means the servant cannot be called locally, so the loop re-evaluates and may
			// take the remote path.
			if( _so == null )
				continue;
			DiameterServerOperations _localServant = (DiameterServerOperations)_so.servant;
			try
			{
				_localServant.receiveComplete(correlationId,replyMessage);
				// Completion is reported only to a ServantObjectExt; other ServantObject types
				// receive no callback.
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
				// Always paired with the preinvoke above, on normal return and on every exception.
				_servant_postinvoke(_so);
			}
		}

		}

	}

	/**
	 * Wire order is the client object reference through DiameterClientHelper, then the Message,
	 * then the correlation id string, matching the parameter order.
	 */
	public void sendMessage(net.jalnero.smgt.diameter.diameterSvr.DiameterClient client, net.jalnero.smgt.diameter.diameterSvr.Message msg, java.lang.String correlationId) throws net.jalnero.smgt.diameter.diameterSvr.UnknownDestination
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					_os = _request( "sendMessage", true);
					net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.write(_os,client);
					net.jalnero.smgt.diameter.diameterSvr.MessageHelper.write(_os,msg);
					java.lang.String tmpResult12 = correlationId;
_os.write_string( tmpResult12 );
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
						// A reply naming UnknownDestination is rebuilt by its helper, which also
						// checks the id read from the stream.
						if( _id.equals("IDL:net/jalnero/smgt/diameter/diameterSvr/UnknownDestination:1.0"))
						{
							throw net.jalnero.smgt.diameter.diameterSvr.UnknownDestinationHelper.read(_ax.getInputStream());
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
							// Runs after either throw in the try above, so the exception stream is
							// closed on both outcomes.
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
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "sendMessage", _opsClass );
			// A null ServantObject restarts the loop rather than calling the servant.
			if( _so == null )
				continue;
			DiameterServerOperations _localServant = (DiameterServerOperations)_so.servant;
			try
			{
				_localServant.sendMessage(client,msg,correlationId);
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
				return;
			}
			catch (net.jalnero.smgt.diameter.diameterSvr.UnknownDestination ex) 
			{
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(ex);
				// The servant's UnknownDestination is rethrown as is after the ORB is told the
				// call ended exceptionally.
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
	 * Sends only the client reference and expects an empty reply; it declares no user exceptions.
	 */
	public void ping(net.jalnero.smgt.diameter.diameterSvr.DiameterClient client)
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					_os = _request( "ping", true);
					net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.write(_os,client);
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
					// Any exception id in the reply is unexpected here, so after closing its
					// stream it is reported unchecked.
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
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "ping", _opsClass );
			// Null from preinvoke sends control back to the loop head.
			if( _so == null )
				continue;
			DiameterServerOperations _localServant = (DiameterServerOperations)_so.servant;
			try
			{
				_localServant.ping(client);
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
				// Runs on every exit from the local call, pairing with _servant_preinvoke.
				_servant_postinvoke(_so);
			}
		}

		}

	}

	/**
	 * Sends the client reference, its DiameterClientId and the timeout as a CORBA long, and
	 * returns the HostRealm read from the reply.
	 */
	public net.jalnero.smgt.diameter.diameterSvr.HostRealm register(net.jalnero.smgt.diameter.diameterSvr.DiameterClient client, net.jalnero.smgt.diameter.diameterSvr.DiameterClientId clientId, int timeoutSeconds)
	{
		while(true)
		{
			if(! this._is_local())
			{
				org.omg.CORBA.portable.InputStream _is = null;
				org.omg.CORBA.portable.OutputStream _os = null;
				try
				{
					_os = _request( "register", true);
					net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.write(_os,client);
					net.jalnero.smgt.diameter.diameterSvr.DiameterClientIdHelper.write(_os,clientId);
					_os.write_long(timeoutSeconds);
					_is = _invoke(_os);
					// The result must be read here, before the finally block hands _is back to the
					// ORB through _releaseReply.
					net.jalnero.smgt.diameter.diameterSvr.HostRealm _result = net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.read(_is);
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
							_ax.getInputStream().close();
					}
					catch (java.io.IOException e)
					{
						throw new RuntimeException("Unexpected exception " + e.toString() );
					}
					// register declares no user exceptions, so every exception id in the reply
					// becomes this RuntimeException.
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
				// Runs after the result has been read on success, and also on the exception and
				// retry paths.
				this._releaseReply(_is);
			}
		}
		else
		{
			org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke( "register", _opsClass );
			if( _so == null )
				continue;
			DiameterServerOperations _localServant = (DiameterServerOperations)_so.servant;
			// Declared outside the try so the local path mirrors the remote one; it is returned
			// only after normalCompletion has been signalled.
			net.jalnero.smgt.diameter.diameterSvr.HostRealm _result;
			try
			{
				_result = _localServant.register(client,clientId,timeoutSeconds);
				if ( _so instanceof org.omg.CORBA.portable.ServantObjectExt) 
					((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
				return _result;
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
				// Pairs with _servant_preinvoke whether register returned or threw.
				_servant_postinvoke(_so);
			}
		}

		}

	}

}
