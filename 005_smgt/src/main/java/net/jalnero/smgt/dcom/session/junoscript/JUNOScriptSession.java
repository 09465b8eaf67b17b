/*
 * Drives a JUNOScript XML session over a connection supplied by the superclass: either ssh with
 * the credentials in the URI, or telnet followed by an XML login request. setConfigObject must run
 * first, because it stores the configuration, picks the transport from the authentication protocol
 * and builds the URI, and openSession reads the same configuration again. openSession connects,
 * clears the recorded results, sends the XML processing instruction and the opening junoscript
 * tag, and on telnet logs in. Each processCommand call then sends one request, reads up to the
 * closing rpc-reply tag, and appends a command/result tuple to a shared list until
 * resetCommandResults clears it.
 */
package net.jalnero.smgt.dcom.session.junoscript;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.CommandResultTuple;
import net.jalnero.smgt.dcom.session.CommandSession;
import net.jalnero.smgt.dcom.session.RemoteSession;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

public class JUNOScriptSession extends RemoteSession implements CommandSession
{
    private static LogWriter deb = LogWriter.getLogWriter("JUNOScriptSession", (byte) 10);
    private static LogWriter err = LogWriter.getLogWriter("JUNOScriptSession", (byte) 50);

    /**
     * authenticateSession derives a mapping-specific factory from this one to parse the login
     * reply.
     */
    private GenericFactory mySmgtObjectFactory;

    //This is a list of CommandResultTuple objects;
    //The first element in the tuple is the command sent to the remote admin agent. The second is the
    //result returned as XML.
    private List commandResults;//*this element is cleared using resetCommandResults.

    //If the outputdirectory is set, then all commands processed will ALSO be written to a file.
    private String outputDir;

    /**
     * Set by setConfigObject and read again by openSession, so openSession throws a
     * NullPointerException if setConfigObject was never called.
     */
    protected SmgtObject config;

    /**
     * True selects ssh. initFields defaults it to true, but setConfigObject overwrites it from the
     * protocol attribute, so only an explicit ssh value, in any case, keeps it.
     */
    private boolean secure;

    public JUNOScriptSession()
    {
      this.initFields();
        // This must follow initFields, which sets the list to null. In the other order, every
        // processCommand and resetCommandResults call would hit a null list.
        this.commandResults = new ArrayList();
    }

    public String openSession() throws DcomException
    {
        String connectionResult = null;

        // Only the string true, in any case, enables file output. Otherwise outputDir keeps its
        // previous value, which is null on a fresh session, and processCommand then writes no
        // files.
        boolean writeOutput = "true".equalsIgnoreCase(this.config.getAttributeFirstValue("enable-file-output"));
        if ( writeOutput )
            this.outputDir = this.config.getAttributeFirstValue("output_dir");

        // Get PI Params
        List aList = this.config.getContainerClasses("junoscript-server",null);
        aList = this.config.getContainerClasses("pi",null);

        // get(0) takes the first pi container. A configuration without one makes this throw
        // IndexOutOfBoundsException before any connection is made.
        SmgtObject pi = (SmgtObject)aList.get(0);

        aList = this.config.getContainerClasses("tags",null);
        SmgtObject tags = (SmgtObject)aList.get(0);

        aList = this.config.getContainerClasses("junoscript-authentication",null);
        SmgtObject auth = (SmgtObject)aList.get(0);

        String strPIVersion = pi.getAttributeFirstValue("version");
        String strPIEncoding = pi.getAttributeFirstValue("encoding");
        String strTagVersion = tags.getAttributeFirstValue("version");
        String strTagHostname = tags.getAttributeFirstValue("hostname");
        String strTagRelease = tags.getAttributeFirstValue("release");
        String strTagReleaseCode = tags.getAttributeFirstValue("release_code");

        // Open the session
        connectionResult = super.openSession();
        // Results from an earlier session are dropped here, after the connection succeeds and
        // before any request is sent.
        this.resetCommandResults();

        // On ssh the junoscript command goes out first and no XML login follows, since
        // setConfigObject already put the credentials into the ssh URI.
        if (this.secure)
            this.sendCommand("junoscript");

        // Emit the XML processing instruction to the device.
        this.emitInitialPI(strPIVersion, strPIEncoding);
        // Emit the initialization tags to the device.
        this.emitInitializationTags(strTagVersion, strTagHostname, strTagRelease, strTagReleaseCode);

        // On telnet the device receives the processing instruction and the tags before the login
        // request. A failed or unparsable login reply becomes a DcomException here.
        if ( !this.secure )
        {
            // Authenticate the session
            String strUserName = auth.getAttributeFirstValue("username");
            String strChallenge = auth.getAttributeFirstValue("challenge_response");

            if ( this.authenticateSession(strUserName, strChallenge) == false )
            {
                String msg = "Authentication problem";
                throw new DcomException(msg);
            }
        }

        return connectionResult;
    }

