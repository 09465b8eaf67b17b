package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA_2_3.portable.InputStream;

/**
 * A default factory for instantiating valuetypes NicDomain.
 */
public class NicDomainDefaultFactory implements NicDomainValueFactory
{
    /**
     * Instantiates network data NicDomain
     *
     * @return returns the object instantiated
     */
    public NicDomain create()
    {
        return new NicDomainImpl();
    }

    /**
     * Creates an empty NicDomainImpl first, then fills name from the stream via _read.
     */
    public java.io.Serializable read_value(InputStream is)
    {
        NicDomain dmn = create();
        dmn._read(is);
        return dmn;
    }
}
