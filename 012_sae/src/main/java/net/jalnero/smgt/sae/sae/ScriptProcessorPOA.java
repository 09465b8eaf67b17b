/*
 * Server-side skeleton that turns an incoming CORBA request into a call on one of the
 * ScriptProcessorOperations methods. The ORB calls _invoke with the operation name, and a static
 * name-to-number table selects a switch branch. That branch unmarshals the arguments in
 * declaration order, creates a normal reply, calls the abstract method a subclass implements, and
 * marshals the result. A declared user exception thrown by the method swaps the reply for an
 * exception reply that carries the exception's marshalled form.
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

public abstract class ScriptProcessorPOA extends Servant implements InvokeHandler, ScriptProcessorOperations {
    /**
     * Repository IDs reported by _all_interfaces: the most-derived interface first, then the
     * SAEFeature interface it extends.
     */
    private String[] ids = {
        "IDL:smgt.jalnero.net/sae/ScriptProcessor:1.0", 
        "IDL:smgt.jalnero.net/sae/SAEFeature:1.0",};

    public ScriptProcessor _this() {
        return ScriptProcessorHelper.narrow(_this_object());
    }

    public ScriptProcessor _this(ORB orb) {
        return ScriptProcessorHelper.narrow(_this_object(orb));
    }

    /**
     * Maps each operation name to a case number in the _invoke switch; a name added here needs a
     * case with the same number, or requests for it return no reply.
     */
    private static final Hashtable m_opsHash = new Hashtable();
    static {
        m_opsHash.put("execute", new Integer(0));
        m_opsHash.put("uninstall", new Integer(1));
        m_opsHash.put("execOne", new Integer(2));
        m_opsHash.put("listInstalledScripts", new Integer(3));
        m_opsHash.put("install", new Integer(4));
    }

    public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler) throws SystemException {
        org.omg.CORBA.portable.OutputStream _output = null;
        Integer __method = (Integer)m_opsHash.get(method);
        // Any name absent from the table ends the request with a BAD_OPERATION system exception,
        // before any argument is read or reply created.
        if (__method == null) {
            throw new BAD_OPERATION(method + " not found");
        }
        // Unboxes the Integer to pick the branch; each branch must read its arguments in exactly
        // the order and encoding the client wrote them, or later values are misread.
        switch (__method) {
            case 0: // execute
                try {
                    // scriptSet arrives as a narrow string and the scripts list is decoded by
                    // ArgumentsHelper, while the result is sent back as a wide string.
                    String scriptSet = _input.read_string();
                    String scripts[] = ArgumentsHelper.read(_input);

                    // Set up the reply
                    _output = handler.createReply();

                    // Execute the function
                    String __result = execute(scriptSet, scripts);
    
                    // Write the result
                    _output.write_wstring(__result);
                } catch (net.jalnero.smgt.sae.sae.ScriptExecutionError ex) {
                    // If execute throws a declared exception after createReply, this discards the
                    // normal reply and starts an exception reply, so the client receives only the
                    // exception.
                    _output = handler.createExceptionReply();
                    ScriptExecutionErrorHelper.write(_output, ex);
                } catch (net.jalnero.smgt.sae.sae.OperationFailed ex) {
                    _output = handler.createExceptionReply();
                    OperationFailedHelper.write(_output, ex);
                }
                break;
            // uninstall returns nothing, so a successful call sends a normal reply with an empty
            // body.
            case 1: // uninstall
                try {
                    String scriptName = _input.read_string();

                    // Set up the reply
                    _output = handler.createReply();
    
                    // execute the method
                    uninstall(scriptName);
                } catch (net.jalnero.smgt.sae.sae.OperationFailed ex) {
                    _output = handler.createExceptionReply();
                    OperationFailedHelper.write(_output, ex);
                }
                break;
            case 2: // execOne
                try {
                    // The first argument arrives as a narrow string and is passed as execOne's
                    // script parameter, followed by an argument list decoded by ArgumentsHelper.
                    String scriptName = _input.read_string();
                    String arguments[] = ArgumentsHelper.read(_input);

                    // Set up the reply
                    _output = handler.createReply();

                    // Execute the function
                    String __result = execOne(scriptName, arguments);
    
                    // Write the result
                    _output.write_wstring(__result);
                } catch (net.jalnero.smgt.sae.sae.ScriptExecutionError ex) {
                    _output = handler.createExceptionReply();
                    ScriptExecutionErrorHelper.write(_output, ex);
                } catch (net.jalnero.smgt.sae.sae.ScriptSyntaxError ex) {
                    // Each of the three declared exceptions has its own helper;
                    // ScriptSyntaxErrorHelper writes the repository ID before the message so the
                    // client can tell which type arrived.
                    _output = handler.createExceptionReply();
                    ScriptSyntaxErrorHelper.write(_output, ex);
                } catch (net.jalnero.smgt.sae.sae.OperationFailed ex) {
                    _output = handler.createExceptionReply();
                    OperationFailedHelper.write(_output, ex);
                }
                break;
            // listInstalledScripts declares no exceptions and takes no arguments, so there is no
            // try block and nothing is read; the names go back as a string sequence.
            case 3: // listInstalledScripts
                // Set up the reply
                _output = handler.createReply();

                // Execute the function
                String[] __result = listInstalledScripts();

                // Write the result
                StringSeqHelper.write(_output, __result);
                break;
            case 4: // install
                try {
                    // install's arguments are read in declaration order: the name as a narrow
                    // string, the interface definition as a wide string, then the boolean flag.
                    String scriptName = _input.read_string();
                    String interfaceDef = _input.read_wstring();
                    boolean installDependent = _input.read_boolean();

                    // Set up the reply
                    _output = handler.createReply();
    
                    //  execute the method
                    install(scriptName, interfaceDef, installDependent);
                } catch (net.jalnero.smgt.sae.sae.ScriptSyntaxError ex) {
                    _output = handler.createExceptionReply();
                    ScriptSyntaxErrorHelper.write(_output, ex);
                } catch (net.jalnero.smgt.sae.sae.OperationFailed ex) {
                    _output = handler.createExceptionReply();
                    OperationFailedHelper.write(_output, ex);
                }
                break;
        }

        // Every branch assigns _output before it breaks, so a known operation that does not fail
        // with a system exception returns a reply stream here.
        return _output;
    }

    /**
     * Ignores the POA and object ID; every object this skeleton serves reports the same ID list.
     */
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return ids;
    }
    private final void this_() {
    }

    public ScriptProcessorPOA() {
        this_();
    }

}
