/*
 * Server-side skeleton for the engine. _invoke maps the requested operation name through a static
 * table to a switch case, reads any arguments, creates a reply, calls the subclass's
 * implementation and writes the result. getFeature's result is written by SAEFeatureHelper, and a
 * FeatureNotInstalled it throws becomes an exception reply.
 */
package net.jalnero.smgt.sae.sae;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class ServiceActivationEnginePOA extends Servant implements InvokeHandler, ServiceActivationEngineOperations {
    /**
     * Holds a single repository ID, since no base interface is listed for this type.
     */
    private String[] ids = {
        "IDL:smgt.jalnero.net/sae/ServiceActivationEngine:1.0", 
       };

    public ServiceActivationEngine _this() {
        return ServiceActivationEngineHelper.narrow(_this_object());
    }

    public ServiceActivationEngine _this(ORB orb) {
        return ServiceActivationEngineHelper.narrow(_this_object(orb));
    }

    /**
     * Case numbers must match the switch in _invoke; a name missing from this table makes _invoke
     * throw BAD_OPERATION.
     */
    private static final Hashtable m_opsHash = new Hashtable();
    static {
        m_opsHash.put("getFeature", new Integer(0));
        m_opsHash.put("getFeatureNames", new Integer(1));
    }

    public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler) throws SystemException {
        org.omg.CORBA.portable.OutputStream _output = null;
        Integer __method = (Integer)m_opsHash.get(method);
        if (__method == null) {
            throw new BAD_OPERATION(method + " not found");
        }
        switch (__method) {
            case 0: // getFeature
                try {
                    // The feature name is a narrow string; if getFeature then throws after the
                    // normal reply was created, the catch below replaces it with an exception
                    // reply.
                    String featureName = _input.read_string();

                    // Set up the reply
                    _output = handler.createReply();

                    // Execute the function
                    SAEFeature __result = getFeature(featureName);
    
                    // Write the result
                    SAEFeatureHelper.write(_output, __result);
                } catch (net.jalnero.smgt.sae.sae.FeatureNotInstalled ex) {
                    _output = handler.createExceptionReply();
                    FeatureNotInstalledHelper.write(_output, ex);
                }
                break;
            // getFeatureNames takes no arguments and declares no exception, so nothing is read and
            // there is no try block.
            case 1: // getFeatureNames
                // Set up the reply
                _output = handler.createReply();

                // Execute the function
                String[] __result = getFeatureNames();

                // Write the result
                StringSeqHelper.write(_output, __result);
                break;
        }

        return _output;
    }

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return ids;
    }
    private final void this_() {
    }

    public ServiceActivationEnginePOA() {
        this_();
    }

}
