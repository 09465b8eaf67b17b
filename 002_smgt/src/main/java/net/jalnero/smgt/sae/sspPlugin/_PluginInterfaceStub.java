/*
 * Client-side CORBA proxy for the plugin interface, offering two operations, authorize and track.
 * Each operation either marshals its arguments into a request, sends it through the ORB and
 * unmarshals the reply, or calls the servant directly when the target lives in the same ORB. The
 * remote branch is a loop that retries when the ORB raises RemarshalException and turns
 * repository-ID-tagged user exceptions back into typed Java exceptions. The local branch is
 * bracketed by preinvoke and postinvoke, and the ORB checks the servant there against the
 * operations class computed once at class load.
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

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _PluginInterfaceStub extends ObjectImpl implements PluginInterface {
    public NameValue[] authorize(PluginEventType eventType, PluginContext ctx, NameValue[] input) throws OutOfSync, AuthorizationDeniedW, AuthorizationDenied, MethodNotImplemented {
        // The condition is rechecked after every remarshal, so a request the ORB asks to resend
        // may fall through to the local branch if the target has become colocated.
        while (!_is_local()) {
            InputStream _input = null;
            try {
                // Arguments are written positionally in IDL signature order (event type, context,
                // name-value list), and the receiving side reads them back in that same order.
                OutputStream _output = _request("authorize", true);
                PluginEventTypeHelper.write(_output, eventType);
                PluginContextHelper.write(_output, ctx);
                NameValueListHelper.write(_output, input);
                _input = _invoke(_output);
                NameValue[] nameValue = NameValueListHelper.read(_input);
                return nameValue;
            } catch (RemarshalException _rx) {
                // retry the request
            } catch (ApplicationException _x) {
                // The reply carries a user exception whose repository ID selects the helper that
                // reads the typed exception from the reply stream; an ID not declared for
                // authorize is rethrown as a RuntimeException naming that ID.
                String _id = _x.getId();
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
                // Runs on success, retry and exception alike; _input is still null if the failure
                // happened before _invoke returned.
                _releaseReply(_input);
            }
        }
        // The ORB returns null when it cannot supply the servant for this operation and class, and
        // that case is reported as the UNKNOWN system exception.
        ServantObject _so = _servant_preinvoke("authorize", _opsClass);
        if (_so == null)
            throw new UNKNOWN("local invocations not supported!");
        PluginInterfaceOperations _self = (PluginInterfaceOperations)_so.servant;
        try {
            return _self.authorize(eventType, ctx, input);
        } finally {
            // Pairs with the successful preinvoke so the ORB can release the servant even if
            // authorize throws.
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
                // output is an inout holder: its current value is sent with the request and then
                // replaced by the value read from the reply.
                SubscriptionInfoHelper.write(_output, output.value);
                _input = _invoke(_output);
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
        PluginInterfaceOperations _self = (PluginInterfaceOperations)_so.servant;
        try {
            _self.track(eventType, ctx, input, output);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    // Constructors
    public _PluginInterfaceStub() {
        super();
    }

    // Type-specific CORBA::Object operations
    private String[] repositoryIds = new String[]{
            "IDL:sspPlugin/PluginInterface:1.0"
    };

    public String[] _ids() {
        // Returns the same array instance on every call, listing only this interface's repository
        // ID.
        return repositoryIds;
    }

    static Class opsClassCache = null;
    /**
     * opsClassCache is declared first and is still null when this initializer runs, so
     * classForName is called once at class load and the array name is unwrapped to
     * PluginInterfaceOperations.
     */
    public static final Class _opsClass = (opsClassCache != null) ? opsClassCache : (opsClassCache = classForName("[Lnet.jalnero.smgt.sae.sspPlugin.PluginInterfaceOperations;", false));

    /**
     * With keepArrayType false the name must denote an array type, and its element type is returned;
     * "[LX;" yields X.
     */
    static Class classForName(String className, boolean keepArrayType) {
        try {
            Class clazz = Class.forName(className);
            if (!keepArrayType)
                clazz = clazz.getComponentType();
            return clazz;
        } catch (ClassNotFoundException ex) {
            // A missing class becomes an Error carrying the ClassNotFoundException as its cause,
            // which surfaces while this class is being initialized.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