    public void setConfigObject(SmgtObject theConfig) throws DcomException
    {
        //get the host,port,username,password and prompt from this object and set it.
        this.config = theConfig;
        // address is the network target for the URI. hostname, read at the end, becomes
        // serverName, which processCommand uses in output file names.
        String strRouterAddress = this.config.getAttributeFirstValue("address");
        List aList = this.config.getContainerClasses("junoscript-server",null);
        SmgtObject serverCont = (SmgtObject)aList.get(0);
        String strPort = serverCont.getAttributeFirstValue("port");
        int nPort = Integer.parseInt(strPort);

        aList = this.config.getContainerClasses("junoscript-authentication",null);
        SmgtObject auth = (SmgtObject)aList.get(0);

        // Any protocol other than ssh, including a missing one, gives a telnet URI. The port is
        // parsed on both paths, so a non-numeric port throws NumberFormatException even for ssh.
        this.secure = "ssh".equalsIgnoreCase(auth.getAttributeFirstValue("protocol"));

        if ( this.secure )
        {
            String username = auth.getAttributeFirstValue("username");
            String pass = auth.getAttributeFirstValue("challenge_response");

            this.setConnectionUri("ssh://"+encodeUserInfo(username)+":"+encodeUserInfo(pass)+"@"+strRouterAddress+'/');
        }
        else
            this.setConnectionUri("telnet://"+strRouterAddress+':'+nPort+'/');

        //set the prompt that marks the end of the response.
        this.setPrompt("-->");
        this.serverName = theConfig.getAttributeFirstValue("hostname");
    }

    public void closeSession() throws DcomException
    {
        // Nothing is sent and the superclass is not closed when the session is already
        // disconnected, so a second call does nothing.
        if ( this.isConnected() )
        {
            StringBuffer endSessionRequest = new StringBuffer();

            endSessionRequest.append("<rpc>");
            endSessionRequest.append("<request-end-session/>");
            endSessionRequest.append("</rpc>");

            try
            {
                // The end-session reply is read like any other reply. If sending throws, finally
                // still closes the underlying session and the exception then propagates.
                this.sendCommand(endSessionRequest.toString());
            }
            finally
            {
                super.closeSession();
            }
        }
    }

