/*
 * Builds a 32-bit integer option from decimal text and prints it back in decimal.
 */
package net.jalnero.smgt.sae.dhcp;

import net.jalnero.smgt.sae.portal.DhcpOption;

/**
 *
 * Title: OptionInt32 Description: OptionGenerator implementation for creating
 * 32-bit integer DHCP options, and formatting them.
 *
 */
public class OptionInt32 implements OptionGenerator {
    private byte code;

    public DhcpOption createOption(String data) throws OptionError {
        DhcpOptionData result = new DhcpOptionData(this.code);
        int value;
        try {
            // Accepts only what Integer.parseInt accepts, with no trimming: "-1" works, while " 7"
            // or "0x10" raise OptionError.
            value = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            throw new OptionError("Invalid integer (" + data + ')');
        }
        result.setInt(value);
        return result;
    }

    public String format(DhcpOption option) {
        // Formatting reads the value back through getInt and prints it in decimal.
        return "" + option.getInt();
    }

    public Integer getCode() {
        return new Integer(this.code);
    }

    /**
     * DhcpManager.init calls this constructor by reflection for lines whose type is int32.
     */
    public OptionInt32(byte code) {
        this.code = code;
    }

}
