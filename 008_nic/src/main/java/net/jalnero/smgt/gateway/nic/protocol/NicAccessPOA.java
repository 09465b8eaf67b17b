/*
 * Server-side skeleton that dispatches incoming NicAccess requests to the abstract operations a
 * subclass implements. _invoke looks up the operation name in a static table, reads the string
 * arguments from the request, calls the operation and writes the result with the matching helper.
 * A FeatureNotFound from getFeature or getLocatorFeature becomes an exception reply.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class NicAccessPOA
    extends Servant
    implements InvokeHandler, NicAccessOperations
{
    /**
     * Maps each operation name to its case number in _invoke; these numbers must stay in step with
     * the case labels.
     */
    private static final Hashtable m_opsHash = new Hashtable();

    static {
        m_opsHash.put("getFeature", new Integer(0));
        m_opsHash.put("getFeatureNames", new Integer(1));
        m_opsHash.put("getLocatorFeature", new Integer(2));
    }

    public NicAccess _this()
    {
        return NicAccessHelper.narrow(_this_object());
    }

    public NicAccess _this(org.omg.CORBA.ORB orb)
    {
        return NicAccessHelper.narrow(_this_object(orb));
    }

    public OutputStream _invoke(String method, final InputStream _input, ResponseHandler handler)
        throws org.omg.CORBA.SystemException
    {
        OutputStream _out = null;

        Integer opsIndex = (Integer) m_opsHash.get(method);

        // An unknown operation name is rejected with BAD_OPERATION before any argument is read.
        if (opsIndex == null) 
            throw new BAD_OPERATION(method+ " not found");

        switch (opsIndex.intValue()) {
            case 0:
                {
                    try {
                        String _arg0 = _input.read_string();
                        String _arg1 = _input.read_string();

                        // The normal reply is opened before the call. If FeatureNotFound is
                        // thrown, _out is replaced by an exception reply, so the caller gets the
                        // exception reply and not the normal one.
                        _out = handler.createReply();
                        NicFeature _result = getFeature(_arg0, _arg1);
                        NicFeatureHelper.write(_out, _result);
                    } catch (FeatureNotFound _ex0) {
                        _out = handler.createExceptionReply();
                        FeatureNotFoundHelper.write(_out, _ex0);
                    }
                } break;
            case 1:
                {
                    // getFeatureNames declares no user exception, so this case has no try, and a
                    // failure propagates out of _invoke.
                    String _arg0 = _input.read_string();

                    _out = handler.createReply();
                    String[] _result = getFeatureNames(_arg0);
                    StringSeqHelper.write(_out, _result);
                        
                } break;
            case 2:
                {
                    try {
                        String _arg0 = _input.read_string();

                        _out = handler.createReply();
                        NicLocatorFeature _result = getLocatorFeature(_arg0);
                        NicLocatorFeatureHelper.write(_out, _result);
                    } catch (FeatureNotFound _ex0) {
                        _out = handler.createExceptionReply();
                        FeatureNotFoundHelper.write(_out, _ex0);
                    }
                } break;
        }

        return _out;
    }

    public String[] _all_interfaces(POA poa, byte [] objId)
    {
        // Returns the same single repository id for every POA and object id.
        return ids;
    }

    private String[] ids = {"IDL:net/jalnero/smgt/gateway/nic/protocol/NicAccess:1.0"};
} // class NicAccessPOA
