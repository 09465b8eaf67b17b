/*
 * Static CORBA helper for the request value type. It moves values into and out of Any and builds
 * and caches the type's TypeCode. It reads and writes values through the CORBA 2.3 value streams
 * under one repository id, and creates blank instances through the factory registered with an ORB.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkDataSeqHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NicRequestValHelper
{
    private static TypeCode type = null;

    public static void insert(Any a, NicRequestVal v)
    {
        // The Any takes its type code from the value itself, so v must be non-null.
        a.insert_Value(v, v._type());
    }

    public static NicRequestVal extract(Any a)
    {
        return (NicRequestVal)a.extract_Value();
    }

    /**
     * Built on the first call and kept in the static field. Its seven members follow the order of
     * NicRequestVal._write. The step sequence refers back to this type by id through a recursive
     * type code, since a request can contain requests.
     */
    public static TypeCode type()
    {
        if(type == null)
            type = ORB.init().create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0", "NicRequestVal", (short)0, null, new ValueMember[] {
                new ValueMember("", "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0", "NicRequestVal", "1.0", ORB.init().create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0", "NicNetworkData", (short)2, null, null), null, (short)0), 
                new ValueMember("", "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkDataSeq:1.0", "NicRequestVal", "1.0", NicNetworkDataSeqHelper.type(), null, (short)0), 
                new ValueMember("", "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkDataSeq:1.0", "NicRequestVal", "1.0", NicNetworkDataSeqHelper.type(), null, (short)0), 
                new ValueMember("", "IDL:*primitive*:1.0", "NicRequestVal", "1.0", ORB.init().get_primitive_tc(TCKind.from_int(8)), null, (short)0), 
                new ValueMember("", "IDL:realm:1.0", "NicRequestVal", "1.0", ORB.init().create_string_tc(0), null, (short)0), 
                new ValueMember("", "IDL:intermSteps:1.0", "NicRequestVal", "1.0", ORB.init().create_sequence_tc(0, ORB.init().create_recursive_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0")), null, (short)0), 
                new ValueMember("", "IDL:timeToLive:1.0", "NicRequestVal", "1.0", ORB.init().create_string_tc(0), null, (short)0)
            });
        return type;
    }

    public static String id()
    {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0";
    }

    public static NicRequestVal read(InputStream is)
    {
        // With NicRequestValDefaultFactory registered for this id, the value read back is a
        // NicRequestImpl.
        return (NicRequestVal)((org.omg.CORBA_2_3.portable.InputStream)is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0");
    }

    public static void write(OutputStream os, NicRequestVal val)
    {
        ((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(val, "IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0");
    }

    public static NicRequestVal create(ORB orb)
    {
        // Returns a blank instance from the factory the ORB has registered for this id. With none
        // registered it throws MARSHAL with minor code 1 and COMPLETED_NO.
        NicRequestValValueFactory f = (NicRequestValValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory(id());
        if(f == null)
            throw new MARSHAL(1, CompletionStatus.COMPLETED_NO);
        else
            return f.create();
    }
}
