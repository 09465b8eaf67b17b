/*
 * Moves PluginContext object references in and out of CORBA streams and Any values, and converts
 * generic references into the PluginContext type. read and extract both pass the raw reference
 * through narrow. narrow returns an object that is already a PluginContext as it is. Otherwise it
 * checks the type with _is_a and wraps the reference's delegate in a _PluginContextStub.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.portable.ObjectImpl;

public final class PluginContextHelper {

    public static final void insert(org.omg.CORBA.Any a, PluginContext value) {
        a.insert_Object(value);
    }

    public static final PluginContext extract
            (org.omg.CORBA.Any a) {
        return narrow(a.extract_Object());
    }

    /**
     * Unlike the enum helpers, this builds a new interface TypeCode on every call instead of
     * caching one.
     */
    public static final org.omg.CORBA.TypeCode type() {
        return org.omg.CORBA.ORB.init().create_interface_tc(id(), "PluginContext");
    }

    public static final String id() {
        return "IDL:sspPlugin/PluginContext:1.0";
    }

    public static final PluginContext read(org.omg.CORBA.portable.InputStream in) {
        return PluginContextHelper.narrow(in.read_Object());
    }

    public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sspPlugin.PluginContext that) {
        out.write_Object(that);
    }

    /**
     * A null argument passes neither instanceof test and ends in BAD_PARAM. Any object that is not
     * a CORBA reference also ends in BAD_PARAM.
     */
    public static final PluginContext narrow(final java.lang.Object obj) {
        if (obj instanceof net.jalnero.smgt.sae.sspPlugin.PluginContext) {
            return ((net.jalnero.smgt.sae.sspPlugin.PluginContext) obj);
        } else if (obj instanceof org.omg.CORBA.Object) {
            return narrow((org.omg.CORBA.Object) obj);
        }

        throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
    }

    public static final PluginContext narrow(final org.omg.CORBA.Object obj) {
        // A nil reference, for example one read from a stream, maps to null instead of failing.
        if (obj == null) {
            return null;
        }
        try {
            return (PluginContext) obj;
        } catch (final ClassCastException e) {
            // _is_a may ask the remote object about its type. If it denies this id, control drops
            // out of the catch block and BAD_PARAM is thrown.
            if (obj._is_a(id())) {
                final _PluginContextStub stub = new _PluginContextStub();
                // obj must be an ObjectImpl here. The stub shares its delegate, so calls on the
                // stub reach the same target object.
                stub._set_delegate(((ObjectImpl) obj)._get_delegate());
                return stub;
            }
        }
        throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
    }

    /**
     * Skips the _is_a check entirely, so a reference of the wrong type is only noticed once an
     * operation is invoked on the stub.
     */
    public static final PluginContext unchecked_narrow(final org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return (PluginContext) obj;
        } catch (final ClassCastException e) {
            final _PluginContextStub stub = new _PluginContextStub();
            stub._set_delegate(((ObjectImpl) obj)._get_delegate());
            return stub;
        }
    }

}
