/*
 * A Streamable box that lets a PluginAttributeType be used as an out or inout CORBA argument,
 * handing type, read and write to PluginAttributeTypeHelper.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class PluginAttributeTypeHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null by default; it must be assigned before _write, because the helper reads value() from
     * it.
     */
    public net.jalnero.smgt.sae.sspPlugin.PluginAttributeType value = null;

    public PluginAttributeTypeHolder() {}

    public PluginAttributeTypeHolder(final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType initialValue)
    {
        value = initialValue;
    }

    public final org.omg.CORBA.TypeCode _type()
    {
        return net.jalnero.smgt.sae.sspPlugin.PluginAttributeTypeHelper.type();
    }

    public final void _read(final org.omg.CORBA.portable.InputStream input)
    {
       value = net.jalnero.smgt.sae.sspPlugin.PluginAttributeTypeHelper.read(input);
    }

    public final void _write(final org.omg.CORBA.portable.OutputStream output)
    {
        net.jalnero.smgt.sae.sspPlugin.PluginAttributeTypeHelper.write(output, value);
    }
}
