/*
 * A mutable Streamable box that lets a PluginAttribute be passed as an out or inout CORBA
 * argument, with type, reading and writing all done by PluginAttributeHelper.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class PluginAttributeHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts as null and must be set before _write runs, since the helper calls value() on it.
     */
    public net.jalnero.smgt.sae.sspPlugin.PluginAttribute value = null;

    public PluginAttributeHolder() {}

    public PluginAttributeHolder(final net.jalnero.smgt.sae.sspPlugin.PluginAttribute initialValue)
    {
        value = initialValue;
    }

    public final org.omg.CORBA.TypeCode _type()
    {
        return net.jalnero.smgt.sae.sspPlugin.PluginAttributeHelper.type();
    }

    public final void _read(final org.omg.CORBA.portable.InputStream input)
    {
       // Replaces the current value with the one decoded from the stream.
       value = net.jalnero.smgt.sae.sspPlugin.PluginAttributeHelper.read(input);
    }

    public final void _write(final org.omg.CORBA.portable.OutputStream output)
    {
        net.jalnero.smgt.sae.sspPlugin.PluginAttributeHelper.write(output, value);
    }
}
