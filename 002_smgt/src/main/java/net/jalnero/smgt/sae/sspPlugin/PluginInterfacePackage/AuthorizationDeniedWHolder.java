/*
 * Wraps an AuthorizationDeniedW in a public field so it can travel as an out or inout argument.
 * _read replaces value from a stream and _write sends it, both through AuthorizationDeniedWHelper.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * HolderClass for : AuthorizationDeniedW
 */
public final class AuthorizationDeniedWHolder implements Streamable {
    public AuthorizationDeniedW value;

    /**
     * the type of the value
     */
    public final TypeCode _type() {
        return AuthorizationDeniedWHelper.type();
    }

    public final void _read(InputStream _in) {
        this.value = AuthorizationDeniedWHelper.read(_in);
    }

    public final void _write(OutputStream _out) {
        AuthorizationDeniedWHelper.write(_out, this.value);
    }

    /**
     * Leaves value null until it is assigned or read in; _write needs a non-null value, since the
     * helper reads its message field.
     */
    public AuthorizationDeniedWHolder() {
    }

    public AuthorizationDeniedWHolder(AuthorizationDeniedW initialValue) {
        this.value = initialValue;
    }
}
