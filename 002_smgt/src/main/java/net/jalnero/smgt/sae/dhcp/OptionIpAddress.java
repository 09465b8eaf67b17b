/*
 * Maps a list of IP address strings to and from a single option. Input is split on commas and
 * spaces, and output is joined with ", ".
 */
package net.jalnero.smgt.sae.dhcp;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.jalnero.smgt.sae.portal.DhcpOption;

public class OptionIpAddress implements OptionGenerator {
    private byte code;

    public DhcpOption createOption(String data) throws OptionError {
	DhcpOptionData result = new DhcpOptionData(code);
	StringTokenizer tok = new StringTokenizer(data, ", ");
	List addrs = new ArrayList();
	while (tok.hasMoreTokens())
	    addrs.add(tok.nextToken());
	String[] array = new String[addrs.size()];
	addrs.toArray(array);
	result.setIpAddresses(array);
	return result;
    }

    public String format(DhcpOption option) {
	StringBuffer result = new StringBuffer();
	String[] addrs = option.getIpAddresses();
	for (int i = 0; i < addrs.length; i++) {
	    result.append(addrs[i]);
	    // Because the separator is ", ", text produced by format splits back into the same list.
	    if (i + 1 < addrs.length)
		result.append(", ");
	}
	return result.toString();
    }

    public Integer getCode() {
        return new Integer(code);
    }

    public OptionIpAddress(byte code) {
	this.code = code;
    }
}
