package net.jalnero.smgt.sae.portal;

/**
 * A DHCP packet with its options.
 */
public interface DhcpPacket extends DhcpOptions
{

    /**
     * @return internet address relay agent.
     */
    String getGiAddr();

    /**
     * @return raw dhcp packet.
     */
    byte[] getRaw();

}
