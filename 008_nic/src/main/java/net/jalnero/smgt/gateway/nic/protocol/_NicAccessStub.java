/*
 * Client-side proxy for NicAccess: each operation either calls a co-located servant directly or
 * marshals its arguments into a request, invokes it and decodes the reply. A RemarshalException is
 * swallowed and the loop rebuilds the request. Declared user exceptions are decoded from the
 * ApplicationException stream by repository id, and any other id becomes a RuntimeException. The
 * constructor fills the id list that _ids returns.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _NicAccessStub extends ObjectImpl implements NicAccess {

    /**
     * Passed to _servant_preinvoke as the type the local servant must implement before it is cast.
     */
    public static final Class _opsClass = NicAccessOperations.class;
    private String ids[];

    public String[] _ids() {
        return ids;
    }

    public net.jalnero.smgt.gateway.nic.protocol.NicFeature getFeature(String featureType, String name) throws net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound {
        // The empty RemarshalException handler falls through to here, so the whole call, including
        // the local check, is retried until it returns or throws.
        while(true)
        {
            // A co-located object skips marshalling; a null ServantObject is reported as UNKNOWN
            // instead of falling back to a remote call.
            if(_is_local())
            {
                ServantObject _so = _servant_preinvoke("getFeature", _opsClass);
                if(_so == null)
                    throw new UNKNOWN("local invocations not supported!");
                net.jalnero.smgt.gateway.nic.protocol.NicAccessOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicAccessOperations)_so.servant;
                try
                {
                    return _localServant.getFeature(featureType, name);
                }
                finally
                {
                    // Runs whether the servant returns or throws, so every successful preinvoke is
                    // paired with a postinvoke.
                    _servant_postinvoke(_so);
                }
            }
            InputStream _is = null;
            try
            {
                // The true flag asks for a reply; the arguments are written featureType then name,
                // the order in which the server reads them.
                OutputStream _os = _request("getFeature", true);
                _os.write_string(featureType);
                _os.write_string(name);
                _is = _invoke(_os);
                NicFeature _result = NicFeatureHelper.read(_is);
                return _result;
            }
            catch(RemarshalException _rx) { }
            catch(ApplicationException _ax)
            {
                // Only FeatureNotFound is declared for this operation, so a matching id is decoded
                // from the exception stream and rethrown, and any other id ends the call with a
                // RuntimeException that names it.
                String _id = _ax.getId();
                if(_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/FeatureNotFound:1.0"))
                    throw net.jalnero.smgt.gateway.nic.protocol.FeatureNotFoundHelper.read(_ax.getInputStream());
                else
                    throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
            }
            finally
            {
                // Releases the reply on every exit, including the retry path; _is is still null if
                // the failure came before _invoke returned.
                _releaseReply(_is);
            }
        } 
    }

    public String[] getFeatureNames(String featureType) {
        while(true)
        {
            if(_is_local())
            {
                ServantObject _so = _servant_preinvoke("getFeatureNames", _opsClass);
                if(_so == null)
                    throw new UNKNOWN("local invocations not supported!");
                net.jalnero.smgt.gateway.nic.protocol.NicAccessOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicAccessOperations)_so.servant;
                try
                {
                    return _localServant.getFeatureNames(featureType);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
            InputStream _is = null;
            try
            {
                OutputStream _os = _request("getFeatureNames", true);
                _os.write_string(featureType);
                _is = _invoke(_os);
                // The reply is decoded as a count-prefixed string sequence.
                String _result[] = net.jalnero.smgt.gateway.nic.protocol.StringSeqHelper.read(_is);
                return _result;
            }
            catch(RemarshalException _rx) { }
            catch(ApplicationException _ax)
            {
                // This operation declares no user exceptions, so every ApplicationException
                // becomes a RuntimeException.
                String _id = _ax.getId();
                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
            }
            finally
            {
                _releaseReply(_is);
            }
        } 
    }

    public net.jalnero.smgt.gateway.nic.protocol.NicLocatorFeature getLocatorFeature(String name) throws net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound {
        while(true)
        {
            if(_is_local())
            {
                ServantObject _so = _servant_preinvoke("getLocatorFeature", _opsClass);
                if(_so == null)
                    throw new UNKNOWN("local invocations not supported!");
                net.jalnero.smgt.gateway.nic.protocol.NicAccessOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicAccessOperations)_so.servant;
                try
                {
                    return _localServant.getLocatorFeature(name);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
            InputStream _is = null;
            try
            {
                OutputStream _os = _request("getLocatorFeature", true);
                _os.write_string(name);
                _is = _invoke(_os);
                NicLocatorFeature _result = NicLocatorFeatureHelper.read(_is);
                return _result;
            }
            catch(RemarshalException _rx) { }
            catch(ApplicationException _ax)
            {
                String _id = _ax.getId();
                if(_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/FeatureNotFound:1.0"))
                    throw net.jalnero.smgt.gateway.nic.protocol.FeatureNotFoundHelper.read(_ax.getInputStream());
                else
                    throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
            }
            finally
            {
                _releaseReply(_is);
            }
        } 
    }

    /**
     * Sets the single repository id that _ids reports; the constructor calls this, and without it
     * _ids returns null.
     */
    private void this_() {
        ids = (new String[] {
            "IDL:net/jalnero/smgt/gateway/nic/protocol/NicAccess:1.0"
        });
    }

    public _NicAccessStub() {
        this_();
    }

}
