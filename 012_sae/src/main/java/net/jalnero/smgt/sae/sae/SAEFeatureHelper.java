/*
 * Converts SAEFeature object references to and from Any values and CORBA streams, and narrows
 * generic references to the typed interface, either with a remote type check or without one.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.ObjectImpl;

public final class SAEFeatureHelper
{
    public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sae.SAEFeature that)
    {
        a.insert_Object (that);
    }

    public static final net.jalnero.smgt.sae.sae.SAEFeature extract (org.omg.CORBA.Any a)
    {
        return narrow (a.extract_Object ());
    }

    /**
     * Builds a new TypeCode on every call; unlike the exception helper, it caches nothing.
     */
    public static final org.omg.CORBA.TypeCode type ()
    {
        return org.omg.CORBA.ORB.init ().create_interface_tc (net.jalnero.smgt.sae.sae.SAEFeatureHelper.id (), "SAEFeature");
    }

    public static final String id ()
    {
        return "IDL:smgt.jalnero.net/sae/SAEFeature:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.SAEFeature read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object ());
    }

    public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.SAEFeature value)
    {
        ostream.write_Object ((org.omg.CORBA.Object) value);
    }

    /**
     * Accepts any Java object. An existing SAEFeature is returned as it is, a non-CORBA object is
     * rejected with BAD_PARAM, and any other CORBA object goes through the checked narrow below.
     */
    public static final net.jalnero.smgt.sae.sae.SAEFeature narrow (java.lang.Object obj)
    {
        if (obj instanceof net.jalnero.smgt.sae.sae.SAEFeature)
            return (net.jalnero.smgt.sae.sae.SAEFeature) obj;
        else if (!(obj instanceof org.omg.CORBA.Object))
            throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");

        return narrow ((org.omg.CORBA.Object) obj);      
    }

    public static final net.jalnero.smgt.sae.sae.SAEFeature narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;

        try
        {
            return (net.jalnero.smgt.sae.sae.SAEFeature) obj;
        } catch (ClassCastException ex1) {}

        // When the direct cast fails, _is_a asks the object, possibly remotely, whether it
        // supports this ID. If it does, a new stub that shares the object's delegate is returned;
        // otherwise BAD_PARAM is raised.
        if (obj._is_a (net.jalnero.smgt.sae.sae.SAEFeatureHelper.id ()))
        {
            _SAEFeatureStub stub = new _SAEFeatureStub ();
            stub._set_delegate(((ObjectImpl) obj)._get_delegate ());
            return stub;
        }
        else
        {
            throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
        }
    }

    /**
     * Skips the _is_a check, so no request is made here. A reference of the wrong type shows up
     * only when an operation is called through the stub.
     */
    public static final net.jalnero.smgt.sae.sae.SAEFeature unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;

        try
        {
            return (net.jalnero.smgt.sae.sae.SAEFeature) obj;
        } catch (ClassCastException ex1) {}

        _SAEFeatureStub stub = new _SAEFeatureStub ();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate ());
        return stub;
    } // unchecked_narrow

}
