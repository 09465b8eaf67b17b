package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;

/**
 * Static conversions for DesMI references: Any insertion and extraction, stream marshalling, type
 * code, and narrowing.
 */
public final class DesMIHelper
{
    /**
     * Inserts net.jalnero.smgt.sysman.mi.DesMI into an Any
     */
    public static final void insert( org.omg.CORBA.Any any, net.jalnero.smgt.sysman.mi.DesMI s )
    {
        any.insert_Object( s );
    }

    /**
     * Extracts net.jalnero.smgt.sysman.mi.DesMI from an Any
     */
    public static final net.jalnero.smgt.sysman.mi.DesMI extract( org.omg.CORBA.Any any )
    {
        // The CORBA.Object overload of narrow is chosen here, so null is returned as null, and a
        // reference of another type raises BAD_PARAM.
        return narrow( any.extract_Object() );
    }

    /**
     * Returns the typecode of net.jalnero.smgt.sysman.mi.DesMI
     */
    public static final org.omg.CORBA.TypeCode type()
    {
        // Uses the no-argument singleton ORB, fetched on every call, to build the interface type
        // code.
        return ORB.init().create_interface_tc( "IDL:net/jalnero/smgt/sysman/mi/DesMI:1.0", "DesMI" );
    }

    /**
     * Returns the id of net.jalnero.smgt.sysman.mi.DesMI
     */
    public static final String id()
    {
        return "IDL:net/jalnero/smgt/sysman/mi/DesMI:1.0";
    }

    /**
     * Reads net.jalnero.smgt.sysman.mi.DesMI from a stream
     */
    public static final net.jalnero.smgt.sysman.mi.DesMI read( org.omg.CORBA.portable.InputStream in )
    {
        return narrow( in.read_Object() );
    }

    /**
     * Writes net.jalnero.smgt.sysman.mi.DesMI to a stream
     */
    public static final void write( org.omg.CORBA.portable.OutputStream _out, net.jalnero.smgt.sysman.mi.DesMI s )
    {
        _out.write_Object( s );
    }

    /**
     * Narrows the passed object to a DesMI.
     * @param obj The CORBA Object to be narrowed.
     * @return DesMI stub for object.
     */
    public static final net.jalnero.smgt.sysman.mi.DesMI narrow( java.lang.Object obj  )
    {
        // null matches neither instanceof test and ends in BAD_PARAM, unlike the CORBA.Object
        // overload, which returns null.
        if( obj instanceof net.jalnero.smgt.sysman.mi.DesMI )
        {
            return (net.jalnero.smgt.sysman.mi.DesMI)obj;
        }
        else if( obj instanceof org.omg.CORBA.Object )
        {
            return narrow( (org.omg.CORBA.Object)obj );
        }
        throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
    }

        /**
     * Narrows the passed object to a DesMI.
     * @param obj The CORBA Object to be narrowed.
     * @return DesMI stub for object.
     */
    public static final net.jalnero.smgt.sysman.mi.DesMI narrow( org.omg.CORBA.Object obj  )
    {
        if( obj == null )
            return null;
        try
        {
            return (net.jalnero.smgt.sysman.mi.DesMI) obj;
        }
        catch( java.lang.ClassCastException c )
        {
            // The _is_a check may be answered by the remote object. A new stub then shares obj's
            // delegate, so obj must be an ObjectImpl.
            if ( obj._is_a( "IDL:net/jalnero/smgt/sysman/mi/DesMI:1.0" ) )
            {
                net.jalnero.smgt.sysman.mi._DesMIStub stub;
                stub = new net.jalnero.smgt.sysman.mi._DesMIStub();
                stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
                return stub;
            }
        }
        throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
    }

    /**
     * Unchecked Narrow - Narrows without checking that the passed
     * object is of the specific type.
     */
    public static final net.jalnero.smgt.sysman.mi.DesMI unchecked_narrow( org.omg.CORBA.Object obj )
    {
        // No _is_a check and no round trip. A wrong type only shows when an operation is called.
        if( obj == null )
            return null;
        try
        {
            return (net.jalnero.smgt.sysman.mi.DesMI) obj;
        }
        catch( java.lang.ClassCastException c )
        {
            net.jalnero.smgt.sysman.mi._DesMIStub stub;
            stub = new net.jalnero.smgt.sysman.mi._DesMIStub();
            stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
            return stub;
        }
    }
}
