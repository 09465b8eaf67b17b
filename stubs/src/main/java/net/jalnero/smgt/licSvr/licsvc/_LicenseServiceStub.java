/*
 * Proxy for the four licence-use calls, built like the manager proxy. The header goes first on
 * each request, then the handle for check_use and end_use as a CORBA long, then the context.
 * Replies are read result first and header second; end_use reads only the header. Any call loops
 * again on RemarshalException, and an unknown exception id becomes a RuntimeException.
 * InvalidHandle is mapped for check_use, end_use and transfer_grants but not for start_use,
 * matching what each method declares.
 */
package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */


/**
 * Client proxy for LicenseService.
 */
public class _LicenseServiceStub extends org.omg.CORBA.portable.ObjectImpl implements LicenseService
{
  static final public java.lang.Class _opsClass = LicenseServiceOperations.class;

  private String[] repositoryIds = { "IDL:smgt.jalnero.net/licsvc/LicenseService:1.0" };

  public String[] _ids()
  {
    return repositoryIds;
  }

  public License start_use(HeaderHolder header, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("start_use", true);
          HeaderHelper.write(_out, header.value);
          LicenseContextHelper.write(_out, context);
          _in = _invoke(_out);
          License _result = LicenseHelper.read(_in);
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
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("start_use", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((LicenseServiceOperations)_so.servant).start_use(header, context);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public License check_use(HeaderHolder header, int handle, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered, InvalidHandle
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("check_use", true);
          HeaderHelper.write(_out, header.value);
          _out.write_long(handle);
          LicenseContextHelper.write(_out, context);
          _in = _invoke(_out);
          License _result = LicenseHelper.read(_in);
          header.value = HeaderHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(AuthenticationRequiredHelper.id()))
            throw AuthenticationRequiredHelper.read(_ax.getInputStream());
          if (_id.equals(ComponentNotRegisteredHelper.id()))
            throw ComponentNotRegisteredHelper.read(_ax.getInputStream());
          if (_id.equals(InvalidHandleHelper.id()))
            throw InvalidHandleHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("check_use", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((LicenseServiceOperations)_so.servant).check_use(header, handle, context);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public void end_use(HeaderHolder header, int handle, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered, InvalidHandle
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("end_use", true);
          HeaderHelper.write(_out, header.value);
          _out.write_long(handle);
          LicenseContextHelper.write(_out, context);
          _in = _invoke(_out);
          header.value = HeaderHelper.read(_in);
          return;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(AuthenticationRequiredHelper.id()))
            throw AuthenticationRequiredHelper.read(_ax.getInputStream());
          if (_id.equals(ComponentNotRegisteredHelper.id()))
            throw ComponentNotRegisteredHelper.read(_ax.getInputStream());
          if (_id.equals(InvalidHandleHelper.id()))
            throw InvalidHandleHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("end_use", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          ((LicenseServiceOperations)_so.servant).end_use(header, handle, context);
          return;
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public License transfer_grants(HeaderHolder header, LicenseContext context) throws AuthenticationRequired, ComponentNotRegistered, InvalidHandle
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("transfer_grants", true);
          HeaderHelper.write(_out, header.value);
          LicenseContextHelper.write(_out, context);
          _in = _invoke(_out);
          License _result = LicenseHelper.read(_in);
          header.value = HeaderHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(AuthenticationRequiredHelper.id()))
            throw AuthenticationRequiredHelper.read(_ax.getInputStream());
          if (_id.equals(ComponentNotRegisteredHelper.id()))
            throw ComponentNotRegisteredHelper.read(_ax.getInputStream());
          if (_id.equals(InvalidHandleHelper.id()))
            throw InvalidHandleHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("transfer_grants", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((LicenseServiceOperations)_so.servant).transfer_grants(header, context);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

}
