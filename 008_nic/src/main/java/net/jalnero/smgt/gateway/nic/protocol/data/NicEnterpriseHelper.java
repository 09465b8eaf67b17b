/*
 * Static helper for the NicEnterprise valuetype. It caches a type code with one string member,
 * reads and writes values through CORBA 2.3 streams under the NicEnterprise repository ID, and
 * moves values into and out of an Any. It creates instances only through the value factory the ORB
 * has registered for that ID.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;

/**
 * Helper for the NicEnterprise valuetype.
 *
 */
public abstract class NicEnterpriseHelper
{

    /**
     * Stays null until type() builds the type code, and is then reused.
     */
    private static org.omg.CORBA.TypeCode type = null;


    public static void insert(org.omg.CORBA.Any any, NicEnterprise val)
    {
        any.insert_Value(val, val._type());
    }

    public static NicEnterprise extract(org.omg.CORBA.Any any)
    {
        return (NicEnterprise) any.extract_Value();
    }

    public static org.omg.CORBA.TypeCode type()
    {
        // Only the first call builds the type code, and every later call gets that same instance.
        if (type == null)
        {

            org.omg.CORBA.ValueMember[] valueMembers;

            valueMembers = new org.omg.CORBA.ValueMember[1];

            // The single member stands for the name field and uses an unbounded string type (bound
            // 0).
            valueMembers[0] = new org.omg.CORBA.ValueMember(   // name
                "",
                // id
                "IDL:name:1.0",
                // defined in
                "NicEnterprise",
                // version
                "1.0",
                // type
                org.omg.CORBA.ORB.init().create_string_tc(0),
                // type def
                null,
                // access
                (short) 0
            );

            type = org.omg.CORBA.ORB.init().create_value_tc(
                // id
                "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicEnterprise:1.0",
                // name
                "NicEnterprise",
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
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicEnterprise:1.0";
    }

    public static NicEnterprise read(org.omg.CORBA.portable.InputStream is)
    {
        // Casting to a CORBA 2.3 stream throws ClassCastException for any other stream. The ORB
        // then builds and fills the value through the factory registered for id().
        return (NicEnterprise) ((org.omg.CORBA_2_3.portable.InputStream) is).read_value(id());
    }

    public static void write(org.omg.CORBA.portable.OutputStream os, NicEnterprise val)
    {
        ((org.omg.CORBA_2_3.portable.OutputStream) os).write_value(val, id());
    }

    public static NicEnterprise create(ORB orb)
    {
        NicEnterpriseValueFactory factory;
        factory = (NicEnterpriseValueFactory) ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(id());
        if (factory == null)
        {
            // Without a factory registered for id(), this throws MARSHAL minor code 1,
            // completed-no.
            throw new MARSHAL(1, CompletionStatus.COMPLETED_NO);
        }
        return factory.create();
    }

}
