package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA_2_3.portable.InputStream;

/**
 * A default factory for instantiating valuetypes NicEnterprise.
 */
public class NicEnterpriseDefaultFactory implements NicEnterpriseValueFactory
{
    /**
     * Instantiates network data NicEnterprise
     *
     * @return returns the object instantiated
     */
    public NicEnterprise create()
    {
        return new NicEnterpriseImpl();
    }

    /**
     * Creates an empty NicEnterpriseImpl first, then fills name from the stream via _read.
     */
    public java.io.Serializable read_value(InputStream is)
    {
        NicEnterprise ent = create();
        ent._read(is);
        return ent;
    }
}
