/*
 * Turns each ScriptProcessor call into either a remote request or a direct call on a servant in
 * the same process. On the remote path a method writes its arguments in a fixed order, invokes,
 * reads the result and maps a declared application exception back to its Java type by repository
 * id. On the local path it gets the servant from _servant_preinvoke and calls it through
 * ScriptProcessorOperations. Every method loops so that a RemarshalException sends the request
 * again from the start, and a finally block releases the reply or the servant on every path.
 */
package net.jalnero.smgt.sae.sae;


/**
 * Client proxy for ScriptProcessor, marshalling as ScriptProcessorPOA reads.
 */
public class _ScriptProcessorStub extends org.omg.CORBA.portable.ObjectImpl implements ScriptProcessor
{
  /**
   * The expected servant type, handed to _servant_preinvoke on the local path.
   */
  static final public java.lang.Class _opsClass = ScriptProcessorOperations.class;

  /**
   * The repository ids this stub reports, its own interface first and then SAEFeature's.
   */
  private String[] repositoryIds = { "IDL:smgt.jalnero.net/sae/ScriptProcessor:1.0", "IDL:smgt.jalnero.net/sae/SAEFeature:1.0" };

  public String[] _ids()
  {
    return repositoryIds;
  }

  public void install(String scriptName, String interfaceDef, boolean installDependent) throws ScriptSyntaxError, OperationFailed
  {
    // The loop repeats only after a RemarshalException; every other path either returns or throws.
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          // true asks for a reply. The arguments must be written in this order, a narrow string, a
          // wide string and then a boolean, so that the receiving side reads them back in place.
          org.omg.CORBA.portable.OutputStream _out = _request("install", true);
          _out.write_string(scriptName);
          _out.write_wstring(interfaceDef);
          _out.write_boolean(installDependent);
          // This void operation reads nothing from the reply, but the stream is kept so that
          // finally can release it.
          _in = _invoke(_out);
          return;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          // A user exception arrives with its repository id. Only the two declared exceptions are
          // rebuilt from the reply body; any other id becomes a RuntimeException that names it.
          String _id = _ax.getId();
          if (_id.equals(ScriptSyntaxErrorHelper.id()))
            throw ScriptSyntaxErrorHelper.read(_ax.getInputStream());
          if (_id.equals(OperationFailedHelper.id()))
            throw OperationFailedHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          // _in is still null when the failure came before any reply, and the release runs in
          // either case.
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("install", _opsClass);
        // _servant_preinvoke returns null when the call cannot be made in process, and that case
        // is reported as UNKNOWN.
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          ((ScriptProcessorOperations)_so.servant).install(scriptName, interfaceDef, installDependent);
          return;
        } finally {
          // Pairs with _servant_preinvoke and runs whether the servant returns or throws.
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public String execute(String scriptSet, String[] scripts) throws ScriptExecutionError, OperationFailed
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("execute", true);
          _out.write_string(scriptSet);
          // The scripts array follows the script set name and is marshalled by ArgumentsHelper.
          ArgumentsHelper.write(_out, scripts);
          _in = _invoke(_out);
          // The result comes back as a wide string, not a narrow one.
          String _result = _in.read_wstring();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(ScriptExecutionErrorHelper.id()))
            throw ScriptExecutionErrorHelper.read(_ax.getInputStream());
          if (_id.equals(OperationFailedHelper.id()))
            throw OperationFailedHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("execute", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The arguments and the result pass straight through with no marshalling, so the servant
          // receives the caller's own array.
          return ((ScriptProcessorOperations)_so.servant).execute(scriptSet, scripts);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public String execOne(String script, String[] arguments) throws ScriptExecutionError, ScriptSyntaxError, OperationFailed
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("execOne", true);
          _out.write_string(script);
          ArgumentsHelper.write(_out, arguments);
          _in = _invoke(_out);
          String _result = _in.read_wstring();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          // execOne checks its three declared exceptions in this order, and each read rebuilds the
          // exception from the reply body.
          if (_id.equals(ScriptExecutionErrorHelper.id()))
            throw ScriptExecutionErrorHelper.read(_ax.getInputStream());
          if (_id.equals(ScriptSyntaxErrorHelper.id()))
            throw ScriptSyntaxErrorHelper.read(_ax.getInputStream());
          if (_id.equals(OperationFailedHelper.id()))
            throw OperationFailedHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("execOne", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((ScriptProcessorOperations)_so.servant).execOne(script, arguments);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public void uninstall(String scriptName) throws OperationFailed
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("uninstall", true);
          _out.write_string(scriptName);
          // uninstall sends only the script name, and its reply carries no result.
          _in = _invoke(_out);
          return;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(OperationFailedHelper.id()))
            throw OperationFailedHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("uninstall", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          ((ScriptProcessorOperations)_so.servant).uninstall(scriptName);
          return;
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public String[] listInstalledScripts()
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("listInstalledScripts", true);
          _in = _invoke(_out);
          // The installed names come back as a string sequence read by StringSeqHelper.
          String[] _result = StringSeqHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          // This operation declares no user exceptions, so every application exception id counts
          // as unexpected.
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("listInstalledScripts", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((ScriptProcessorOperations)_so.servant).listInstalledScripts();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

}
