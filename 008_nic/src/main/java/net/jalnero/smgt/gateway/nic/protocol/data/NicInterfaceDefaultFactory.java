package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA_2_3.portable.InputStream;

/**
 * A default factory for instantiating valuetypes NicInterface
 */
public class NicInterfaceDefaultFactory implements NicInterfaceValueFactory
{
    /**
     * Instantiates network data NicInterface
     *
     * @return returns the object instantiated
     */
    public NicInterface create()
    {
        return new NicInterfaceImpl();
    }

    /**
     * Creates an empty NicInterfaceImpl first, then fills all three names from the stream via
     * _read.
     */
    public java.io.Serializable read_value(InputStream is)
    {
        NicInterface intf = create();
        intf._read(is);
        return intf;
    }
}