    /**
     * Every failure while sending or parsing returns false instead of throwing, because the catch
     * turns any exception into false.
     */
    private final boolean authenticateSession(String username, String password)
    {
        try
        {
            //send the commands to authenticate the session
            StringBuffer loginRequest = new StringBuffer();

            loginRequest.append("<rpc>");
            loginRequest.append("<request-login>");
            // Both values are XML-escaped, e.g. a password a<b is sent as a&lt;b, so it cannot end
            // the element early.
            loginRequest.append(new StringBuffer("<username>").append(escapeXml(username)).append("</username>").toString());
            loginRequest.append(new StringBuffer("<challenge-response>").append(escapeXml(password)).append("</challenge-response>").toString());
            loginRequest.append("</request-login>");
            loginRequest.append("</rpc>");

            //set the prompt that marks the end of the response.
            this.delegateSession.setPrompt("</rpc-reply>");

            //send the command
            String theCommand = loginRequest.toString();
            String aResponse = this.sendCommand(theCommand);

            //parse the login response from the device.
            Properties mapping = new Properties();
            // The reply root and the authentication-response element both map to the generic
            // object class, so the response element is the first container of the parsed reply.
            mapping.put("rpc-reply", "net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
            mapping.put("authentication-response", "net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");

            SmgtXmlMapping aMapping = new SmgtXmlMapping("rpc-reply", mapping);

            GenericFactory localFactory = this.mySmgtObjectFactory.getFactory(aMapping);

            SmgtObject xmlResponse = localFactory.createSmgtObject(aResponse);
            SmgtObject authenticationResp = (SmgtObject)xmlResponse.getContainerClasses().get(0);

            // Only the exact lowercase status success counts. Any other value returns false
            // without an exception.
            if ( !authenticationResp.getAttributeFirstValue("status").equals("success") )
                return false;
        }
        catch(Exception ex)
        {
            // The log states only whether a password was present, never its value.
            String msg = new StringBuffer("Error in authenticating the session for user '").append(username).append("'.Password was ").
                append(password != null ? "set" : "not set.").toString();
            this.err.println(msg,ex);
            return false;
        }

        return true;
    }

    private final void emitInitialPI(String version, String encoding)
        throws DcomException
    {
        StringBuffer piRequest = new StringBuffer();

        // Example: version 1.0 and encoding us-ascii give <?xml version='1.0'
        // encoding='us-ascii'?>.
        piRequest.append(new StringBuffer("<?xml version='").append(version).append("' encoding='").append(encoding).append("'?>").toString());

        //send the command
        String theCommand = piRequest.toString();

        //this command has no return.
        this.sendOneWayCommand(theCommand);
    }

    private final void emitInitializationTags(String version, String hostname, String release, String releaseCode)
        throws DcomException
    {
        StringBuffer tagRequest = new StringBuffer();

        // Example: version 1.0, hostname r1 and release 9.3 give <junoscript version='1.0'
        // hostname='r1' release='9.3'>.
        tagRequest.append(new StringBuffer("<junoscript version='").append(escapeXml(version)).append("' hostname='").append(escapeXml(hostname)).append("' release='").append(escapeXml(release)).append("'>").toString());

        //send the command
        String theCommand = tagRequest.toString();

        //this command has no return.
        this.sendOneWayCommand(theCommand);
    }

    /**
     * Exactly one tuple is recorded per call, on success or failure, so the list order matches
     * call order. nCmdIndex is used only to name the output file.
     */
    public boolean processCommand(String command, int nCmdIndex)
    {
        String aResponse = null;
        CommandResultTuple theCmdResultPair = null;
        boolean commandStatus = false;

        try
        {
            //set the prompt that marks the end of the response.
            this.delegateSession.setPrompt("</rpc-reply>");

            // A failure here surfaces as an exception, which the catch turns into a tuple built
            // with a null result and the exception.
            aResponse = this.sendCommand(command);
            theCmdResultPair = new CommandResultTuple(command, aResponse);
            this.commandResults.add(theCmdResultPair);
            commandStatus = true;
        }
        catch(Exception ex)
        {
            theCmdResultPair = new CommandResultTuple(command, null, ex);
            this.commandResults.add(theCmdResultPair);
            this.err.println("Error in processCommand:", ex);
            commandStatus = false;
        }

        //if the outputdir is set, save it.
        if(this.outputDir != null && !this.outputDir.equals(""))
        {
            // The file is also written after a failed command, using the tuple built with a null
            // result. Example: outputDir /tmp/out, server r1 and index 3 give /tmp/out/r1_3.xml.
            boolean directoryCreated = SessionManager.createDirectory(this.outputDir);
            if ( directoryCreated )
            {
                String strFileName = new StringBuffer().append(this.outputDir).append('/').append(this.getServerName()).append('_').append(nCmdIndex).append(".xml").toString();
                //write this stuff to the output file.
                SessionManager.saveToFile(strFileName, theCmdResultPair.getResult());
            }
            else
            {
                this.err.println(new StringBuffer("Directory ").append(this.outputDir).append(" could not be created").toString());
            }
        }

        return commandStatus;
    }

    public List getCommandResults()
    {
        // This returns the live list, not a copy, so callers see later additions, and a reset
        // empties what they hold.
        return this.commandResults;
    }

    public void resetCommandResults()
    {
        this.commandResults.clear();
    }

    /**
     * Percent-encodes a user name or password for the ssh URI, so '@', '/', ';' and '%' stay inside
     * it; SessionUri decodes it back and splits it at the first ':', which only the password may
     * hold. null stays null.
     */
    private static String encodeUserInfo(String value)
    {
        if ( value == null )
            return null;
        // URLEncoder writes a space as '+', and that '+' is replaced with %20. A literal '+' in
        // the input is already encoded as %2B, so only spaces are affected, e.g. my pass becomes
        // my%20pass.
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * null stays null, and the five predefined XML entities are replaced. Example: a<b&'c becomes
     * a&lt;b&amp;&apos;c.
     */
    private static String escapeXml(String value)
    {
        if ( value == null )
            return null;
        StringBuffer sb = new StringBuffer(value.length());
        for ( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt(i);
            switch ( c )
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private final void initFields()
    {
        // secure starts true, but setConfigObject sets it from the configured protocol before
        // openSession reads it.
        this.mySmgtObjectFactory = GenericFactory.eINSTANCE;
        this.commandResults = null;
        this.outputDir = null;
        this.secure = true;
    }
}
