/*
 * Proxy for the manager's two calls. Each method writes the holder's header, invokes, then reads
 * the result and after it the returned header back into the holder. It loops again on
 * RemarshalException, rethrows the two declared exceptions by repository id, and sends a colocated
 * servant the call directly between _servant_preinvoke and _servant_postinvoke.
 */
package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */


/**
 * Client proxy for LicenseServiceManager.
 */
public class _LicenseServiceManagerStub extends org.omg.CORBA.portable.ObjectImpl implements LicenseServiceManager
{
  static final public java.lang.Class _opsClass = LicenseServiceManagerOperations.class;

  private String[] repositoryIds = { "IDL:smgt.jalnero.net/licsvc/LicenseServiceManager:1.0" };

  public String[] _ids()
  {
    return repositoryIds;
  }

  public Challenge request_to_connect(HeaderHolder header) throws AuthenticationRequired, ComponentNotRegistered
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("request_to_connect", true);
          HeaderHelper.write(_out, header.value);
          _in = _invoke(_out);
          Challenge _result = ChallengeHelper.read(_in);
          header.value = HeaderHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(AuthenticationRequiredHelper.id()))
            throw AuthenticationRequiredHelper.read(_ax.getInputStream());
          if (_id.equals(ComponentNotRegisteredHelper.id()))
            throw ComponentNotRegisteredHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("request_to_connect", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((LicenseServiceManagerOperations)_so.servant).request_to_connect(header);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public LicenseService obtain_license_service(HeaderHolder header) throws AuthenticationRequired, ComponentNotRegistered
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("obtain_license_service", true);
          HeaderHelper.write(_out, header.value);
          _in = _invoke(_out);
          LicenseService _result = LicenseServiceHelper.read(_in);
          header.value = HeaderHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(AuthenticationRequiredHelper.id()))
            throw AuthenticationRequiredHelper.read(_ax.getInputStream());
          if (_id.equals(ComponentNotRegisteredHelper.id()))
            throw ComponentNotRegisteredHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("obtain_license_service", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((LicenseServiceManagerOperations)_so.servant).obtain_license_service(header);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

}
