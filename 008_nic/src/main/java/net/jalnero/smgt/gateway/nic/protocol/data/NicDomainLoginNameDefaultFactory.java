package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA_2_3.portable.InputStream;

/**
 * A default factory for instantiating valuetypes Domain Login (aka Domain Login Name).
 */
public class NicDomainLoginNameDefaultFactory implements NicDomainLoginNameValueFactory
{
    /**
     * Instantiates network data NicDomainLoginName
     *
     * @return returns the object instantiated
     */
    public NicDomainLoginName create()
    {
        return new NicDomainLoginNameImpl();
    }

    /**
     * Creates an empty NicDomainLoginNameImpl first, then fills the inherited fields from the
     * stream via _read.
     */
    public java.io.Serializable read_value(InputStream is)
    {
        NicDomainLoginName login = create();
        login._read(is);
        return login;
    }
}
