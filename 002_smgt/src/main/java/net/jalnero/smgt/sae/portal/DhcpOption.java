package net.jalnero.smgt.sae.portal;

/**
 * A single DHCP option.
 */
public interface DhcpOption
{

    /**
     * @return Option code.
     */
    byte getCode();

    /**
     * @return Option length.
     */
    int getLength();

    /**
     * @return Option data.
     */
    byte[] getBytes();

    /**
     * @return Option data as String.
     */
    String getString();

    /**
     * @return Option data as sub-options.
     */
    DhcpOptions getSubOptions();

    /**
     * @return Option data as Integer.
     */
    int getInt();

    /**
     * @return Option data as IpAddress.
     */
    String getIpAddress();

    /**
     * @return Option data as IpAddresses.
     */
    String[] getIpAddresses();

    /**
     * @return Option data as one string.
     */
    String toString();

}
