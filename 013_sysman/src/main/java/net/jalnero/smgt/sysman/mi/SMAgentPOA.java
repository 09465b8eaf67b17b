/*
 * Dispatches incoming agent requests. _invoke finds the operation index, reads the arguments in
 * the order the client wrote them, and calls the abstract operation. An OperationFailed raised by
 * that operation is turned into an exception reply that carries the exception. _all_interfaces
 * reports one repository ID, set by the constructor.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class SMAgentPOA extends org.omg.PortableServer.Servant
        implements org.omg.CORBA.portable.InvokeHandler, SMAgentOperations {
    /**
     * Has three entries, 0 to 2, each matching a case in _invoke.
     */
    static private final java.util.Hashtable _methods = new java.util.Hashtable();

    static {
        _methods.put("unregisterMI", new java.lang.Integer(0));
        _methods.put("registerMI", new java.lang.Integer(1));
        // The wire name is "notify", but the Java method called for it is _notify.
        _methods.put("notify", new java.lang.Integer(2));
    }

    private String[] ids;

    public SMAgent _this() {
        return SMAgentHelper.narrow(_this_object());
    }

    public SMAgent _this(org.omg.CORBA.ORB orb) {
        return SMAgentHelper.narrow(_this_object(orb));
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String method,
                                                       org.omg.CORBA.portable.InputStream _input,
                                                       org.omg.CORBA.portable.ResponseHandler handler)
            throws org.omg.CORBA.SystemException {
        org.omg.CORBA.portable.OutputStream _out = null;
        // Check whether the method name is in this interface
        java.lang.Integer opsIndex = (java.lang.Integer) SMAgentPOA._methods.get(method);
        // An unknown name raises BAD_OPERATION before any argument is read.
        if (opsIndex == null)
            throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
        switch (opsIndex.intValue()) {
            case 0: // SMAgent/unregisterMI
            {
                try {
                    String compName = _input.read_string();
                    String intfName = _input.read_string();
                    // An IDL unsigned short lands in a Java short, so a wire value above 32767
                    // arrives negative: 65535 becomes -1.
                    short index = _input.read_ushort();
                    // The normal reply is created before the call. If the call throws
                    // OperationFailed, the catch replaces _out with an exception reply, and the
                    // normal reply is never returned.
                    _out = handler.createReply();
                    unregisterMI(compName, intfName, index);
                    break;
                } catch (OperationFailed _ex0) {
                    _out = handler.createExceptionReply();
                    OperationFailedHelper.write(_out, _ex0);
                    break;
                }
            }

            case 1: // SMAgent/registerMI
            {
                try {
                    String compName = _input.read_string();
                    String intfName = _input.read_string();
                    // The reference is read through ManagementInterfaceHelper, before any reply is
                    // created.
                    ManagementInterface objRef = net.jalnero.smgt.sysman.mi.ManagementInterfaceHelper.read(_input);
                    _out = handler.createReply();
                    // The short result is written as an unsigned short, so -1 reaches the client
                    // as 65535.
                    _out.write_ushort(registerMI(compName, intfName, objRef));
                    break;
                } catch (OperationFailed _ex0) {
                    _out = handler.createExceptionReply();
                    OperationFailedHelper.write(_out, _ex0);
                    break;
                }
            }

            case 2: // SMAgent/notify
            {
                try {
                    String compName = _input.read_string();
                    String intfName = _input.read_string();
                    short index = _input.read_ushort();
                    // The notification travels as a value type and is read by repository ID. This
                    // needs the ORB's stream to be a CORBA 2.3 InputStream; any other stream type
                    // makes the cast throw ClassCastException.
                    Notification notif = (Notification) ((org.omg.CORBA_2_3.portable.InputStream) _input).read_value("IDL:net/jalnero/smgt/sysman/mi/Notification:1.0");
                    _out = handler.createReply();
                    _notify(compName, intfName, index, notif);
                    break;
                } catch (OperationFailed _ex0) {
                    _out = handler.createExceptionReply();
                    OperationFailedHelper.write(_out, _ex0);
                    break;
                }
            }

            default:
                break;
        }
        return _out;
    } // _invoke

    /**
     * Ignores both arguments and returns the single-ID array built by this_.
     */
    public String[] _all_interfaces(org.omg.PortableServer.POA poa,
                                    byte[] objectId) {
        return ids;
    }

    private final void this_() {
        ids = new String[]{"IDL:net/jalnero/smgt/sysman/mi/SMAgent:1.0"};
    }

    /**
     * Sets the ID list at construction, so _all_interfaces always has an array to return.
     */
    public SMAgentPOA() {
        super();
        this_();
    }

} // class SMAgentPOA
