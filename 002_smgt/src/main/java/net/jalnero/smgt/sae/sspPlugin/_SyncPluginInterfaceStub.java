/*
 * Client-side proxy for the sync plugin interface. Each operation marshals its arguments into a
 * request, invokes it remotely, and unmarshals the reply, mapping user exceptions by repository id
 * through the PluginInterfacePackage helpers. When the target reports itself local, the call goes
 * instead through _servant_preinvoke straight to a SyncPluginInterfaceOperations servant, checked
 * against the _opsClass resolved in the static initializer, and _servant_postinvoke runs in
 * finally. An exception id that a method does not declare becomes a RuntimeException naming it.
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

public class _SyncPluginInterfaceStub extends ObjectImpl implements SyncPluginInterface {
    /**
     * Set once in the static block; passed to _servant_preinvoke as the expected servant type.
     */
    public static final Class _opsClass;
    /**
     * Repository ids this stub reports: SyncPluginInterface's id followed by PluginInterface's,
     * filled in by the constructor through initIds.
     */
    private String[] ids;
    /**
     * Holds the resolved operations class, so the static block resolves it only while this is
     * still null.
     */
    static Class opsClassCache;

    public _SyncPluginInterfaceStub() {
        initIds();
    }

    public String[] _ids() {
        return ids;
    }

    public void restartComplete(String evTransId, boolean status) throws OutOfSync {
        // Loops while the target is remote: a RemarshalException falls into the empty catch and
        // repeats the request, and success returns from inside the loop; only a local target
        // reaches the servant path below.
        while (!_is_local()) {
            InputStream in = null;
            try {
                // The true argument asks for a reply, so _invoke waits for it and can raise
                // ApplicationException for a user exception.
                OutputStream out = _request("restartComplete", true);
                out.write_string(evTransId);
                out.write_boolean(status);
                in = _invoke(out);
                return;
            } catch (RemarshalException e) {
            } catch (ApplicationException $ex) {
                String id = $ex.getId();
                // OutOfSync is the only user exception restartComplete declares; its body is
                // unmarshalled from the reply stream and rethrown.
                if (id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0")) {
                    throw OutOfSyncHelper.read($ex.getInputStream());
                }
                // Any other id ends the call with an unchecked exception, for example "Unexpected
                // exception " followed by that id.
                throw new RuntimeException(new StringBuffer().append("Unexpected exception ").append(id).toString());
            } finally {
                // Runs on every exit, including the retry path, where in is still null.
                _releaseReply(in);
            }
        }
        // A null result means no usable local servant, so the call fails with UNKNOWN instead of
        // being sent remotely.
        ServantObject $so = _servant_preinvoke("restartComplete", _opsClass);
        if ($so != null) {
            try {
                ((SyncPluginInterfaceOperations) $so.servant).restartComplete(evTransId, status);
            } finally {
                // Paired with the preinvoke on every path, even when the servant throws.
                _servant_postinvoke($so);
            }
        } else {
            throw new UNKNOWN("local invocations not supported!");
        }
        return;
    }

    public void stop(String reason) {
        while (!_is_local()) {
            InputStream in = null;
            try {
                OutputStream out = _request("stop", true);
                out.write_string(reason);
                in = _invoke(out);
                return;
            } catch (RemarshalException e) {
            } catch (ApplicationException $ex) {
                // stop declares no user exceptions, so every ApplicationException becomes a
                // RuntimeException.
                String id = $ex.getId();
                throw new RuntimeException(new StringBuffer().append("Unexpected exception ").append(id).toString());
            } finally {
                _releaseReply(in);
            }
        }
        ServantObject $so = _servant_preinvoke("stop", _opsClass);
        if ($so != null) {
            try {
                ((SyncPluginInterfaceOperations) $so.servant).stop(reason);
            } finally {
                _servant_postinvoke($so);
            }
        } else {
            throw new UNKNOWN("local invocations not supported!");
        }
        return;
    }

    /**
     * Sends the event type, context and parameter list in that order and returns the NameValue
     * list read from the reply; the receiving side must read them in the same order.
     */
    public NameValue[] authorize(PluginEventType e, PluginContext eventContext, NameValue[] evParams) throws OutOfSync, AuthorizationDeniedW, AuthorizationDenied, MethodNotImplemented {
        while (!_is_local()) {
            InputStream in = null;
            try {
                OutputStream out = _request("authorize", true);
                PluginEventTypeHelper.write(out, e);
                PluginContextHelper.write(out, eventContext);
                NameValueListHelper.write(out, evParams);
                in = _invoke(out);
                return NameValueListHelper.read(in);
            } catch (RemarshalException e2) {
            } catch (ApplicationException $ex) {
                String id = $ex.getId();
                // Four user exceptions are recognised, checked in the order OutOfSync,
                // AuthorizationDeniedW, AuthorizationDenied, MethodNotImplemented, and each is
                // rebuilt from the reply stream by its helper.
                if (id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0")) {
                    throw OutOfSyncHelper.read($ex.getInputStream());
                } else if (id.equals("IDL:sspPlugin/PluginInterface/AuthorizationDeniedW:1.0")) {
                    throw AuthorizationDeniedWHelper.read($ex.getInputStream());
                } else if (id.equals("IDL:sspPlugin/PluginInterface/AuthorizationDenied:1.0")) {
                    throw AuthorizationDeniedHelper.read($ex.getInputStream());
                } else if (id.equals("IDL:sspPlugin/PluginInterface/MethodNotImplemented:1.0")) {
                    throw MethodNotImplementedHelper.read($ex.getInputStream());
                } else {
                    throw new RuntimeException(new StringBuffer().append("Unexpected exception ").append(id).toString());
                }
            } finally {
                _releaseReply(in);
            }
        }
        ServantObject $so = _servant_preinvoke("authorize", _opsClass);
        if ($so != null) {
            try {
                // Locally the arguments and the result pass between stub and servant as Java
                // objects, with no marshalling.
                NameValue[] nameValueArr = ((SyncPluginInterfaceOperations) $so.servant).authorize(e, eventContext, evParams);
                return nameValueArr;
            } finally {
                _servant_postinvoke($so);
            }
        } else {
            throw new UNKNOWN("local invocations not supported!");
        }
    }

    /**
     * cookies is inout: its current value is written after evParams, and on success the
     * SubscriptionInfo from the reply replaces cookies.value.
     */
    public void track(PluginEventType e, PluginContext eventContext, NameValue[] evParams, SubscriptionInfoHolder cookies) throws OutOfSync, MethodNotImplemented {
        while (!_is_local()) {
            InputStream in = null;
            try {
                OutputStream out = _request("track", true);
                PluginEventTypeHelper.write(out, e);
                PluginContextHelper.write(out, eventContext);
                NameValueListHelper.write(out, evParams);
                // cookies.value must be set before the call, because it is marshalled here.
                SubscriptionInfoHelper.write(out, cookies.value);
                in = _invoke(out);
                cookies.value = SubscriptionInfoHelper.read(in);
                return;
            } catch (RemarshalException e2) {
            } catch (ApplicationException $ex) {
                String id = $ex.getId();
                if (id.equals("IDL:sspPlugin/PluginInterface/OutOfSync:1.0")) {
                    throw OutOfSyncHelper.read($ex.getInputStream());
                } else if (id.equals("IDL:sspPlugin/PluginInterface/MethodNotImplemented:1.0")) {
                    throw MethodNotImplementedHelper.read($ex.getInputStream());
                } else {
                    throw new RuntimeException(new StringBuffer().append("Unexpected exception ").append(id).toString());
                }
            } finally {
                _releaseReply(in);
            }
        }
        // Locally the holder itself goes to the servant, which can set cookies.value directly.
        ServantObject $so = _servant_preinvoke("track", _opsClass);
        if ($so != null) {
            try {
                ((SyncPluginInterfaceOperations) $so.servant).track(e, eventContext, evParams, cookies);
            } finally {
                _servant_postinvoke($so);
            }
        } else {
            throw new UNKNOWN("local invocations not supported!");
        }
        return;
    }

    public void restart(String reason) {
        while (!_is_local()) {
            InputStream in = null;
            try {
                OutputStream out = _request("restart", true);
                out.write_string(reason);
                in = _invoke(out);
                return;
            } catch (RemarshalException e) {
            } catch (ApplicationException $ex) {
                // restart has the same shape as stop, with one string argument and no declared
                // user exceptions, so any ApplicationException id is reported as unexpected.
                String id = $ex.getId();
                throw new RuntimeException(new StringBuffer().append("Unexpected exception ").append(id).toString());
            } finally {
                _releaseReply(in);
            }
        }
        ServantObject $so = _servant_preinvoke("restart", _opsClass);
        if ($so != null) {
            try {
                ((SyncPluginInterfaceOperations) $so.servant).restart(reason);
            } finally {
                _servant_postinvoke($so);
            }
        } else {
            throw new UNKNOWN("local invocations not supported!");
        }
        return;
    }

    /**
     * With keepArrayType true, returns the named class. With false, returns its component type, which is
     * null for a non-array name. A missing class is rethrown as NoClassDefFoundError with the
     * original as its cause.
     */
    static Class classForName(String className, boolean keepArrayType) {
        try {
            // For "[LFoo;" with keepArrayType false, this yields Foo's own class; the static block
            // relies on that.
            Class clazz = Class.forName(className);
            if (keepArrayType) {
                return clazz;
            }
            return clazz.getComponentType();
        } catch (ClassNotFoundException ex) {
            // Wrapped as an Error so a static initializer, which cannot throw checked exceptions,
            // can propagate the failure.
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(ex);
            throw err;
        }
    }

    private final void initIds() {
        // The derived interface's id comes first, then PluginInterface's.
        this.ids = new String[]{"IDL:sspPlugin/SyncPluginInterface:1.0", "IDL:sspPlugin/PluginInterface:1.0"};
    }

    static {
        // Resolves the array class name with keepArrayType false, which gives the
        // SyncPluginInterfaceOperations class itself; if that class is missing, loading this stub
        // fails with NoClassDefFoundError.
        Class cls = opsClassCache;
        if (cls == null) {
            cls = classForName("[Lnet.jalnero.smgt.sae.sspPlugin.SyncPluginInterfaceOperations;", false);
            opsClassCache = cls;
        }
        _opsClass = cls;
    }
}
