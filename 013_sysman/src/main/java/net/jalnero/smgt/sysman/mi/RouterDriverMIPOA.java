/*
 * Serves the router driver management interface on the server side. The ORB hands each incoming
 * request to _invoke, which looks up the operation name in a shared static table to get a fixed
 * index. It then reads any argument from the request stream, calls the matching abstract operation
 * that a subclass supplies, and writes the result into a reply. An attribute read arrives under a
 * _get_ name and a write under a _set_ name, so one writable attribute takes two entries.
 * _all_interfaces reports the repository IDs this servant answers to, which the constructor fills
 * in once.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class RouterDriverMIPOA extends org.omg.PortableServer.Servant
        implements org.omg.CORBA.portable.InvokeHandler, RouterDriverMIOperations {
    /**
     * Filled once by the static initializer and only read afterwards. Keys are operation names as
     * they arrive on the wire, and values are the case labels in _invoke. Each value must match
     * its case: swapping two values would send a request to the wrong operation without any error.
     */
    static private final java.util.Hashtable _methods = new java.util.Hashtable();

    static {
        // There are twenty-nine entries, 0 through 28, and each one has a case in _invoke. A new
        // name here also needs a case there and an operation in RouterDriverMIOperations.
        _methods.put("_get_numberJobsAdded", new java.lang.Integer(0));
        _methods.put("_get_shutdown", new java.lang.Integer(1));
        _methods.put("_get_upTime", new java.lang.Integer(2));
        _methods.put("_get_chgNotificationHandleTime", new java.lang.Integer(3));
        _methods.put("_get_numberDelNotificationRecv", new java.lang.Integer(4));
        _methods.put("_set_useFailOverIpPort", new java.lang.Integer(5));
        _methods.put("_get_numberChgNotificationRecv", new java.lang.Integer(6));
        _methods.put("_get_jobQueueTime", new java.lang.Integer(7));
        _methods.put("_get_delNotificationHandleTime", new java.lang.Integer(8));
        _methods.put("_get_useFailOverIpPort", new java.lang.Integer(9));
        _methods.put("_set_shutdown", new java.lang.Integer(10));
        _methods.put("_get_numberMsgErrors", new java.lang.Integer(11));
        _methods.put("_get_clientId", new java.lang.Integer(12));
        _methods.put("_get_failOverIP", new java.lang.Integer(13));
        _methods.put("_get_numberMsgTimeouts", new java.lang.Integer(14));
        _methods.put("_set_failOverIP", new java.lang.Integer(15));
        _methods.put("_get_numberAddNotificationRecv", new java.lang.Integer(16));
        _methods.put("_get_addNotificationHandleTime", new java.lang.Integer(17));
        _methods.put("_get_numberUserSessionsRemoved", new java.lang.Integer(18));
        _methods.put("_get_numberJobsRemoved", new java.lang.Integer(19));
        // getClassName is an ordinary operation rather than an attribute, so its wire name has no
        // _get_ prefix.
        _methods.put("getClassName", new java.lang.Integer(20));
        _methods.put("_set_failOverPort", new java.lang.Integer(21));
        _methods.put("_get_numberManagedInterfaces", new java.lang.Integer(22));
        _methods.put("_get_failOverPort", new java.lang.Integer(23));
        _methods.put("_get_numberUserSessionsEstablished", new java.lang.Integer(24));
        _methods.put("_get_msgHandleTime", new java.lang.Integer(25));
        _methods.put("_get_numberMsgSent", new java.lang.Integer(26));
        _methods.put("_get_jobQueueAge", new java.lang.Integer(27));
        _methods.put("_get_driverType", new java.lang.Integer(28));
    }

    /**
     * Repository IDs returned by _all_interfaces. Only this_ assigns them, from the constructor,
     * so the field is set for every constructed servant.
     */
    private String[] ids;

    /**
     * Takes the plain CORBA reference from _this_object and types it as RouterDriverMI through
     * RouterDriverMIHelper.narrow.
     */
    public RouterDriverMI _this() {
        return RouterDriverMIHelper.narrow(_this_object());
    }

    /**
     * Same as above, but with an explicit ORB, which _this_object can use to activate a servant
     * that is not yet active.
     */
    public RouterDriverMI _this(org.omg.CORBA.ORB orb) {
        return RouterDriverMIHelper.narrow(_this_object(orb));
    }

    /**
     * Returns the reply stream for the ORB to send. For example, "_get_upTime" looks up index 2,
     * reaches the case that writes upTime() as an unsigned long, and that stream goes back as the
     * reply. A setter such as "_set_failOverPort" (21) creates an empty reply, reads the new value
     * and applies it.
     */
    public org.omg.CORBA.portable.OutputStream _invoke(String method,
                                                       org.omg.CORBA.portable.InputStream _input,
                                                       org.omg.CORBA.portable.ResponseHandler handler)
            throws org.omg.CORBA.SystemException {
        org.omg.CORBA.portable.OutputStream _out = null;
        // Check whether the method name is in this interface
        java.lang.Integer opsIndex = (java.lang.Integer) RouterDriverMIPOA._methods.get(method);
        // A name missing from the table fails before any reply exists, and the BAD_OPERATION
        // message carries that name.
        if (opsIndex == null)
            throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
        switch (opsIndex.intValue()) {
            case 0: // RouterDriverMI/_get_numberJobsAdded
            {
                // The reply stream has to exist before the result can be written into it.
                _out = handler.createReply();
                // A Java int is written as an IDL unsigned long with its 32 bits unchanged, so a
                // negative value reaches the client as a large number: -1 arrives as 4294967295.
                _out.write_ulong(numberJobsAdded());
                break;
            }

            case 1: // RouterDriverMI/_get_shutdown
            {
                _out = handler.createReply();
                _out.write_ulong(shutdown());
                break;
            }

            case 2: // RouterDriverMI/_get_upTime
            {
                _out = handler.createReply();
                _out.write_ulong(upTime());
                break;
            }

            case 3: // RouterDriverMI/_get_chgNotificationHandleTime
            {
                _out = handler.createReply();
                _out.write_ulong(chgNotificationHandleTime());
                break;
            }

            case 4: // RouterDriverMI/_get_numberDelNotificationRecv
            {
                _out = handler.createReply();
                _out.write_ulong(numberDelNotificationRecv());
                break;
            }

            case 5: // RouterDriverMI/_set_useFailOverIpPort
            {
                // A setter returns nothing, so its reply has no body. It is created first, and
                // only then is the argument read and applied.
                _out = handler.createReply();
                // read_ulong returns a Java int, so a wire value above 2147483647 arrives here as
                // a negative number.
                int toset = _input.read_ulong();
                useFailOverIpPort(toset);
                break;
            }

            case 6: // RouterDriverMI/_get_numberChgNotificationRecv
            {
                _out = handler.createReply();
                _out.write_ulong(numberChgNotificationRecv());
                break;
            }

            case 7: // RouterDriverMI/_get_jobQueueTime
            {
                _out = handler.createReply();
                _out.write_ulong(jobQueueTime());
                break;
            }

            case 8: // RouterDriverMI/_get_delNotificationHandleTime
            {
                _out = handler.createReply();
                _out.write_ulong(delNotificationHandleTime());
                break;
            }

            case 9: // RouterDriverMI/_get_useFailOverIpPort
            {
                _out = handler.createReply();
                _out.write_ulong(useFailOverIpPort());
                break;
            }

            case 10: // RouterDriverMI/_set_shutdown
            {
                _out = handler.createReply();
                int toset = _input.read_ulong();
                shutdown(toset);
                break;
            }

            case 11: // RouterDriverMI/_get_numberMsgErrors
            {
                _out = handler.createReply();
                _out.write_ulong(numberMsgErrors());
                break;
            }

            case 12: // RouterDriverMI/_get_clientId
            {
                _out = handler.createReply();
                // Attributes of string type travel as IDL strings through write_string; the
                // unsigned long attributes use write_ulong.
                _out.write_string(clientId());
                break;
            }

            case 13: // RouterDriverMI/_get_failOverIP
            {
                _out = handler.createReply();
                _out.write_string(failOverIP());
                break;
            }

            case 14: // RouterDriverMI/_get_numberMsgTimeouts
            {
                _out = handler.createReply();
                _out.write_ulong(numberMsgTimeouts());
                break;
            }

            case 15: // RouterDriverMI/_set_failOverIP
            {
                _out = handler.createReply();
                // The new address is read as an IDL string and passed on to failOverIP unchanged.
                String toset = _input.read_string();
                failOverIP(toset);
                break;
            }

            case 16: // RouterDriverMI/_get_numberAddNotificationRecv
            {
                _out = handler.createReply();
                _out.write_ulong(numberAddNotificationRecv());
                break;
            }

            case 17: // RouterDriverMI/_get_addNotificationHandleTime
            {
                _out = handler.createReply();
                _out.write_ulong(addNotificationHandleTime());
                break;
            }

            case 18: // RouterDriverMI/_get_numberUserSessionsRemoved
            {
                _out = handler.createReply();
                _out.write_ulong(numberUserSessionsRemoved());
                break;
            }

            case 19: // RouterDriverMI/_get_numberJobsRemoved
            {
                _out = handler.createReply();
                _out.write_ulong(numberJobsRemoved());
                break;
            }

            case 20: // RouterDriverMI/getClassName
            {
                _out = handler.createReply();
                _out.write_string(getClassName());
                break;
            }

            case 21: // RouterDriverMI/_set_failOverPort
            {
                _out = handler.createReply();
                int toset = _input.read_ulong();
                failOverPort(toset);
                break;
            }

            case 22: // RouterDriverMI/_get_numberManagedInterfaces
            {
                _out = handler.createReply();
                _out.write_ulong(numberManagedInterfaces());
                break;
            }

            case 23: // RouterDriverMI/_get_failOverPort
            {
                _out = handler.createReply();
                _out.write_ulong(failOverPort());
                break;
            }

            case 24: // RouterDriverMI/_get_numberUserSessionsEstablished
            {
                _out = handler.createReply();
                _out.write_ulong(numberUserSessionsEstablished());
                break;
            }

            case 25: // RouterDriverMI/_get_msgHandleTime
            {
                _out = handler.createReply();
                _out.write_ulong(msgHandleTime());
                break;
            }

            case 26: // RouterDriverMI/_get_numberMsgSent
            {
                _out = handler.createReply();
                _out.write_ulong(numberMsgSent());
                break;
            }

            case 27: // RouterDriverMI/_get_jobQueueAge
            {
                _out = handler.createReply();
                _out.write_ulong(jobQueueAge());
                break;
            }

            case 28: // RouterDriverMI/_get_driverType
            {
                _out = handler.createReply();
                _out.write_ulong(driverType());
                break;
            }

            // Every index in the table has its own case, so this branch only matters if the table
            // gains a value with no case. That request would then return a null stream.
            default:
                break;
        }
        return _out;
    } // _invoke

    /**
     * Both arguments are ignored and the same array comes back for every object ID. It lists the
     * router driver interface and its ManagementInterface base, so a type check against either one
     * succeeds.
     */
    public String[] _all_interfaces(org.omg.PortableServer.POA poa,
                                    byte[] objectId) {
        return ids;
    }

    /**
     * Builds the ID list. The constructor calls it, so _all_interfaces never sees the field unset.
     */
    private final void this_() {
        ids = new String[]{"IDL:net/jalnero/smgt/sysman/mi/RouterDriverMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * Takes no arguments; a subclass provides the operations and then needs to be activated in a
     * POA before it receives requests.
     */
    public RouterDriverMIPOA() {
        super();
        this_();
    }

} // class RouterDriverMIPOA
