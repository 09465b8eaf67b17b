/*
 * Abstract CORBA value type for a server entry with two string fields. _write sends serverName
 * then tag, and _read must read them in that same order.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.StreamableValue;

public abstract class NicServerInfoVal
    implements StreamableValue
{

    private String _truncatable_ids[];
    protected String serverName;
    protected String tag;

    public abstract String getServerName();

    public abstract String getTag();

    public void _write(OutputStream os)
    {
        os.write_string(serverName);
        os.write_string(tag);
    }

    public void _read(InputStream is)
    {
        serverName = is.read_string();
        tag = is.read_string();
    }

    public String[] _truncatable_ids()
    {
        return _truncatable_ids;
    }

    public TypeCode _type()
    {
        return NicServerInfoValHelper.type();
    }

    /**
     * Starts both strings at "" and lists only this type's own repository id as truncatable.
     */
    private final void this_()
    {
        _truncatable_ids = (new String[] {
            "IDL:net/jalnero/smgt/gateway/nic/protocol/NicServerInfoVal:1.0"
        });
        serverName = "";
        tag = "";
    }


    public NicServerInfoVal()
    {
        this_();
    }
}
