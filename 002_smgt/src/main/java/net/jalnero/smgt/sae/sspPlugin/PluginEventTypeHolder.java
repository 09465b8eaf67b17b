/*
 * A Streamable box that lets a PluginEventType be used as an out or inout CORBA argument, handing
 * type, read and write to PluginEventTypeHelper.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class PluginEventTypeHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null by default; it must be set before _write, since the helper calls value() on it.
     */
    public net.jalnero.smgt.sae.sspPlugin.PluginEventType value = null;

    public PluginEventTypeHolder() {}

    public PluginEventTypeHolder(final net.jalnero.smgt.sae.sspPlugin.PluginEventType initialValue)
    {
        value = initialValue;
    }

    public final org.omg.CORBA.TypeCode _type()
    {
        return net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.type();
    }

    public final void _read(final org.omg.CORBA.portable.InputStream input)
    {
       // Replaced with the event decoded from the stream; an unknown number throws BAD_PARAM and
       // leaves the previous value in place.
       value = net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.read(input);
    }

    public final void _write(final org.omg.CORBA.portable.OutputStream output)
    {
        net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.write(output, value);
    }
}
