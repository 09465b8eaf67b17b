/*
 * A Streamable box that lets a PluginContext reference be passed as an out or inout CORBA
 * argument, with type, read and write done by PluginContextHelper.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class PluginContextHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until it is assigned or filled by _read; _read stores whatever PluginContextHelper.read
     * returns, including null for a nil reference.
     */
    public net.jalnero.smgt.sae.sspPlugin.PluginContext value = null;

    public PluginContextHolder() {}

    public PluginContextHolder(final net.jalnero.smgt.sae.sspPlugin.PluginContext initialValue)
    {
        value = initialValue;
    }

    public final org.omg.CORBA.TypeCode _type()
    {
        return net.jalnero.smgt.sae.sspPlugin.PluginContextHelper.type();
    }

    public final void _read(final org.omg.CORBA.portable.InputStream input)
    {
       value = net.jalnero.smgt.sae.sspPlugin.PluginContextHelper.read(input);
    }

    public final void _write(final org.omg.CORBA.portable.OutputStream output)
    {
        net.jalnero.smgt.sae.sspPlugin.PluginContextHelper.write(output, value);
    }
}
