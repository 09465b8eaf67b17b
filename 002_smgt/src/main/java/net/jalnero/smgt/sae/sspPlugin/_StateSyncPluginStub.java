/*
 * Client-side CORBA proxy for the state-sync plugin, which adds lifecycle, sync and bulk-tracking
 * operations to the authorize and track operations it shares with the plugin interface. Every
 * method has the same two branches. While the target is remote, it marshals arguments into a
 * request, invokes it, unmarshals any result, maps declared user exceptions from their repository
 * IDs, and retries whenever the ORB raises RemarshalException. When the target is colocated, it
 * obtains the servant through preinvoke, calls it directly and releases it with postinvoke.
 * Methods that declare no user exceptions report any exception reply as a RuntimeException.
 */
package net.jalnero.smgt.sae.sspPlugin;

import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedWHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplementedHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSyncHelper;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventSeqHelper;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.StringSeqHelper;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _StateSyncPluginStub extends ObjectImpl implements StateSyncPlugin {
    public void stop(java.lang.String clientId) {
        // A RemarshalException skips to the next pass, which rechecks _is_local and builds a fresh
        // request instead of reusing the old stream.
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("stop", true);
                // The client ID is the only argument and goes out as a CORBA string.
                _output.write_string(clientId);
                // There is no result to read, but the reply stream is kept so the finally block
                // can hand it back to the ORB.
                _input = _invoke(_output);
                return;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                // stop declares no user exceptions, so every repository ID arriving here is
                // reported as unexpected.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        // Colocated branch: a null ServantObject means the ORB will not provide the servant for
        // this operation, which is reported as UNKNOWN.
        ServantObject _so = _servant_preinvoke("stop", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            _self.stop(clientId);
            return;
        } finally {
            // Releases the servant obtained by preinvoke whether stop returns normally or throws.
            _servant_postinvoke(_so);
        }
    }

    public void syncComplete(java.lang.String[] plugins) {
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("syncComplete", true);
                // The whole array of plugin names is marshalled by the sequence helper as a single
                // argument.
                StringSeqHelper.write(_output, plugins);
                _input = _invoke(_output);
                return;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("syncComplete", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            _self.syncComplete(plugins);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public void restartComplete(java.lang.String clientId, boolean force) throws OutOfSync {
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("restartComplete", true);
                _output.write_string(clientId);
                // The string is written before the boolean, because the receiving side reads the
                // arguments in that order.
                _output.write_boolean(force);
                _input = _invoke(_output);
                return;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                // OutOfSync is matched by the repository ID under PluginInterface, since this
                // exception type comes from that interface's package and is shared by the
                // state-sync operations.
                if (_id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0"))
                    throw OutOfSyncHelper.read(_x.getInputStream());
                // Any repository ID other than OutOfSync is not declared for restartComplete and
                // ends as a RuntimeException naming it.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("restartComplete", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            _self.restartComplete(clientId, force);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public void restart(java.lang.String clientId) {
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("restart", true);
                // restart sends only the client ID and, like stop, has no declared user exceptions
                // and no result.
                _output.write_string(clientId);
                _input = _invoke(_output);
                return;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("restart", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            _self.restart(clientId);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public void ping(java.lang.String[] plugins) throws OutOfSync {
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("ping", true);
                // Same request shape as syncComplete, but ping declares OutOfSync, so that one
                // exception is mapped back to its typed form.
                StringSeqHelper.write(_output, plugins);
                _input = _invoke(_output);
                return;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                if (_id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0"))
                    throw OutOfSyncHelper.read(_x.getInputStream());
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("ping", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            _self.ping(plugins);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public void trackBulk(PluginEvent[] events) throws OutOfSync {
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("trackBulk", true);
                // All events travel in one sequence and one request, so an OutOfSync reply applies
                // to the batch as a whole, not to a single event.
                PluginEventSeqHelper.write(_output, events);
                _input = _invoke(_output);
                return;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                if (_id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0"))
                    throw OutOfSyncHelper.read(_x.getInputStream());
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("trackBulk", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            // The colocated servant receives the caller's array itself rather than a marshalled
            // copy.
            _self.trackBulk(events);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public NameValue[] authorize(PluginEventType eventType, PluginContext ctx, NameValue[] input) throws OutOfSync, AuthorizationDeniedW, AuthorizationDenied, MethodNotImplemented {
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("authorize", true);
                PluginEventTypeHelper.write(_output, eventType);
                PluginContextHelper.write(_output, ctx);
                // Marshalling is identical to the plugin interface stub: event type, context, then
                // the name-value list.
                NameValueListHelper.write(_output, input);
                _input = _invoke(_output);
                NameValue[] nameValue = NameValueListHelper.read(_input);
                return nameValue;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                // The four declared exceptions are tested in turn by exact repository ID; the
                // first match is read from the reply and thrown.
                if (_id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0"))
                    throw OutOfSyncHelper.read(_x.getInputStream());
                if (_id.equals("IDL:sspPlugin/PluginInterface/AuthorizationDeniedW:1.0"))
                    throw AuthorizationDeniedWHelper.read(_x.getInputStream());
                if (_id.equals("IDL:sspPlugin/PluginInterface/AuthorizationDenied:1.0"))
                    throw AuthorizationDeniedHelper.read(_x.getInputStream());
                if (_id.equals("IDL:sspPlugin/PluginInterface/MethodNotImplemented:1.0"))
                    throw MethodNotImplementedHelper.read(_x.getInputStream());
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("authorize", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        // The servant is cast to the state-sync operations type, which also carries authorize, so
        // one servant class serves both interfaces.
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            return _self.authorize(eventType, ctx, input);
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int readyToSync(java.lang.String[] initialLoad, boolean tryASAP) {
        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("readyToSync", true);
                StringSeqHelper.write(_output, initialLoad);
                // tryASAP follows the sequence of initial-load names in the request body, matching
                // the parameter order.
                _output.write_boolean(tryASAP);
                _input = _invoke(_output);
                // read_long reads a 32-bit IDL long, which maps to a Java int, so the returned
                // integer matches the servant's result exactly.
                int _result = _input.read_long();
                return _result;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("readyToSync", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            return _self.readyToSync(initialLoad, tryASAP);
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public void track(PluginEventType eventType, PluginContext ctx, NameValue[] input, SubscriptionInfoHolder output) throws OutOfSync, MethodNotImplemented {

        while (!_is_local()) {
            InputStream _input = null;
            try {
                OutputStream _output = _request("track", true);
                PluginEventTypeHelper.write(_output, eventType);
                PluginContextHelper.write(_output, ctx);
                NameValueListHelper.write(_output, input);
                // The holder's current value is sent as the in part of an inout parameter; a null
                // holder fails here after the request stream has been created.
                SubscriptionInfoHelper.write(_output, output.value);
                _input = _invoke(_output);
                // The reply overwrites the caller's holder value, which is how track hands its
                // subscription result back without a return value.
                output.value =  SubscriptionInfoHelper.read(_input);
                return;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                String _id = _x.getId();
                if (_id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0"))
                    throw OutOfSyncHelper.read(_x.getInputStream());
                if (_id.equals("IDL:sspPlugin/PluginInterface/MethodNotImplemented:1.0"))
                    throw MethodNotImplementedHelper.read(_x.getInputStream());
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_input);
            }
        }
        ServantObject _so = _servant_preinvoke("track", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        StateSyncPluginOperations _self = (StateSyncPluginOperations)_so.servant;
        try {
            // In the colocated branch the servant fills the same holder object directly, so the
            // caller sees its update with no unmarshalling.
            _self.track(eventType, ctx, input, output);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    // Constructors
    public _StateSyncPluginStub() {
        super();
    }

    // Type-specific CORBA::Object operations
    private String[] repositoryIds = new String[]{
            "IDL:sspPlugin/StateSyncPlugin:1.0",
            "IDL:sspPlugin/PluginInterface:1.0",
            "IDL:sspPlugin/SyncPluginInterface:1.0"
    };

    public String[] _ids() {
        // Returns the same array instance on every call rather than a fresh copy.
        return repositoryIds;
    }

    static Class opsClassCache = null;
    /**
     * opsClassCache is null when this initializer runs, so the array name is resolved once and
     * unwrapped to StateSyncPluginOperations for use by every preinvoke call.
     */
    public static final Class _opsClass = (opsClassCache != null) ? opsClassCache : (opsClassCache = classForName("[Lnet.jalnero.smgt.sae.sspPlugin.StateSyncPluginOperations;", false));

    /**
     * With keepArrayType false the name must be an array type, and its element class is returned.
     */
    static Class classForName(String className, boolean keepArrayType) {
        try {
            Class clazz = Class.forName(className);
            if (!keepArrayType)
                clazz = clazz.getComponentType();
            return clazz;
        } catch (ClassNotFoundException ex) {
            // Wrapping keeps the original ClassNotFoundException as the cause, and the resulting
            // Error surfaces during class initialization.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
