/*
 * Provides static conversions for SMAgent references. It moves them into and out of Any values,
 * reads and writes them on CDR streams, supplies the type code and repository ID, and narrows a
 * plain CORBA reference to SMAgent. read and extract both end in the CORBA overload of narrow, so
 * a reference of the wrong type fails there with BAD_PARAM.
 */
package net.jalnero.smgt.sysman.mi;

public final class SMAgentHelper {
    public static final void insert(org.omg.CORBA.Any any, SMAgent s) {
        any.insert_Object(s);
    }

    public static final SMAgent extract(org.omg.CORBA.Any any) {
        return narrow(any.extract_Object());
    }

    /**
     * Calls ORB.init() on every call to get the singleton ORB, which builds an interface type code
     * from the same ID that id() returns.
     */
    public static final org.omg.CORBA.TypeCode type() {
        return org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/SMAgent:1.0", "SMAgent");
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/sysman/mi/SMAgent:1.0";
    }

    public static final SMAgent read(org.omg.CORBA.portable.InputStream in) {
        return narrow(in.read_Object());
    }

    public static final void write(org.omg.CORBA.portable.OutputStream _out, SMAgent s) {
        _out.write_Object(s);
    }

    /**
     * This overload takes java.lang.Object. A null matches neither instanceof test and throws
     * BAD_PARAM, whereas the CORBA overload below returns null for null.
     */
    public static final SMAgent narrow(Object obj) {
        if (obj instanceof SMAgent)
            return (SMAgent) obj;
        else if (obj instanceof org.omg.CORBA.Object)
            return narrow((org.omg.CORBA.Object) obj);

        throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
    }

    /**
     * An object that already implements SMAgent is simply cast. Otherwise _is_a, which may contact
     * the remote object, confirms the type, and a new _SMAgentStub shares the reference's
     * delegate. A negative answer ends in BAD_PARAM.
     */
    public static final SMAgent narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        try {
            return (SMAgent) obj;
        } catch (ClassCastException c) {
            if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/SMAgent:1.0")) {
                _SMAgentStub stub = new _SMAgentStub();
                stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
                return stub;
            }
        }
        throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
    }

    /**
     * Skips the _is_a check and wraps any reference. A mismatched reference therefore fails only
     * later, when an operation is invoked through the stub.
     */
    public static final SMAgent unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        try {
            return (SMAgent) obj;
        } catch (ClassCastException c) {
            _SMAgentStub stub = new _SMAgentStub();
            stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
            return stub;
        }
    }
}
