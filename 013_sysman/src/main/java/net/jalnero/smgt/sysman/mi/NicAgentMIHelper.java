/*
 * Static helpers for NicAgentMI references. They cover Any and stream transfer, the TypeCode and
 * repository ID, and checked or unchecked narrowing. A reference that is not already local is
 * narrowed into a _NicAgentMIStub.
 */
package net.jalnero.smgt.sysman.mi;

public final class NicAgentMIHelper
{
    public static final void insert(org.omg.CORBA.Any any, NicAgentMI s) {
        any.insert_Object(s);
    }
    public static final NicAgentMI extract(org.omg.CORBA.Any any) {
        return narrow(any.extract_Object());
    }
    public static final org.omg.CORBA.TypeCode type() {
        return org.omg.CORBA.ORB.init().create_interface_tc(NicAgentMIHelper.id(), "NicAgentMI");
    }
    public static final String id() {
        return "IDL:net/jalnero/smgt/sysman/mi/NicAgentMI:1.0";
    }
    public static final NicAgentMI read(org.omg.CORBA.portable.InputStream in) {
        return narrow(in.read_Object());
    }
    public static final void write(org.omg.CORBA.portable.OutputStream _out, NicAgentMI s) {
        _out.write_Object(s);
    }
    /**
     * Null fails both instanceof tests and throws BAD_PARAM. Only the CORBA.Object overload maps
     * null to null.
     */
    public static final NicAgentMI narrow(java.lang.Object obj) {
        if(obj instanceof NicAgentMI)
            return (NicAgentMI)obj;
        if(obj instanceof org.omg.CORBA.Object)
            return narrow((org.omg.CORBA.Object)obj);
        throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
    }
    public static final NicAgentMI narrow(org.omg.CORBA.Object obj) {
        if(obj == null)
          return null;
        try {
                return (NicAgentMI)obj;
            } catch (ClassCastException c) {
                // The _is_a query confirms that the reference supports the NicAgentMI ID before
                // the stub adopts its delegate. A failed check throws BAD_PARAM.
                if (obj._is_a(id())) {
                    _NicAgentMIStub stub = new _NicAgentMIStub();
                    stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
                    return stub;
                }
                throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
            }
    }
    public static final NicAgentMI unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        try {
                return (NicAgentMI)obj;
            } catch (ClassCastException c) {
                // Builds the stub without asking the object, relying on the caller to know the
                // type fits.
                _NicAgentMIStub stub = new _NicAgentMIStub();
                stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
                return stub;
            }
    }
}
