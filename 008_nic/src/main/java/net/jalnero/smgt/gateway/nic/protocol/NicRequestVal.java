/*
 * Abstract CORBA value type for a request. Its protected fields are the wire state: _write streams
 * them in a fixed order and _read must consume them in that same order. Subclasses supply the
 * getters and the conversions.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkDataSeqHelper;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.StreamableValue;

public abstract class NicRequestVal
    implements StreamableValue
{
    /**
     * Repository id passed to read_value for each intermediate step.
     */
    final private static String _id = "IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0";
    private String _truncatable_ids[];
    protected NicNetworkData input;
    protected NicNetworkData[] goal;
    protected NicNetworkData[] constraints;
    protected boolean expectMultiple;
    protected String realm;
    protected NicRequestVal[] intermSteps;
    protected String timeToLive;

    public abstract NicNetworkData getInput();

    public abstract NicNetworkData[] getGoal();

    public abstract NicNetworkData[] getConstraints();

    public abstract String getTimeToLive();

    /**
     * Order on the wire is input value, goal sequence, constraints sequence, expectMultiple,
     * realm, step count, each step as a value, then timeToLive. intermSteps must be non-null here;
     * toCORBA always fills it, using an empty array when there are no steps.
     */
    public void _write(OutputStream os)
    {
        ((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(input);
        NicNetworkDataSeqHelper.write(os, goal);
        NicNetworkDataSeqHelper.write(os, constraints);
        os.write_boolean(expectMultiple);
        os.write_string(realm);
        // For two steps this writes 2, then two nested values, each carrying its own fields.
        os.write_long(intermSteps.length);
        for(int i=0; i < intermSteps.length; i++) {
            ((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(intermSteps[i]);
        }
        os.write_string(timeToLive);
    }

    public void _read(InputStream is)
    {
        input = (NicNetworkData)((org.omg.CORBA_2_3.portable.InputStream)is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0");

        goal = NicNetworkDataSeqHelper.read(is);
        constraints = NicNetworkDataSeqHelper.read(is);
        expectMultiple = is.read_boolean();
        realm = is.read_string();
        int intermStepsLength = is.read_long();
        // A negative count raises MARSHAL before any step is read.
        if (intermStepsLength < 0) {
            throw new MARSHAL("Invalid sequence length: " + intermStepsLength);
        }
        List steps = new ArrayList();
        for (int i=0; i < intermStepsLength; i++) {
            steps.add(((org.omg.CORBA_2_3.portable.InputStream)is).read_value(NicRequestVal._id));
        }
        intermSteps = (NicRequestVal[]) steps.toArray(new NicRequestVal[steps.size()]);
        timeToLive = is.read_string();
    }

    public String[] _truncatable_ids()
    {
        return _truncatable_ids;
    }

    public TypeCode _type()
    {
        return NicRequestValHelper.type();
    }

    /**
     * Sets realm and timeToLive to "" so a new instance has non-null strings before _read or
     * toCORBA fills them.
     */
    private final void this_()
    {
        _truncatable_ids = (new String[] {
            "IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0"
        });
        realm = "";
        timeToLive = "";
    }


    public NicRequestVal(){
        this_();
    }


}
