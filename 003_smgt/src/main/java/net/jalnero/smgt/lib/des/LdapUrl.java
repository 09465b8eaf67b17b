/*
 * Parses an LDAP URL of the form ldap or ldaps, then "://", a host, an optional ":port" and an
 * optional "/rootDN", into four fields that only the constructor sets. Any deviation from that
 * shape raises MalformedURLException, and the port falls back to 389 for ldap or 636 for ldaps.
 */
package net.jalnero.smgt.lib.des;

import java.net.MalformedURLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class LdapUrl {

    private static final int DEFAULTPORT = 389;
    private static final int DEFAULTPORT_LDAPS = 636;

    private String host;             // hostname 
    private int port;                // port number 
    private String rootDN = null;    // Distinguished Name 
    private String protocol;         // ldap or ldaps

    public String getHost() {
	return host;
    }

    public int getPort() {
	return port;
    }

    public String getRootDN() {
	return rootDN;
    }

    public String getProtocol() {
	return protocol;
    }

    public LdapUrl(String url)
	throws MalformedURLException {
	// Passing true makes the tokenizer return each ':' and '/' as its own token, so the checks
	// below can compare tokens against these delimiters.
	StringTokenizer tokenizer = new StringTokenizer(url, ":/", true);
	String str = null;
	try {
	    str = tokenizer.nextToken();

	    // Get protocol (tokens: "ldap{s}://host:port/root")
	    if (str.equalsIgnoreCase("LDAP")) {
			protocol = "ldap";
			// This default port stays in place unless an explicit ":port" follows the host.
			port = DEFAULTPORT;
	    }
	    else if (str.equalsIgnoreCase("LDAPS")) {
			protocol = "ldaps";
			port = DEFAULTPORT_LDAPS;
	    }
	    else
			throw new MalformedURLException("Invalid protocol: " + url);
	    
	    // Get (":")
	    if (!tokenizer.nextToken().equals(":"))
		throw new MalformedURLException("Missing : after 'ldap': " + 
					  url);
	    // Get ("/")
	    if (!tokenizer.nextToken().equals("/"))
		throw new MalformedURLException("Missing / after ':': " + url);
	    // Get ("/")
	    if (!tokenizer.nextToken().equals("/"))
		throw new MalformedURLException("Missing / after ':/': " + url);

	    // Get host
	    str = tokenizer.nextToken();

	    if (str.equals("/") || str.equals(":"))
		throw new MalformedURLException("Missing hostname: " + url);
	    
	    host = str;
	    
	    if (!tokenizer.hasMoreTokens()) {
		return;
	    }
	    
	    // Get optional ":" and port
	    str = tokenizer.nextToken();
	    if (str.equals(":")) {
		str = tokenizer.nextToken();
		try {
		    port = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		    throw new MalformedURLException("Invalid port number: " + 
						      url);
		}
	
		if (!tokenizer.hasMoreTokens()) {
		    return;
		}
		str = tokenizer.nextToken();
	    }
	    // Get "/"
	    if (! str.equals("/")) {
		throw new MalformedURLException(
		    "Missing / after port number: " + url);
	    }
	    
	    // Get optional root dn
	    
	    if (!tokenizer.hasMoreTokens()) {
		return;
	    }
	    rootDN = tokenizer.nextToken();
	    
	    return;
	} catch (NoSuchElementException e) {
	    throw new MalformedURLException("Invalid ldap url: " + url);
	}
    }

}
