package net.jalnero.smgt.dcom.session;

import java.net.MalformedURLException;
import java.util.Map;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.netconf.client.NetconfClientSession;

/**
 * A generic session that is used to talk to remote host.
 * This session allows to connect/disconnect to remote host and send commands to it.
 */

public class RemoteSession implements Session {

    /**
     * Three writers on the same log name at levels 10, 20 and 50. Debug output is guarded by
     * isActive(), so its message strings are built only when that writer is active.
     */
    protected static LogWriter deb =
	LogWriter.getLogWriter("RemoteSession", (byte) 10);

    protected static LogWriter info =
	LogWriter.getLogWriter("RemoteSession", (byte) 20);
    protected static LogWriter err = 
	LogWriter.getLogWriter("RemoteSession", (byte) 50);

    /**
     *  Public scheme to use Telnet protocol.
     */
    public static final String CONST_telnetScheme          = "telnet";
    /**
     *  Scheme to use ssh user:password@host protocol.
     */
    public static final String CONST_sshScheme             = "ssh";
    /**
     *  Scheme to use Netconf over Corba.
     */
    public static final String CONST_netconfOverCorbaScheme = "netconfOverCorba";

    /**
     *  Scheme to load from a file.
     */
    public static final String CONST_fileScheme            = "file";

    /**
     *  Scheme to load from the classloader.
     */
    public static final String CONST_classLoaderScheme     = "classLoader";

    /**
     * The name of the remote host.
     */
    protected  String serverName;

    /**
     * The URI used to connect to the remote host.
     * This consists of address/port and connection specific info.
     */
    protected  SessionUri connectionUri;

    /**
     * The string that denotes the prompt of remote host.
     */
    protected  String prompt;

    /**
     *  Returns the name of the remote host.
     */
    public String getServerName() {
	return serverName;
    }

    /**
     * Delegate session object.
     */
    protected  ShellSession delegateSession;

    /**
     * Open connection to the host.
     *
     * @return the connection result message.
     */

    public String openSession() throws DcomException {
	// Any previous delegate is closed first, so a second open replaces the old connection instead
	// of keeping it. If that close fails, the DcomException propagates and no new delegate is
	// created.
	closeSession();
	String connectionResult = null;
	// initialize() must run first, otherwise connectionUri is null. The scheme of the URI without
	// its ';' parameters picks the delegate. The file and classLoader schemes declared above reach
	// the IllegalArgumentException branch.
	String scheme = this.connectionUri.getDelegateUri().getScheme();
	//
	// Create a delegate session.
	//
	if (CONST_telnetScheme.equals(scheme)) {
	    delegateSession = new TelnetSession();
	} else if (CONST_sshScheme.equals(scheme)) {
	    delegateSession = new SshSession();
	} else if (CONST_netconfOverCorbaScheme.equals(scheme)) {
	    delegateSession = new NetconfClientSession();
	} else {
	    String msg = new StringBuffer("Scheme '").append(scheme).append("' is not supported or is invalid.").toString();
	    throw new IllegalArgumentException(msg);
	}
	// URI and prompt are set and the env is applied before the delegate is opened, so the open
	// sees the complete configuration.
	this.delegateSession.setConnectionUri(this.connectionUri);
	this.delegateSession.setPrompt(this.prompt);
	this.delegateSession.initialize(this.env);
	connectionResult = this.delegateSession.openSession();
	if (deb.isActive()) deb.println(new StringBuffer("Connection result:").append(connectionResult).toString());
	// A null result counts as a failed connection. The delegate stays assigned, so a later
	// closeSession() still closes it.
	if (connectionResult == null) {
	    String msg = new StringBuffer("Connection to host ")
		.append(this.serverName != null ? serverName : "")
		.append(" could not be established, used ").append(connectionUri).toString();
	    err.println(msg);
	    throw new DcomException(msg);
	}
	return connectionResult;
    }

    /**
     * Close the session.
     */
    public void closeSession() throws DcomException {
	// On a failed close the delegate is still dropped before rethrowing. The session never keeps a
	// delegate whose close has already been attempted.
	if (this.delegateSession != null) {
	    try {
		this.delegateSession.closeSession(); 
	    } catch (DcomException ex) {
		delegateSession = null;
		throw ex;
	    }
	}
	this.delegateSession = null;
    }

