/*
 * Converts AccRadiusPeerMI references between plain CORBA objects, Any values and streams; extract
 * and read always go by way of narrow. Objects already of the Java type pass straight through.
 * Others are checked against the repository id with _is_a and wrapped in an _AccRadiusPeerMIStub
 * that shares their delegate. unchecked_narrow skips that check.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class AccRadiusPeerMIHelper
{
    public static final void insert(Any any, AccRadiusPeerMI s)
    {
        any.insert_Object((org.omg.CORBA.Object)s);
    }

    public static final AccRadiusPeerMI extract(Any any)
    {
        return narrow(any.extract_Object());
    }

    public static final TypeCode type()
    {
        // A new interface TypeCode is built on every call; unlike the ASN1 helpers, nothing is
        // cached here.
        return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/AccRadiusPeerMI:1.0", "AccRadiusPeerMI");
    }

    public static final String id()
    {
        return "IDL:net/jalnero/smgt/sysman/mi/AccRadiusPeerMI:1.0";
    }

    public static final AccRadiusPeerMI read(InputStream in)
    {
        return narrow(in.read_Object());
    }

    public static final void write(OutputStream _out, AccRadiusPeerMI s)
    {
        _out.write_Object((org.omg.CORBA.Object)s);
    }

    /**
     * Takes any Java object. Null and non-CORBA objects fail both instanceof tests and get
     * BAD_PARAM, while CORBA objects fall through to the CORBA-typed overload.
     */
    public static final AccRadiusPeerMI narrow(Object obj)
    {
        if(obj instanceof AccRadiusPeerMI)
        {
            return (AccRadiusPeerMI)obj;
        }
        if(obj instanceof org.omg.CORBA.Object)
        {
            return narrow((org.omg.CORBA.Object)obj);
        }
        throw new BAD_PARAM("Failed to narrow in helper");
    }

    public static final AccRadiusPeerMI narrow(org.omg.CORBA.Object obj)
    {
        if(obj == null)
        {
            return null;
        }
        try
        {
            return (AccRadiusPeerMI)obj;
        }
        catch(ClassCastException c)
        {
            // The object is asked via _is_a only when the plain cast fails; if it does not claim
            // this id, execution reaches the BAD_PARAM below.
            if(obj._is_a("IDL:net/jalnero/smgt/sysman/mi/AccRadiusPeerMI:1.0"))
            {
                _AccRadiusPeerMIStub stub = new _AccRadiusPeerMIStub();
                stub._set_delegate(((ObjectImpl)obj)._get_delegate());
                return stub;
            }
        }
        throw new BAD_PARAM("Narrow failed");
    }

    public static final AccRadiusPeerMI unchecked_narrow(org.omg.CORBA.Object obj)
    {
        if(obj == null)
        {
            return null;
        }
        try
        {
            return (AccRadiusPeerMI)obj;
        }
        catch(ClassCastException c)
        {
            // With no _is_a check, any object whose cast fails is wrapped in a stub; one that is
            // not an ObjectImpl throws ClassCastException here instead.
            _AccRadiusPeerMIStub stub = new _AccRadiusPeerMIStub();
            stub._set_delegate(((ObjectImpl)obj)._get_delegate());
            return stub;
        }
    }
}
