/*
 * Provides static conversions for LicenseClientMI references. It packs them into and out of Any,
 * reads and writes them on CORBA streams, and supplies their TypeCode and repository id. It also
 * narrows a generic CORBA reference to the typed interface, with or without a remote type check.
 */
package net.jalnero.smgt.sysman.mi;

public final class LicenseClientMIHelper
{
    public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sysman.mi.LicenseClientMI s)
    {
        any.insert_Object(s);
    }

    public static final net.jalnero.smgt.sysman.mi.LicenseClientMI extract(org.omg.CORBA.Any any)
    {
        // extract_Object has the static type org.omg.CORBA.Object, so the checked overload of
        // narrow runs and a nil reference yields null.
        return narrow(any.extract_Object());
    }

    public static final org.omg.CORBA.TypeCode type()
    {
        // ORB.init() with no arguments returns the singleton ORB, and each call builds a fresh
        // interface TypeCode from the repository id and the name.
        return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/LicenseClientMI:1.0", "LicenseClientMI");
    }

    public static final String id()
    {
        return "IDL:net/jalnero/smgt/sysman/mi/LicenseClientMI:1.0";
    }

    public static final net.jalnero.smgt.sysman.mi.LicenseClientMI read(org.omg.CORBA.portable.InputStream in)
    {
        return narrow(in.read_Object());
    }

    public static final void write(org.omg.CORBA.portable.OutputStream _out, net.jalnero.smgt.sysman.mi.LicenseClientMI s)
    {
        _out.write_Object(s);
    }

    public static final net.jalnero.smgt.sysman.mi.LicenseClientMI narrow(java.lang.Object obj)
    {
        // A null argument fails both instanceof tests and ends in BAD_PARAM, whereas the
        // org.omg.CORBA.Object overload returns null for it.
        if (obj instanceof net.jalnero.smgt.sysman.mi.LicenseClientMI)
            return (net.jalnero.smgt.sysman.mi.LicenseClientMI)obj;
        else if (obj instanceof org.omg.CORBA.Object)
            return narrow((org.omg.CORBA.Object)obj);
        throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
    }

    public static final net.jalnero.smgt.sysman.mi.LicenseClientMI narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        try {
            return (net.jalnero.smgt.sysman.mi.LicenseClientMI)obj;
        } catch (ClassCastException c) {
            // _is_a may ask the remote object whether it supports this id. If it does, a stub
            // sharing obj's delegate is returned; otherwise BAD_PARAM follows.
            if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/LicenseClientMI:1.0")) {
                _LicenseClientMIStub stub;
                stub = new _LicenseClientMIStub();
                // obj must be an ObjectImpl here; a ClassCastException from this cast is thrown
                // inside the catch block, so it is not caught and reaches the caller.
                stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
                return stub;

            }
        }
        throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
    }

    public static final net.jalnero.smgt.sysman.mi.LicenseClientMI unchecked_narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        try {
            return (net.jalnero.smgt.sysman.mi.LicenseClientMI)obj;
        } catch (ClassCastException c) {
            // This path skips _is_a, so no remote call is made and a reference of another type is
            // wrapped all the same.
            _LicenseClientMIStub stub;
            stub = new _LicenseClientMIStub();
            stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
            return stub;

        }
    }

}
