/*
 * Holds a ServiceManagerMI as an out or inout parameter, reading and writing it through
 * ServiceManagerMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class ServiceManagerMIHolder implements org.omg.CORBA.portable.Streamable {
    /**
     * Null after the no-argument constructor until _read fills it or the caller sets it.
     */
    public ServiceManagerMI value;

    public ServiceManagerMIHolder() {
    }

    public ServiceManagerMIHolder(ServiceManagerMI initial) {
        value = initial;
    }

    public final org.omg.CORBA.TypeCode _type() {
        return ServiceManagerMIHelper.type();
    }

    public final void _read(org.omg.CORBA.portable.InputStream in) {
        value = ServiceManagerMIHelper.read(in);
    }

    public final void _write(org.omg.CORBA.portable.OutputStream _out) {
        ServiceManagerMIHelper.write(_out, value);
    }
}
