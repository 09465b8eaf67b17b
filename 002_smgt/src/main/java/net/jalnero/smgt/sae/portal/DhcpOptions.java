package net.jalnero.smgt.sae.portal;

import java.util.Iterator;

/**
 * A set of DHCP options.
 */
public interface DhcpOptions
{

    /**
     * @param code Option code.
     * @return Option with the given code.
     */
    DhcpOption getOption( int code );

    /**
     * @return iterator for object Option. Content of objects is DhcpOption.
     */
    Iterator iterator();

    /**
     * @return the options as bytes.
     */
    byte[] getBytes();

}
