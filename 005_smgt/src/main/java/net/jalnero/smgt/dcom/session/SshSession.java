/*
 * Opens SSH connections through JSch and reuses the command methods inherited from TelnetSession
 * for talking over them. Every openSession variant ends in openSessionInternal, which reads user,
 * host, port, password and channel type from the SessionUri's config, connects the JSch session,
 * opens a shell or subsystem channel, wires its streams and reads output up to the prompt. The
 * console flag is written into the config before each open and selects between the process's
 * standard streams and the in/out fields. The JSch instance lives as long as this object, while
 * session and channel are replaced on each open.
 */
package net.jalnero.smgt.dcom.session;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSubsystem;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.eng.util.MyUserInfo;

/**
 * Session to a remote host over SSH.
 */
public class SshSession extends TelnetSession {

   private static LogWriter debug = LogWriter.getLogWriter("SshSession", (byte) 10);

   private com.jcraft.jsch.Session session;
   private Channel channel;
   private JSch jsch;

   public SshSession() {
	super();
	this.jsch = new JSch();
   }

   /**
    * Open connection to the host in console mode.
    * 
    * @return the connection result message.
    * @param connectionUri should support Ssh: <userName>:<password>@<IP>:<port>
    * @param in, out not used; the console streams are used instead
    */

   public String openSession(String connectionUri, InputStream in, PrintStream out) throws DcomException {
       return openSession(connectionUri, true);
   }

   public String openSession(String connectionUri) throws DcomException {
         return openSession(connectionUri, false);
   }


   public String openSession() throws DcomException {
         // Relies on connectionUri having been set beforehand, as RemoteSession does before
         // calling openSession; a null value would fail at getConfig.
         return openSession(false);
   }

   /**
    * Replaces connectionUri with one parsed from the string; a malformed URI arrives as
    * MalformedURLException, an IOException, and is wrapped into DcomException.
    */
   public String openSession(String connectionUriStr, boolean console) throws DcomException {
       try {
	 this.connectionUri = new SessionUri(connectionUriStr);
	 return openSession(console);
       } catch (IOException ex) {
	 String msg = new StringBuffer("Problem in openSession due to ").append(ex).toString();
	 throw new DcomException( msg, ex );
       }
   }

   public String openSession(boolean console) throws DcomException {
         String result = null;
         try {
	      SmgtObject config = this.connectionUri.getConfig();
	      // The flag travels to openSessionInternal inside the config and is read back there as
	      // the first console value.
	      config.addAttribute("console", String.valueOf(console));
	      result = openSessionInternal(config);
	 } catch (JSchException ex) {
	     String msg = new StringBuffer("Problem in openSession due to ").append(ex).toString();
	     throw new DcomException( msg, ex );
	 } catch (IOException ex) {
	     String msg = new StringBuffer("Problem in openSession due to ").append(ex).toString();
	     throw new DcomException(msg, ex);
	 }
	 return result;
   }

   public String openSessionInternal(SmgtObject config) throws JSchException, IOException {
         if (debug.isActive()) debug.println(new StringBuffer("Openning session to: \n").append(config).toString());

	// .....Open ssh connection.

        String userName = (String) config.getAttributeValues("userName").get(0);
        String host = (String) config.getAttributeValues("host").get(0);
        // SessionUri wrote the port as a decimal string, defaulting to 22, so parsing it returns
        // that number.
        int port = Integer.parseInt( (String) config.getAttributeValues("port").get(0));
	
	// The host key must be found in the user's known_hosts file: MyUserInfo accepts no other.
	jsch.setKnownHosts("~/.ssh/known_hosts");
	session = jsch.getSession(userName, host, port);

	// The password taken from the URI's user info reaches JSch through MyUserInfo before connect()
	// authenticates.
	MyUserInfo ui = new MyUserInfo();
	ui.setPassword((String) config.getAttributeValues("password").get(0));
	session.setUserInfo(ui);

	// Host-key check and authentication happen here; failures come out as JSchException and are
	// wrapped into DcomException by openSession(boolean).
	session.connect();

  	// .....Open ssh channel and establish console.

	String channelType  =  (String) config.getAttributeValues("channelType").get(0);
	// For channelType "netconf" a subsystem channel named netconf is opened with a pseudo-terminal
	// requested; only the literal "shell" yields a shell channel.
	if ("shell".equals(channelType)) {
	   channel = session.openChannel("shell");
	} else {
	   channel = session.openChannel("subsystem");
	   ((ChannelSubsystem) channel).setSubsystem(channelType);
	   ((ChannelSubsystem) channel).setPty(true);      
	}

        boolean console = Boolean.valueOf( (String) config.getAttributeValues("console").get(0)).booleanValue();
	// In console mode the channel is tied to the process's standard streams; otherwise its streams
	// are kept in the in and out fields that readUntil and the send methods work on.
	if (console) {
	      channel.setInputStream(System.in);
	      if (channel instanceof ChannelSubsystem) {
                  ((ChannelSubsystem) channel).setErrStream(System.err);
	      }
	      channel.setOutputStream(System.out);
        } else {
	   in = channel.getInputStream();
	   out = new PrintStream(channel.getOutputStream());
	}
	// The streams are fetched before connect(), so no early output is lost.
	channel.connect();

	// The text received up to the prompt becomes the connection result; RemoteSession treats a
	// null result as a failed connection.
	return readUntil(prompt);
   }

   /**
    * Close the session.
    */
   public void closeSession() throws DcomException {
        // Disconnecting the JSch session also closes its channels; if no session was ever opened,
        // nothing happens.
        if (session != null) {
	     session.disconnect();
	}
   }

   /**
    * Check if session is connected.
    */
   public boolean isConnected() {
       // Before the first open, or after closeSession, this reports false.
       if (this.session != null) {
	   return session.isConnected();
       }
       return false;
   }

}
