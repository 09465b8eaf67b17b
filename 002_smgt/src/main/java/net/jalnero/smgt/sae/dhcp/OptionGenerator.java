package net.jalnero.smgt.sae.dhcp;

import net.jalnero.smgt.sae.portal.DhcpOption;

/**
 * Title: OptionGenerator Description: Interface that defines a way of
 * generating a DhcpOption from a string, and a way of formatting a DhcpOption
 * into a string.
 *
 */
public interface OptionGenerator {
    /**
     * Builds an option carrying this generator's code from the text after '=' in an option line.
     */
    public DhcpOption createOption(String value) throws OptionError;

    public String format(DhcpOption option);

    public Integer getCode();
}
