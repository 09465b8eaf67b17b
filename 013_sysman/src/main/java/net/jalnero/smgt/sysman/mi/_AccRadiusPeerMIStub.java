/*
 * Client-side proxy for AccRadiusPeerMI, in which each attribute getter and getClassName follows
 * one pattern. When the target is in another process, the stub builds a request named after the
 * operation, sends it, and decodes a string or ulong reply, resending whenever the ORB asks for
 * remarshalling. When the target is local, it gets the servant through _servant_preinvoke, calls
 * it directly as AccRadiusPeerMIOperations, and hands it back through _servant_postinvoke in a
 * finally block. The constructor sets the repository ids that _ids returns.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _AccRadiusPeerMIStub extends ObjectImpl implements AccRadiusPeerMI
{
  /**
   * The class is passed to _servant_preinvoke as the expected type, so a local servant is checked
   * against AccRadiusPeerMIOperations before the cast below.
   */
  public static final Class _opsClass = AccRadiusPeerMIOperations.class;
  /* operations  */
  public java.lang.String accServerAddress()
  {
    // _is_local is asked again after every remarshal, so a reference that becomes local while
    // retrying moves to the direct path.
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        // The true argument asks for a reply, and attribute reads use the _get_ prefix on the
        // name.
        OutputStream _os = _request( "_get_accServerAddress", true );
        _is = _invoke(_os);
        // A return inside try still runs finally, so the reply stream is released before the
        // string is handed back.
        return _is.read_string();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        // A RemarshalException is swallowed so that the loop resends. No user exceptions are
        // decoded, so any ApplicationException becomes a RuntimeException carrying its repository
        // id.
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        // If _request or _invoke threw, _is is still null and _releaseReply receives null.
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accServerAddress",_opsClass);
    // A null ServantObject means the ORB will not serve this call locally, and UNKNOWN is thrown
    // instead of trying the remote path.
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    java.lang.String _result;
    try
    {
      _result = _localServant.accServerAddress();
    }
    finally
    {
      // postinvoke runs even when the servant throws, so every successful preinvoke is paired with
      // a release.
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientMalformedResponses()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientMalformedResponses", true );
        _is = _invoke(_os);
        // read_ulong returns the raw 32 bits as an int, so a remote count of 4294967295 arrives as
        // -1, and any value above 2147483647 arrives negative.
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientMalformedResponses",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientMalformedResponses();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientTimeouts()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        // The same name string is used for both the remote request and the local preinvoke, which
        // keeps the two paths on one operation.
        OutputStream _os = _request( "_get_accClientTimeouts", true );
        _is = _invoke(_os);
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientTimeouts",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientTimeouts();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientPacketsDropped()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientPacketsDropped", true );
        _is = _invoke(_os);
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientPacketsDropped",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      // No marshalling happens on the local path: the servant's int comes back unchanged, with the
      // same bits the remote path would decode.
      _result = _localServant.accClientPacketsDropped();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientRoundTripTime()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientRoundTripTime", true );
        _is = _invoke(_os);
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientRoundTripTime",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientRoundTripTime();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientUnknownTypes()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientUnknownTypes", true );
        _is = _invoke(_os);
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    // This line is reached only after _is_local() returned true, because the remote loop otherwise
    // ends only by returning or throwing.
    ServantObject _so = _servant_preinvoke("_get_accClientUnknownTypes",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientUnknownTypes();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientRetransmissions()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        // Each pass of the loop creates a new OutputStream with _request, and nothing from a
        // failed attempt is reused.
        OutputStream _os = _request( "_get_accClientRetransmissions", true );
        _is = _invoke(_os);
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientRetransmissions",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientRetransmissions();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientResponses()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientResponses", true );
        _is = _invoke(_os);
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientResponses",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      // If the servant method throws, the exception reaches the caller after postinvoke, and
      // _result is never returned unset.
      _result = _localServant.accClientResponses();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public java.lang.String getClassName()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        // getClassName is an operation, not an attribute, so its request name has no _get_ prefix;
        // like accServerAddress, its reply is a string.
        OutputStream _os = _request( "getClassName", true );
        _is = _invoke(_os);
        return _is.read_string();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("getClassName",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    java.lang.String _result;
    try
    {
      _result = _localServant.getClassName();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientBadAuthenticators()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientBadAuthenticators", true );
        _is = _invoke(_os);
        // The remote path returns directly from inside the loop, so _result below is used only by
        // the local path.
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientBadAuthenticators",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientBadAuthenticators();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientPendingRequests()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientPendingRequests", true );
        _is = _invoke(_os);
        // Nothing is cached in the stub, and every call contacts the target again.
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientPendingRequests",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientPendingRequests();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientRequests()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientRequests", true );
        _is = _invoke(_os);
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientRequests",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      // If the servant returns a negative int, it reaches the caller unchanged, just as the remote
      // path would pass it after read_ulong.
      _result = _localServant.accClientRequests();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  public int accClientServerPortNumber()
  {
    while (!_is_local())
    {
      InputStream _is = null;
      try
      {
        OutputStream _os = _request( "_get_accClientServerPortNumber", true );
        _is = _invoke(_os);
        // The port also travels as a ulong; a value such as 5000, or any value up to 2147483647,
        // comes back unchanged as an int.
        return _is.read_ulong();
      }
      catch( final RemarshalException _rx )
      {
      }
      catch( final ApplicationException _ax )
      {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id );
      }
      finally
      {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_accClientServerPortNumber",_opsClass);
    if( _so == null )
      throw new UNKNOWN( "local invocations not supported!" );
    AccRadiusPeerMIOperations _localServant = (AccRadiusPeerMIOperations)_so.servant;
    int _result;
    try
    {
      _result = _localServant.accClientServerPortNumber();
    }
    finally
    {
      _servant_postinvoke(_so);
    }
    return _result;
  }
  // Type-specific CORBA::Object operations
  private String[] ids = null;

  /**
   * Returns the array built by this_() itself, with the most specific id first and then the
   * ManagementInterface base.
   */
  public String[] _ids()
  {
    return ids;
  }

  private final void this_()
  {
    ids = new String[] {
      "IDL:net/jalnero/smgt/sysman/mi/AccRadiusPeerMI:1.0",
      "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
    };
  }

  // Constructor
  public _AccRadiusPeerMIStub()
  {
    // ids must be set here, before the stub is used, because _ids() would otherwise return null.
    this_();
  }
}
