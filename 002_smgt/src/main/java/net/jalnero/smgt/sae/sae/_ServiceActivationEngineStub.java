/*
 * Client proxy for the engine's two operations: looking up a feature by name and listing feature
 * names. Each call is either sent to the remote object or made directly on a servant in the same
 * process. A RemarshalException resends the request, a FeatureNotInstalled reply is rebuilt from
 * its repository id, and any other application exception becomes a RuntimeException naming its id.
 */
package net.jalnero.smgt.sae.sae;


/**
 * Client proxy for ServiceActivationEngine, marshalling as ServiceActivationEnginePOA reads.
 */
public class _ServiceActivationEngineStub extends org.omg.CORBA.portable.ObjectImpl implements ServiceActivationEngine
{
  static final public java.lang.Class _opsClass = ServiceActivationEngineOperations.class;

  private String[] repositoryIds = { "IDL:smgt.jalnero.net/sae/ServiceActivationEngine:1.0" };

  public String[] _ids()
  {
    return repositoryIds;
  }

  public SAEFeature getFeature(String featureName) throws FeatureNotInstalled
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("getFeature", true);
          _out.write_string(featureName);
          _in = _invoke(_out);
          // The feature comes back as an object reference, which SAEFeatureHelper reads from the
          // reply.
          SAEFeature _result = SAEFeatureHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(FeatureNotInstalledHelper.id()))
            throw FeatureNotInstalledHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // On the in-process path the servant's own result is returned without marshalling, and a
        // null servant is reported as UNKNOWN.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("getFeature", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((ServiceActivationEngineOperations)_so.servant).getFeature(featureName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public String[] getFeatureNames()
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("getFeatureNames", true);
          _in = _invoke(_out);
          String[] _result = StringSeqHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          // getFeatureNames declares no user exceptions, so every application exception is
          // unexpected here.
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("getFeatureNames", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((ServiceActivationEngineOperations)_so.servant).getFeatureNames();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

}
