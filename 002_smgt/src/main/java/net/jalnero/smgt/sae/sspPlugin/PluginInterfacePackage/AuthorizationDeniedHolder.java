/*
 * Wraps an AuthorizationDenied in a public field so it can travel as an out or inout argument.
 * _read replaces value from a stream and _write sends it, both through AuthorizationDeniedHelper.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * HolderClass for : AuthorizationDenied
 */
public final class AuthorizationDeniedHolder implements Streamable {
    public AuthorizationDenied value;

    /**
     * the type of the value
     */
    public final TypeCode _type() {
        return AuthorizationDeniedHelper.type();
    }

    public final void _read(InputStream _in) {
        this.value = AuthorizationDeniedHelper.read(_in);
    }

    public final void _write(OutputStream _out) {
        AuthorizationDeniedHelper.write(_out, this.value);
    }

    /**
     * Leaves value null until it is assigned or read in; _write needs a non-null value, since the
     * helper reads its message field.
     */
    public AuthorizationDeniedHolder() {
    }

    public AuthorizationDeniedHolder(AuthorizationDenied initialValue) {
        this.value = initialValue;
    }
}
