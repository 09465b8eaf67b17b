/*
 * Marshals ResolverDataUnion values to and from CORBA streams and Any containers, and builds the
 * union TypeCode once and caches it. On the wire the discriminator's int value comes first,
 * followed only by the payload of the matching branch. The two array branches are encoded by their
 * sequence helpers, and the null-data branch is encoded as a string. insert and extract go through
 * write and read, so all paths share one layout.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair;
import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPairSeqHelper;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkDataSeqHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ResolverDataUnionHelper {

    /**
     * Built on the first type() call and reused by every later call.
     */
    private static TypeCode _type = null;

    public static final void insert(Any any, ResolverDataUnion s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final ResolverDataUnion extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final TypeCode type() {
        if (_type == null) {
            // Members are stored by array index rather than build order: nothing at 0, pairData at
            // 1, netwData at 2, and the union TypeCode lists them in that index order.
            int len = 3;
            UnionMember[] members = new UnionMember[len];
            Any label_any;

            // Each label Any carries the DataType value that selects its member, so a reader of
            // the TypeCode can map a discriminator to its branch.
            label_any = ORB.init().create_any();
            DataTypeHelper.insert(label_any, DataType.NETWORK_DATA);
            members[2] = new UnionMember("netwData",
                                         label_any,
                                         ORB.init().create_sequence_tc(0, ORB.init().create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0", "NicNetworkData", (short)2, null, null)),
                                         null);

            label_any = ORB.init().create_any();
            DataTypeHelper.insert(label_any, DataType.DATA_PAIR);
            members[1] = new UnionMember("pairData",
                                         label_any,
                                         ORB.init().create_sequence_tc(0, ORB.init().create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0", "NicDataPair", (short)0, null,
                                         new ValueMember[] {
                                            new ValueMember("", "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0", "NicDataPair", "1.0",
                                          				    ORB.init().create_value_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0", "NicNetworkData", (short)2, null, null), null, (short)0),
                                            new ValueMember("", "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0", "NicDataPair", "1.0",
                                          				    ORB.init().create_recursive_tc("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0"), null, (short)0),
                                            new ValueMember("", "IDL:timeToLive:1.0", "NicDataPair", "1.0", ORB.init().create_string_tc(0), null, (short)0)
                                        })),
                                         null);

            label_any = ORB.init().create_any();
            DataTypeHelper.insert(label_any, DataType.NULL_DATA);
            members[0] = new UnionMember("nothing",
                                         label_any,
                                         ORB.init().create_string_tc(0),
                                         null);

            // The discriminator TypeCode comes from DataTypeHelper, tying the union's labels to
            // the DataType enumeration.
            _type = ORB.init().create_union_tc(
                    id(), "ResolverDataUnion", DataTypeHelper.type(), members);
        }

        return _type;
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/ResolverDataUnion:1.0";
    }

    public static final ResolverDataUnion read(InputStream in) {
        ResolverDataUnion result = new ResolverDataUnion();
        // The tag is read as a 32-bit long before any payload, matching the first value that write
        // emits.
        DataType disc = DataType.from_int(in.read_long());

        // Each case calls its branch's setter, which also sets the result's discriminator, so the
        // returned union answers only that branch's getter.
        switch (disc.value()) {
        case DataType._NETWORK_DATA:
            NicNetworkData[] netwData = NicNetworkDataSeqHelper.read(in);
            result.netwData(netwData);
            break;
        case DataType._DATA_PAIR:
            NicDataPair[] pairData = NicDataPairSeqHelper.read(in);
            result.pairData(pairData);
            break;
        case DataType._NULL_DATA:
            String nothing = in.read_string();

            result.nothing(nothing);
            break;
        }
        return result;
    }

    public static final void write(OutputStream out, ResolverDataUnion s) {
        // Writing the tag first lets read choose the branch before touching the payload; for
        // example, a DATA_PAIR union emits its tag value and then the pair sequence, and nothing
        // else.
        out.write_long(s.discriminator().value());
        switch (s.discriminator().value()) {
        case DataType._NETWORK_DATA:
            NicNetworkDataSeqHelper.write(out, s.netwData());
            break;
        case DataType._DATA_PAIR:
            NicDataPairSeqHelper.write(out, s.pairData());
            break;
        case DataType._NULL_DATA:
            out.write_string(s.nothing());
            break;
        }
    }

}
