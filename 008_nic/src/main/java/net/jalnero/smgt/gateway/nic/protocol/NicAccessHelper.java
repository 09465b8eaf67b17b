/*
 * Turns CORBA object references into NicAccess handles and moves them through Any values and
 * streams. Both extract and read end in narrow, which returns a local NicAccess unchanged and
 * otherwise wraps the reference's delegate in a _NicAccessStub.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NicAccessHelper {

    public static final void insert(Any any, NicAccess s) {
        any.insert_Object(s);
    }

    public static final NicAccess extract(Any any) {
        return narrow(any.extract_Object());
    }

    /**
     * A new interface TypeCode is built on each call; this helper caches nothing.
     */
    public static final TypeCode type() {
        return ORB.init().create_interface_tc(NicAccessHelper.id(),
                                              "NicAccess");
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicAccess:1.0";
    }

    public static final NicAccess read(InputStream in) {
        return narrow(in.read_Object());
    }

    public static final void write(OutputStream _out, NicAccess s) {
        _out.write_Object(s);
    }

    /**
     * This overload takes java.lang.Object. A null argument fails both instanceof tests and throws
     * BAD_PARAM, whereas the CORBA overload returns null for null.
     */
    public static final NicAccess narrow(Object obj) {
        if (obj instanceof NicAccess) {
            return (NicAccess) obj;
        } else if (obj instanceof org.omg.CORBA.Object) {
            return narrow((org.omg.CORBA.Object) obj);
        }
        throw new BAD_PARAM("Failed to narrow in helper");
    }

    public static final NicAccess narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        try {
            return (NicAccess) obj;
        } catch (ClassCastException c) {
            // _is_a checks the repository id, possibly by asking the remote side. The stub reuses
            // the reference's delegate, so its calls reach the same target.
            if (obj._is_a(NicAccessHelper.id())) {
                _NicAccessStub stub = new _NicAccessStub();
                stub._set_delegate(((ObjectImpl) obj)._get_delegate());
                return stub;
            }
        }
        throw new BAD_PARAM("Narrow failed");
    }

    /**
     * Skips the _is_a check, so a stub is built for any reference that is not already a NicAccess,
     * without confirming its type.
     */
    public static final NicAccess unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        try {
            return (NicAccess) obj;
        } catch (ClassCastException c) {
            _NicAccessStub stub = new _NicAccessStub();
            stub._set_delegate(((ObjectImpl) obj)._get_delegate());
            return stub;
        }
    }
}
