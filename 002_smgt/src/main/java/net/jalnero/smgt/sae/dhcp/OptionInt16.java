/*
 * Builds a 16-bit integer option from decimal text and prints it back in decimal.
 */
package net.jalnero.smgt.sae.dhcp;

import net.jalnero.smgt.sae.portal.DhcpOption;

/**
 *
 * Title: OptionInt16 Description: OptionGenerator implementation for creating
 * 16-bit integer DHCP options, and formatting them.
 *
 */
public class OptionInt16 implements OptionGenerator {
    private byte code;

    public DhcpOption createOption(String data) throws OptionError {
        DhcpOptionData result = new DhcpOptionData(this.code);
        int value;
        try {
            // Parsing does not trim, so " 5" fails with OptionError. The parsed int is passed to
            // setShort unchanged.
            value = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            throw new OptionError("Invalid integer (" + data + ')');
        }
        result.setShort(value);
        return result;
    }

    public String format(DhcpOption option) {
        // Reads the value back through getInt, the same accessor the 8-bit and 32-bit generators
        // use.
        return "" + option.getInt();
    }

    public Integer getCode() {
        return new Integer(this.code);
    }

    /**
     * DhcpManager.init calls this constructor by reflection with the code from the options file.
     */
    public OptionInt16(byte code) {
        this.code = code;
    }

}
