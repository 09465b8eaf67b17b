/*
 * Stores text options. Input is trimmed and one pair of surrounding double quotes is removed, so
 * "\"abc\"" is stored as abc; format returns the stored string.
 */
package net.jalnero.smgt.sae.dhcp;

import net.jalnero.smgt.sae.portal.DhcpOption;

public class OptionString implements OptionGenerator {
    private byte code;

    public DhcpOption createOption(String data) throws OptionError {
	DhcpOptionData result = new DhcpOptionData(code);
	data = data.trim();
	// Text that is not quoted is stored trimmed and otherwise unchanged.
	if (data.length() >= 2 && data.startsWith("\"") && data.endsWith("\""))
	    data = data.substring(1, data.length() - 1);
	result.setString(data);
	return result;
    }

    public String format(DhcpOption option) {
	return option.getString();
    }

    public Integer getCode() {
        return new Integer(code);
    }

    public OptionString(byte code) {
	this.code = code;
    }
}
