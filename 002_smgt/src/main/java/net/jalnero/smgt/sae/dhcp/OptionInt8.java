/*
 * Builds an 8-bit integer option from decimal text and prints it back in decimal.
 */
package net.jalnero.smgt.sae.dhcp;

import net.jalnero.smgt.sae.portal.DhcpOption;

/**
 *
 * Title: OptionInt8 Description: OptionGenerator implementation for creating
 * 8-bit integer DHCP options, and formatting them.
 *
 */
public class OptionInt8 implements OptionGenerator {
    private byte code;

    public DhcpOption createOption(String data) throws OptionError {
        DhcpOptionData result = new DhcpOptionData(this.code);
        int value;
        try {
            // The full int range is parsed without trimming, and the value goes to setByte
            // unchanged. Text such as "abc" raises OptionError.
            value = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            throw new OptionError("Invalid integer (" + data + ')');
        }
        result.setByte(value);
        return result;
    }

    public String format(DhcpOption option) {
        // Shares getInt with the 16-bit and 32-bit generators to read the stored value back.
        return "" + option.getInt();
    }

    public Integer getCode() {
        return new Integer(this.code);
    }

    /**
     * DhcpManager.init calls this constructor by reflection for lines whose type is int8.
     */
    public OptionInt8(byte code) {
        this.code = code;
    }

}
