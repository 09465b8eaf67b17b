/*
 * Parses a connection URI string into a java.net.URI plus optional parameters, then derives an
 * ssh-session-config SmgtObject from it. The constructor first runs createUri to split off the ';'
 * parameter block, then builds the delegate URI from the remainder, and last calls processConfig,
 * which reads the delegate's host, user info and port and the 'subsystem' parameter. This order is
 * required: processConfig dereferences delegate and consults connectionParam, so both must already
 * be set.
 */
package net.jalnero.smgt.dcom.session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * URI object used to configure sessions.
 */

public class SessionUri {
    /**
     * Session configuration derived from the URI.
     */
    private SmgtObject config;

    /**
     *  Get a connection parameter given after ';' in the URI.
     */
    public String getConnectionParam(String param) {
	// Returns null both when the URI had no ';' block and when the key is absent from it.
	return this.connectionParam == null ? null
	    : this.connectionParam.getProperty(param);
    }

    /**
     *  get the delegated connection URI.
     */
    public URI getDelegateUri() {
	return this.delegate;
    }

    /**
     *  Set the delegate connection URI.
     */
    public void setDelegateUri(URI delegate) {
	this.delegate = delegate;
    }

    public SmgtObject getConfig() {
	return this.config;
    }

    private final void createUri(String connectionUri) throws MalformedURLException {
	if (connectionUri == null) {
	    throw new MalformedURLException("Missing mandatory connectionUri.");
	}
	int idx = connectionUri.indexOf(";");
	this.connectionUriWithoutParm = connectionUri;
	String param = null;
	if (idx != -1) {
	    this.connectionUriWithoutParm = connectionUri.substring(0, idx);
	    param = connectionUri.substring(idx+1);
	    //
	    // Parameter can be followed still by a '/'
	    //
	    int slashIdx = param.indexOf("/");
	    if (slashIdx != -1) {
		connectionUriWithoutParm += param.substring(slashIdx);
		param                     = param.substring(0, slashIdx);
	    }
	}
	if (param != null) {
	    this.connectionParam = new Properties();
	    try {
		//
		// Load the parameters as properties; ',' separates the entries.
		//
		param = param.replace(',', '\n');
		// Each comma-separated entry becomes one line for Properties.load, so
		// "subsystem=netconf,a=1" yields the keys subsystem and a; a comma therefore cannot appear
		// inside a value.
		ByteArrayInputStream inStream = new ByteArrayInputStream(param.getBytes());
		DataInputStream inData = new DataInputStream(inStream);
		this.connectionParam.load(inData);
	    } catch (IOException ex) {
		throw new MalformedURLException( new StringBuffer("Parameters could not be processed.").append(ex.getMessage()).toString() );
	    }
	}
    }

    private final SmgtObject processConfig() throws MalformedURLException {
	this.config       = null;
	String hostPart   = this.delegate.getHost();
	String userInfo   = this.delegate.getUserInfo();
	String userName   = userInfo;
	String password   = "";
	int port          = this.delegate.getPort();
	// A URI without an explicit port reports -1, and port 22 is then used whatever the scheme is.
	if (port == -1) port = 22;
	// User info "admin:pw" splits at the first colon into userName admin and password pw; without
	// a colon the whole user info is the user name and the password stays empty.
	if (userInfo != null) {
	    int idx = userInfo.indexOf(":");
	    if (idx != -1) {
		userName = userInfo.substring(0, idx);
		password = userInfo.substring( idx + 1 );
	    }
	}
	// Without a subsystem parameter, channelType is "shell"; SshSession opens a shell channel for
	// that value and a subsystem channel of the given name otherwise.
	String channelType = getConnectionParam("subsystem");
	if (channelType == null) channelType = "shell";
	this.config = GenericFactory.eINSTANCE.createSmgtObject();
	this.config.setType("ssh-session-config");
	this.config.addAttribute("userName", userName);
	this.config.addAttribute("password", password);
	this.config.addAttribute("host", hostPart);
	this.config.addAttribute("port", String.valueOf(port));
	this.config.addAttribute("channelType", channelType); // <-- subsystem name or shell
	return this.config;
    } 


    /** Parsed URI without the parameters. */
    private URI delegate;
    /**
     * Original URI
     */
    private String origUri;

    /**
     * Parameters given in the URI; connectionUriWithoutParm is the URI minus these parameters.
     */

    private Properties connectionParam;
    private String connectionUriWithoutParm;


    public String getOrigUri() {
	return origUri;
    }

    public String toString() {
	// Prints the delegate, which lacks the ';' parameter block; getOrigUri keeps the full string.
	return this.delegate.toString();
    }


    private final void initFields() {
	this.config = null;
    }

    public SessionUri(String connectionUri) throws MalformedURLException {
	initFields();
	this.origUri = connectionUri;
	createUri(connectionUri);

	try {
	    // URISyntaxException is rewrapped so callers of the constructor only ever see
	    // MalformedURLException.
	    this.delegate = new URI(connectionUriWithoutParm);
	} catch (URISyntaxException ex) {
	    throw new MalformedURLException( new StringBuffer("Parameters could not be processed.").append(ex.getMessage()).toString() );
	}
	processConfig();
    }

}
