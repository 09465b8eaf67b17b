/*
 * Gives a LicenseServerMI reference a mutable box so it can serve as an out or inout argument.
 * Reading, writing and the TypeCode all go through LicenseServerMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class LicenseServerMIHolder implements org.omg.CORBA.portable.Streamable
{
    public net.jalnero.smgt.sysman.mi.LicenseServerMI value;

    public LicenseServerMIHolder()
    {
    }

    public LicenseServerMIHolder(net.jalnero.smgt.sysman.mi.LicenseServerMI initial)
    {
        value = initial;
    }

    public final void _read(org.omg.CORBA.portable.InputStream in)
    {
        value = net.jalnero.smgt.sysman.mi.LicenseServerMIHelper.read(in);
    }

    public final void _write(org.omg.CORBA.portable.OutputStream _out)
    {
        net.jalnero.smgt.sysman.mi.LicenseServerMIHelper.write(_out,value);
    }

    public final org.omg.CORBA.TypeCode _type()
    {
        return net.jalnero.smgt.sysman.mi.LicenseServerMIHelper.type();
    }

}
