/*
 * Server-side dispatcher for RouterListener requests. The ORB hands each incoming request to
 * _invoke, which looks the operation name up in a static table, reads the two string arguments and
 * calls the abstract routerDown or routerUp that a subclass supplies. The constructor fills the
 * repository id list that _all_interfaces reports.
 */
package net.jalnero.smgt.sae.event;

import java.util.Hashtable;

public abstract class RouterListenerPOA extends org.omg.PortableServer.Servant
    implements org.omg.CORBA.portable.InvokeHandler, RouterListenerOperations
{
    public RouterListener _this()
    {
        return RouterListenerHelper.narrow(_this_object());
    }

    public RouterListener _this(org.omg.CORBA.ORB orb)
    {
        return RouterListenerHelper.narrow(_this_object(orb));
    }

    /**
     * Maps each operation name to its case number in the switch in _invoke. A name that is not in
     * the table makes _invoke throw BAD_OPERATION before any argument is read.
     */
    private static final Hashtable m_opsHash = new Hashtable();

    static
    {
        m_opsHash.put("routerDown", new Integer(0));
        m_opsHash.put("routerUp", new Integer(1));
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String p_method, org.omg.CORBA.portable.InputStream p_input, org.omg.CORBA.portable.ResponseHandler p_handler)
        throws org.omg.CORBA.SystemException
    {
        org.omg.CORBA.portable.OutputStream out = null;
        Integer opId = (Integer) m_opsHash.get(p_method);
        if(opId == null)
            throw new org.omg.CORBA.BAD_OPERATION(p_method + " not found");
        switch(opId.intValue())
        {
            case 0: // routerDown
            {
                // Arguments are read in the order the caller wrote them, id then message. The
                // reply stream is created before the upcall, and no result values are written to
                // it.
                String _id = p_input.read_string();
                String _message = p_input.read_string();
                out = p_handler.createReply();
                routerDown(_id, _message);
                break;
            }
            case 1: // routerUp
            {
                String _id = p_input.read_string();
                String _message = p_input.read_string();
                out = p_handler.createReply();
                routerUp(_id, _message);
                break;
            }
        }
        return out;
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
    {
        return ids;
    }

    private String[] ids;

    private final void this_()
    {
        ids = new String[]
        {
            "IDL:smgt.jalnero.net/event/RouterListener:1.0"
        };
    }

    public RouterListenerPOA()
    {
        this_();
    }
}
