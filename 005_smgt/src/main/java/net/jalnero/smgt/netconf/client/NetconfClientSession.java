package net.jalnero.smgt.netconf.client;

import java.net.URI;
import java.util.Map;

import net.jalnero.smgt.applmngt.OperationError;
import net.jalnero.smgt.applmngt.be.Backend;
import net.jalnero.smgt.applmngt.be.BackendHelper;
import net.jalnero.smgt.applmngt.be.NetConfSession;
import net.jalnero.smgt.applmngt.fe.FrontendPing;
import net.jalnero.smgt.applmngt.fe.FrontendPingPOA;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.SessionUri;
import net.jalnero.smgt.dcom.session.ShellSession;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Shell session that sends commands through a NetConf session obtained
 * from a CORBA backend.
 *
 */
public class NetconfClientSession
	extends FrontendPingPOA
	implements ShellSession {

    protected static LogWriter deb = LogWriter.getLogWriter("NetconfClientSession",
							    (byte) 10);

    protected static LogWriter info = LogWriter.getLogWriter("NetconfClientSession",
							     (byte) 20);

    protected static LogWriter err = LogWriter.getLogWriter("NetconfClientSession",
							     (byte) 50);

    /**
     * Shared by all instances; a non-null ORB passed to any constructor replaces it for every
     * session.
     */
    private static ORB theOrb;

    private NetConfSession theNetconfSession;

    private SessionUri connectionUri;

    private String theUserName;

    private int thePid;

    public void setConnectionUri(SessionUri connectionUri) {
	this.connectionUri = connectionUri;
    }

    /**
     * This method is called at initialization time with the
     * configuration arguments passed to the session pool created for this
     * session.
     *
     * @param env
     *            map containing the arguments passed in the configuration.
     */
    public void initialize(Map env) {
        // A missing userName keeps the earlier value.
        if (env.get("userName") != null) {
	    this.theUserName = (String) env.get("userName");
	}
    }

    /**
     * Activates this servant on the ORB so the backend can call ping on it.
     */
    private final FrontendPing createFrontend() {
	FrontendPingPOA servant = this;
	try {
	    // The backend's calls reach the servant only once the POA manager is active.
	    POAHelper.narrow(theOrb.resolve_initial_references("RootPOA")).the_POAManager().activate();
	} catch (Exception e) {
	    err.println("Failed to activate the POA manager due to " + e);
	}
 	return servant._this(theOrb);
    }

    private final NetConfSession createNetConfSession(StringHolder response)
	throws OperationError, DcomException {
	// The delegate URI's scheme-specific part is passed to string_to_object as the backend
	// reference.
	URI aUri = connectionUri.getDelegateUri();
	String ior = aUri.getSchemeSpecificPart();
	return createNetConfSession(ior, response);
    }

    private final NetConfSession createNetConfSession(String ior,
			StringHolder response)
	throws OperationError {
	Backend be = BackendHelper.narrow(theOrb.string_to_object(ior));
	FrontendPing fe = createFrontend();
	StringHolder helloCapabilities = response;
	// The backend fills helloCapabilities, which openSession returns; thePid is the fixed value
	// from initFields.
	theNetconfSession = be.createNetConfSession(fe,theUserName,
						thePid,helloCapabilities);
	return theNetconfSession;
    }

    /**
     * Clears theNetconfSession even when deactivation fails, so isConnected turns false.
     */
    public void destroy() {
	if (theNetconfSession != null) {
	    info.println(new StringBuffer("Destroying session for ")
		 .append(theUserName).append('(').append(thePid).append(')').toString());
	    POA poa = _default_POA();
	    try {
                poa.deactivate_object(poa.reference_to_id(_this()));
            } catch (Exception e) {
	        err.println("Failed to destroy session due to " + e);
	    }
	    theNetconfSession = null;
        }
    }

    /**
     * Returning normally is the whole reply.
     */
    public void ping() {
    }

    /**
     * This method is for marking the end of the session.
     */
    public void closeSession() throws DcomException {
	destroy();
    }

    public boolean isConnected() {
	boolean connected = false;
	if (theNetconfSession != null) {
	    connected = true;
	}
	return connected;
    }

    /**
     * This method is for making this object valid for getting data to be
     * processed.
     */
    public String openSession()
    throws DcomException {
	// userName must arrive through initialize; DataManager.login puts it into env first.
	if (theUserName == null) {
	    String msg = "Failed to open session since user has not logged in yet.";
	    err.println(msg);
	    throw new DcomException(msg);
        }
	StringHolder helloCapabilities = new StringHolder();
	try {
	    createNetConfSession(helloCapabilities);
	} catch (OperationError ex) {
	    String msg = new StringBuffer("Failed to open session due to ")
		.append(ex.message).toString();
	    info.println(msg);
	    throw new DcomException(msg, ex);
	}
	return helloCapabilities.value;
    }

    public String getPrompt() {
	return null;
    }

    /**
     * Sends the command; the timeout is ignored.
     *
     * @param command
     *            command string.
     * @param timeOut
     *            unused.
     * @return result output after command is executed.
     */
    public String sendCommand(String command, int timeOut)
    throws DcomException {
	return sendCommand(command);
    }

    public String sendCommand(String command)
    throws DcomException {
	try {
	    // This DcomException passes straight through, since neither catch matches it.
	    if (theNetconfSession == null) {
		throw new DcomException("NetConf session is not open.");
	    }
	    return theNetconfSession.executeCmd(command, false);
	} catch (OperationError ex) {
	    String msg = new StringBuffer("Failed to sendCommand due to ")
		.append(ex.message).toString();
	    err.println(msg);
	    throw new DcomException(msg, ex);
	} catch (SystemException ex) {
	    String msg = new StringBuffer("Failed to sendCommand due to ")
		.append(ex.getMessage()).toString();
	    err.println(msg);
	    closeSession();
	    throw ex;
	}
    }

    /**
     * Sends the command and returns its output; the timeout is ignored.
     *
     * @param command
     *            command string.
     * @param timeOut
     *            unused.
     * @return result output after command is executed.
     */
    public String sendCommandNoResponse(String command, int timeOut)
    throws DcomException {
	return sendCommand(command);
    }

    /**
     * Sends the command; all options besides the command are ignored.
     *
     * @param command
     *            command string.
     * @return result output after command is executed.
     */
    public String sendCommand(String command, int timeOut, int waitingInterval,
            int retrys, int promptOccurence, boolean consumeExtraBuffer)
    throws DcomException {
	return sendCommand(command);
    }

    /**
     * Equivalent to sendCommand(command).
     *
     * @param command
     * 		       command string.
     * @return result output after command is executed.
     */
    public String sendCommandNoResponse(String command)
    throws DcomException {
	return sendCommand(command);
    }

    /**
     * Prompts are not used by this session.
     *
     * @param strPrompt
     *            String prompt value.
     */
    public void setPrompt(String strPrompt) {
    }

	private final void initFields() {
		thePid = 123456;
	}

	
	public NetconfClientSession(ORB orb)
	{
		initFields();
		try {
	    // A null ORB reuses the shared one or creates one with no arguments.
	    if (orb != null) {
		theOrb = orb;
	    } else if (theOrb == null) {
		String[] args = new String[0];
		theOrb = ORB.init(args, null);
	    }
	} catch (Exception e) {
	    // Failure is only logged, so theOrb can stay null.
	    err.println("Failed to initialize ORB due to" + e);
	}}
	public NetconfClientSession()
	{
		this((ORB) null);
	}
}
