/*
 * Static helpers for ManagementInterface object references. They cover Any and stream transfer,
 * the TypeCode and repository ID, and narrowing a generic reference to this type. Reading and
 * extraction both end in narrow, so every reference taken from the wire goes through the _is_a
 * check unless it is already local.
 */
package net.jalnero.smgt.sysman.mi;

public final class ManagementInterfaceHelper
{
    public static final void insert(org.omg.CORBA.Any any, ManagementInterface s) {
        any.insert_Object(s);
    }
    public static final ManagementInterface extract(org.omg.CORBA.Any any) {
        return narrow(any.extract_Object());
    }
    public static final org.omg.CORBA.TypeCode type() {
        // Creates a new interface TypeCode from the singleton ORB on each call.
        return org.omg.CORBA.ORB.init().create_interface_tc(ManagementInterfaceHelper.id(), "ManagementInterface");
    }
    public static final String id() {
        return "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0";
    }
    public static final ManagementInterface read(org.omg.CORBA.portable.InputStream in) {
        return narrow(in.read_Object());
    }
    public static final void write(org.omg.CORBA.portable.OutputStream _out, ManagementInterface s) {
        _out.write_Object(s);
    }
    /**
     * A null argument matches neither instanceof test and so throws BAD_PARAM. The CORBA.Object
     * overload, by contrast, returns null for null.
     */
    public static final ManagementInterface narrow(java.lang.Object obj) {
        if(obj instanceof ManagementInterface)
            return (ManagementInterface)obj;
        if(obj instanceof org.omg.CORBA.Object)
            return narrow((org.omg.CORBA.Object)obj);
        throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
    }
    public static final ManagementInterface narrow(org.omg.CORBA.Object obj) {
        if(obj == null)
          return null;
        try {
                // A local object that already implements the interface is returned as it is.
                return (ManagementInterface)obj;
            } catch (ClassCastException c) {
                // Otherwise the object is asked whether it supports this ID. Only if it does is
                // its delegate wrapped in a stub.
                if (obj._is_a(id())) {
                    _ManagementInterfaceStub stub = new _ManagementInterfaceStub();
                    stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
                    return stub;
                }
                throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
            }
    }
    public static final ManagementInterface unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        try {
                return (ManagementInterface)obj;
            } catch (ClassCastException c) {
                // Skips the _is_a query, so the reference's type is not verified here.
                _ManagementInterfaceStub stub = new _ManagementInterfaceStub();
                stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
                return stub;
            }
    }
}
