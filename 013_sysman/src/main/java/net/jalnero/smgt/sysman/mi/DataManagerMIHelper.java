package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;

/**
 * Static conversions for DataManagerMI references: Any insertion and extraction, stream
 * marshalling, type code, and narrowing.
 */
public final class DataManagerMIHelper
{
    /**
     * Inserts net.jalnero.smgt.sysman.mi.DataManagerMI into an Any
     */
    public static final void insert( org.omg.CORBA.Any any, net.jalnero.smgt.sysman.mi.DataManagerMI s )
    {
        any.insert_Object( s );
    }

    /**
     * Extracts net.jalnero.smgt.sysman.mi.DataManagerMI from an Any
     */
    public static final net.jalnero.smgt.sysman.mi.DataManagerMI extract( org.omg.CORBA.Any any )
    {
        // extract_Object returns org.omg.CORBA.Object, so the null-tolerant narrow overload is
        // chosen. Null comes back as null, and a reference of another type raises BAD_PARAM.
        return narrow( any.extract_Object() );
    }

    /**
     * Returns the typecode of net.jalnero.smgt.sysman.mi.DataManagerMI
     */
    public static final org.omg.CORBA.TypeCode type()
    {
        // ORB.init() with no arguments returns the singleton ORB, which is enough to build a type
        // code. It is fetched again on every call.
        return ORB.init().create_interface_tc( "IDL:net/jalnero/smgt/sysman/mi/DataManagerMI:1.0", "DataManagerMI" );
    }

    /**
     * Returns the id of net.jalnero.smgt.sysman.mi.DataManagerMI
     */
    public static final String id()
    {
        return "IDL:net/jalnero/smgt/sysman/mi/DataManagerMI:1.0";
    }

    /**
     * Reads net.jalnero.smgt.sysman.mi.DataManagerMI from a stream
     */
    public static final net.jalnero.smgt.sysman.mi.DataManagerMI read( org.omg.CORBA.portable.InputStream in )
    {
        return narrow( in.read_Object() );
    }

    /**
     * Writes net.jalnero.smgt.sysman.mi.DataManagerMI to a stream
     */
    public static final void write( org.omg.CORBA.portable.OutputStream _out, net.jalnero.smgt.sysman.mi.DataManagerMI s )
    {
        _out.write_Object( s );
    }

    /**
     * Narrows the passed object to a DataManagerMI.
     * @param obj The CORBA Object to be narrowed.
     * @return DataManagerMI stub for object.
     */
    public static final net.jalnero.smgt.sysman.mi.DataManagerMI narrow( java.lang.Object obj  )
    {
        // null fails both instanceof tests, so this overload throws BAD_PARAM for null, while the
        // CORBA.Object overload returns null.
        if( obj instanceof net.jalnero.smgt.sysman.mi.DataManagerMI )
        {
            return (net.jalnero.smgt.sysman.mi.DataManagerMI)obj;
        }
        else if( obj instanceof org.omg.CORBA.Object )
        {
            return narrow( (org.omg.CORBA.Object)obj );
        }
        throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
    }

        /**
     * Narrows the passed object to a DataManagerMI.
     * @param obj The CORBA Object to be narrowed.
     * @return DataManagerMI stub for object.
     */
    public static final net.jalnero.smgt.sysman.mi.DataManagerMI narrow( org.omg.CORBA.Object obj  )
    {
        if( obj == null )
            return null;
        try
        {
            return (net.jalnero.smgt.sysman.mi.DataManagerMI) obj;
        }
        catch( java.lang.ClassCastException c )
        {
            // _is_a may go to the remote object. On success the same delegate is wrapped in a new
            // stub, which requires obj to be an ObjectImpl.
            if ( obj._is_a( "IDL:net/jalnero/smgt/sysman/mi/DataManagerMI:1.0" ) )
            {
                net.jalnero.smgt.sysman.mi._DataManagerMIStub stub;
                stub = new net.jalnero.smgt.sysman.mi._DataManagerMIStub();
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
    public static final net.jalnero.smgt.sysman.mi.DataManagerMI unchecked_narrow( org.omg.CORBA.Object obj )
    {
        // Skips _is_a, so there is no round trip. A reference of another type only fails when an
        // operation is invoked on it.
        if( obj == null )
            return null;
        try
        {
            return (net.jalnero.smgt.sysman.mi.DataManagerMI) obj;
        }
        catch( java.lang.ClassCastException c )
        {
            net.jalnero.smgt.sysman.mi._DataManagerMIStub stub;
            stub = new net.jalnero.smgt.sysman.mi._DataManagerMIStub();
            stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
            return stub;
        }
    }
}
