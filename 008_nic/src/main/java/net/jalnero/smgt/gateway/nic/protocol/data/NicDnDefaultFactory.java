package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA_2_3.portable.InputStream;

/**
 * A default factory for instantiating valuetypes NicDn.
 */
public class NicDnDefaultFactory implements NicDnValueFactory
{
    /**
     * Instantiates network data Dn
     *
     * @return returns the object instantiated
     */
    public NicDn create()
    {
        return new NicDnImpl();
    }

    /**
     * Creates an empty NicDnImpl first, then fills dn from the stream via _read.
     */
    public java.io.Serializable read_value(InputStream is)
    {
        NicDn dn = create();
        dn._read(is);
        return dn;
    }
}
