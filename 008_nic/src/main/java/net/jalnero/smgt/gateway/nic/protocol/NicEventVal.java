/*
 * Holds the fields of a NIC event as a CORBA value type and marshals them. _write and _read move
 * them between the object and a stream. _type describes the same seven members, in the same order,
 * as a value TypeCode. The sequences start as empty arrays and timeToLive starts as an empty
 * string, so those fields are not null in a new instance. NicEventImpl, created by the value
 * factory, converts these fields to and from the application event.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPairSeqHelper;
import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkDataSeqHelper;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.StreamableValue;

/**
 * Wire form of a NicEvent. _write and _read keep the same field order: type, source, soliciter,
 * activeAgent, timeToLive, data, pairData.
 */
public abstract class NicEventVal
    implements StreamableValue
{
    /**
     * Repository id used for the truncatable ids and the TypeCode; NicEventValSeqHelper also reads
     * sequence elements by it.
     */
    final static String _id = "IDL:net/jalnero/smgt/gateway/nic/protocol/NicEventVal:1.0";
    /**
     * Built by the first _type call and then shared by all instances.
     */
    private static TypeCode type = null;
    /**
     * Holds only this type's own id, so no base type is offered for truncation.
     */
    private String _truncatable_ids[] = { _id };
    /**
     * The trailing underscore keeps this field apart from the static TypeCode field named type,
     * since Java allows only one field of that name.
     */
    protected int type_;
    protected NicServerInfoVal source;
    protected NicServerInfoVal soliciter;
    protected boolean activeAgent;
    protected String timeToLive = "";
    protected NicNetworkData[] data = new NicNetworkData[0];
    protected NicDataPair[] pairData = new NicDataPair[0];

    public void _write(OutputStream os)
    {
        // The type goes out as a CORBA long, 32 bits, which matches the tk_long member that _type
        // declares.
        os.write_long(type_);
        ((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(source);
        ((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(soliciter);
        os.write_boolean(activeAgent);
        // timeToLive is written as a CORBA string, which matches the unbounded string TypeCode in
        // _type.
        os.write_string(timeToLive);
        // Each sequence helper writes the element count first and then the elements.
        NicNetworkDataSeqHelper.write(os, data);
        NicDataPairSeqHelper.write(os, pairData);
    }

    public void _read(InputStream is)
    {
        type_ = is.read_long();
        // Read by the NicServerInfoVal repository id, so the ORB needs a value factory for that id
        // to build the object.
        source = (NicServerInfoVal)((org.omg.CORBA_2_3.portable.InputStream)is).read_value(NicServerInfoValHelper.id());
        soliciter = (NicServerInfoVal)((org.omg.CORBA_2_3.portable.InputStream)is).read_value(NicServerInfoValHelper.id());
        activeAgent = is.read_boolean();
        timeToLive = is.read_string();
        data = NicNetworkDataSeqHelper.read(is);
        pairData = NicDataPairSeqHelper.read(is);
    }

    public String[] _truncatable_ids()
    {
        return _truncatable_ids;
    }

    public TypeCode _type()
    {
        if (type == null)
        {
            // With no arguments ORB.init returns the singleton ORB, which is used here only to
            // create TypeCodes.
            ORB orb = ORB.init();
            // The members appear in the same order as in _write and _read, so the TypeCode matches
            // the stream layout.
            type = orb.create_value_tc(_id, "NicEventVal", (short)0, null, new ValueMember[] {
                new ValueMember("", "IDL:type:1.0", "NicEventVal", "1.0", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null, (short)0),
                new ValueMember("", NicServerInfoValHelper.id(), "NicEventVal", "1.0", NicServerInfoValHelper.type(), null, (short)0),
                new ValueMember("", NicServerInfoValHelper.id(), "NicEventVal", "1.0", NicServerInfoValHelper.type(), null, (short)0),
                new ValueMember("", "IDL:activeAgent:1.0", "NicEventVal", "1.0", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean), null, (short)0),
                new ValueMember("", "IDL:timeToLive:1.0", "NicEventVal", "1.0", orb.create_string_tc(0), null, (short)0),
                new ValueMember("", NicNetworkDataSeqHelper.id(), "NicEventVal", "1.0", NicNetworkDataSeqHelper.type(), null, (short)0),
                new ValueMember("", NicDataPairSeqHelper.id(), "NicEventVal", "1.0", NicDataPairSeqHelper.type(), null, (short)0)
            });
        }
        return type;
    }
}