    /**
     * Check if session is connected.
     */
    public boolean isConnected() {
	if (this.delegateSession != null) {
	    return this.delegateSession.isConnected();
	}
	return false;
    }

    /**
     * Guards every send. Throws DcomException unless a delegate exists and it still reports itself
     * connected.
     */
    private final void checkStatus() throws DcomException {
	if (this.delegateSession == null ||
	    this.delegateSession.isConnected() == false) {
	    throw new DcomException(new StringBuffer("Invalid state: Remote host connection ").append(this.connectionUri)
				    .append(" is not initialized or not connected.").toString());
	}
    }

    /**
     * Send the command to remote host and wait for the response from remote host.
     *
     * @param command
     * @return response read
     */
    public String sendCommand(String command) throws DcomException { 
	this.checkStatus();
	return this.delegateSession.sendCommand(command);
    }

    /**
     * Send command to remote host and don't care about the response.
     *
     * @param command 
     */
    public void sendOneWayCommand(String command) throws DcomException { 
	this.checkStatus();
	// The delegate returns a String here, and that String is discarded.
	this.delegateSession.sendCommandNoResponse(command);
    }

    /**
     * Send command to remote host and wait for response for the given timeframe in msec and return it.
     */
    public String sendCommand(String command, int timeout) throws DcomException {
	this.checkStatus();
	return this.delegateSession.sendCommand(command, timeout);
    }

    /**
     * Send command to the remote host and wait for response for the given timeframe
     * in msec and return it until prompt occurs and the last waiting interval didn't have any more characters.
     */
    public String sendCommand(String command, int timeout, int waitingInterval,
			      int retrys, int promptOccurence,
			      boolean consumeExtraBuffer) throws DcomException {
	this.checkStatus();
	return this.delegateSession.sendCommand(command, timeout, waitingInterval, retrys,
						promptOccurence, consumeExtraBuffer);
    }

    /**
     * Send command to remote host and don't care about the response.
     */
    public void sendOneWayCommand(String command, int timeout) throws DcomException {
	this.checkStatus();
	this.delegateSession.sendCommandNoResponse(command, timeout);
    }

    /**
     * Set the connection URI to the remote host.
     */
    protected void setConnectionUri(String connectionUriStr) throws DcomException {
	// A MalformedURLException from parsing, including the one thrown for a null string, is
	// rethrown as DcomException with the original as cause.
	try {
	    this.connectionUri = new SessionUri(connectionUriStr);
	} catch (MalformedURLException ex) {
	    String msg = new StringBuffer("Failed to create session for connection URI ")
		.append(connectionUriStr).append(" due to ").append(ex.getMessage()).toString();
	    err.println(msg);
	    throw new DcomException(msg, ex);
	}
    }

    /**
     * Environment the session was initialized with.
     */
    private Map env;

    /**
     * Initialize a remote session: connection uri and prompt needs to be setup.
     * The environment for the session can be specified by different key.
     */
    public void initialize(Map env) throws DcomException {
	// Expects String values under connectionUri, prompt and hostname. If connectionUri fails to
	// parse, the exception leaves prompt, serverName and env unchanged.
	String connectionUriStr = (String) env.get("connectionUri");
	setConnectionUri(connectionUriStr);
	this.prompt     = (String) env.get("prompt");
	this.serverName = (String) env.get("hostname");
	this.env        = env;
	// An existing delegate was opened with the old settings, so it is closed here. The next
	// openSession() builds a new one from this env.
	if (this.delegateSession != null) {
	    if (deb.isActive()) deb.println("Closing current session since configuration has changed.");
	    this.closeSession();
	}
    }

    /**
     *  Set the prompt used in the session at runtime.
     *
     *  @param prompt 	    to set.
     */
    public void setPrompt(final String prompt) {
	this.prompt = prompt;
	// Also pushed to an existing delegate, so the change applies to the open connection and not
	// only to the next one.
	if (this.delegateSession != null) {
	    this.delegateSession.setPrompt(prompt);
	}
    }

    private final void initFields() {
	this.delegateSession = null;
    }


    public RemoteSession() {
	initFields();
    }
}
