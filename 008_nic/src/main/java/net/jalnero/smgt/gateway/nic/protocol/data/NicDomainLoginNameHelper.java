/*
 * Static helper for the NicDomainLoginName valuetype. It lazily builds the type code, reads and
 * writes values through CORBA 2.3 streams under the NicDomainLoginName repository ID, and wraps
 * values in an Any. It creates instances through the value factory the ORB has registered for that
 * ID.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;

/**
 * Helper for the NicDomainLoginName valuetype.
 *
 */
public abstract class NicDomainLoginNameHelper
{

    /**
     * Starts null and is filled by the first call to type().
     */
    private static org.omg.CORBA.TypeCode type = null;


    public static void insert(org.omg.CORBA.Any any, NicDomainLoginName val)
    {
        any.insert_Value(val, val._type());
    }

    public static NicDomainLoginName extract(org.omg.CORBA.Any any)
    {
        return (NicDomainLoginName) any.extract_Value();
    }

    public static org.omg.CORBA.TypeCode type()
    {
        // Built once and shared, so every call after the first returns the same TypeCode.
        if (type == null)
        {

            org.omg.CORBA.ValueMember[] valueMembers;

            // No members and no parent type are declared, so the type code carries only the
            // repository ID and the name.
            valueMembers = new org.omg.CORBA.ValueMember[0];

            type = org.omg.CORBA.ORB.init().create_value_tc(
                // id
                "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDomainLoginName:1.0",
                // name
                "NicDomainLoginName",
                // type modifier
                (short) 0,
                // parent type
                null,
                // members
                valueMembers
            );

        }
        return type;
    }

    public static String id()
    {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDomainLoginName:1.0";
    }

    public static NicDomainLoginName read(org.omg.CORBA.portable.InputStream is)
    {
        // Requires a CORBA 2.3 stream, and the ORB resolves the value factory from the repository
        // ID returned by id().
        return (NicDomainLoginName) ((org.omg.CORBA_2_3.portable.InputStream) is).read_value(id());
    }

    public static void write(org.omg.CORBA.portable.OutputStream os, NicDomainLoginName val)
    {
        ((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(val, id());
    }

    public static NicDomainLoginName create(ORB orb)
    {
        NicDomainLoginNameValueFactory factory;
        factory = (NicDomainLoginNameValueFactory) ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(id());
        if (factory == null)
        {
            // Fails with MARSHAL minor code 1, completed-no, when no factory is registered for
            // id().
            throw new MARSHAL(1, CompletionStatus.COMPLETED_NO);
        }
        return factory.create();
    }

}
