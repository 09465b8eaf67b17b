package net.jalnero.smgt.policy.eng.telnetDevice;

import java.util.Map;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.SessionUri;
import net.jalnero.smgt.dcom.session.TelnetSession;
import net.jalnero.smgt.lib.logging.LogWriter;

public class TelnetDevice
{

   private static LogWriter debug = LogWriter.getLogWriter("TelnetDevice", (byte) 10);
   private static LogWriter logger = LogWriter.getLogWriter("TelnetDevice", (byte) 20);
   private static LogWriter error = LogWriter.getLogWriter("TelnetDevice", (byte) 50);

   public TelnetSession telnetSession;

   public void finalize()
   {
      debug.println("Deleting UnixDevice");
      try
      {
         telnetSession.closeSession();
      } catch (DcomException e)
      {
         error.println("Could not close session", e);
      }
   }

   /**
    * Same login sequence as the Map overload, but with fixed prompts and credentials.
    */
   public TelnetSession setupTelnetSession(String hostName, int port)
   {
      TelnetSession myTelnetSession = null;
      try
      {
         myTelnetSession = new TelnetSession();
         myTelnetSession.setPrompt("login:");
         String connectionUri = 
            new StringBuffer("telnet://").
            append(hostName).
            append(':').
            append(port).
            append('/').toString();
         myTelnetSession.setConnectionUri(new SessionUri(connectionUri));
         myTelnetSession.openSession();
         myTelnetSession.setPrompt("Password:");
         myTelnetSession.sendCommand("root");
         myTelnetSession.setPrompt("bash-2.05#");
         myTelnetSession.sendCommand("PASSWORD_PLACEHOLDER");
         debug.println(new StringBuffer("Telnet Session Setup to Device: ").
            append(hostName).
            append(':').
            append(port).
            toString());
         // The field is assigned only after every login step has succeeded, so a failed login
         // leaves any earlier session in place.
         telnetSession = myTelnetSession;
         return myTelnetSession;

      } catch (Exception e)
      {
         error.println("Could not setup session", e);
         closeQuietly(myTelnetSession);
         return null;
      }

   }

   /**
    * Errors while closing are only logged, so the cleanup after a failed setup never replaces the
    * original failure.
    */
   private static void closeQuietly(TelnetSession session)
   {
      if (session == null)
      {
         return;
      }
      try
      {
         session.closeSession();
      } catch (Exception ce)
      {
         error.println("Could not close session", ce);
      }
   }

   /**
    * Every map value is cast to String. A missing key gives null, and a non-String value throws
    * ClassCastException, which the catch below turns into a null return.
    */
   public TelnetSession setupTelnetSession(Map params)
   {
      TelnetSession myTelnetSession = null;
      try
      {
         myTelnetSession = new TelnetSession();
         String deviceAddress = (String) params.get("deviceAddress");
         String port = (String) params.get("port");
         String passwordEnabled = (String) params.get("passwordEnabled");
         String loginPrompt = (String) params.get("loginPrompt");

         String loginID = (String) params.get("loginID");
         String passwordPrompt = (String) params.get("passwordPrompt");
         String password = (String) params.get("password");
         String prompt = (String) params.get("prompt");

         // The prompt is set before each step, so it is the one in force when that step runs. Here
         // it is the login prompt, for opening the session.
         myTelnetSession.setPrompt(loginPrompt);
         String connectionUri = 
            new StringBuffer("telnet://").
            append(deviceAddress).
            append(':').
            append(port).
            append('/').toString();

         myTelnetSession.setConnectionUri(new SessionUri(connectionUri));
         myTelnetSession.openSession();

         myTelnetSession.setPrompt(passwordPrompt);
         myTelnetSession.sendCommand(loginID);
         myTelnetSession.setPrompt(prompt);
         myTelnetSession.sendCommand(password);

         debug.println(new StringBuffer("Telnet Session Setup to Device: ").
            append(deviceAddress).
            append(':').
            append(port).
            toString());
         telnetSession = myTelnetSession;
         return myTelnetSession;

      } catch (Exception e)
      {
         error.println("Could not setup session", e);
         closeQuietly(myTelnetSession);
         return null;
      }

   }

   public TelnetSession getTelnetSession()
   {
      return telnetSession;
   }

   /**
    * Strips the current prompt only when the reply ends with it. For example, "ok\nbash-2.05#"
    * with prompt "bash-2.05#" becomes "ok\n". A reply that does not end with the prompt is
    * returned unchanged.
    */
   public String command(String cmd)
   {
      try
      {
         String data = telnetSession.sendCommand(cmd);
         if (data.endsWith(telnetSession.getPrompt()))
         {
            data = data.substring(0, data.length() - telnetSession.getPrompt().length());
         }
         return data;
      } catch (DcomException e)
      {
         error.println(new StringBuffer("Could not send command ").append(cmd).toString(), e);
         return null;
      }
   }

   /**
    * Passes the timing and retry arguments straight to TelnetSession.sendCommand, then trims the
    * trailing prompt the same way as command(String).
    */
   public String command(String cmd, int timeOut, int waitingInterval, int retrys, int promptOccurence, boolean consumeExtraBuffer)
   {
      try
      {

         String data = telnetSession.sendCommand(cmd, timeOut, waitingInterval, retrys, promptOccurence, consumeExtraBuffer);

         if (data.endsWith(telnetSession.getPrompt()))
         {
            data = data.substring(0, data.length() - telnetSession.getPrompt().length());
         }
         return data;
      } catch (DcomException e)
      {
         error.println(new StringBuffer("Could not send command ").append(cmd).toString(), e);
         return null;
      }
   }

   public void debugLogger(String log)
   {
      debug.println(log);
   }

   public static TelnetDevice deviceFactory()
   {
      return new TelnetDevice();
   }

   /**
    * Uses the already logged-in session. Only DcomException is caught, so a bad cast of a map
    * value propagates to the caller.
    */
   public void toSuperUser(Map params)
   {
      try
      {

         String suPasswordPrompt = (String) params.get("suPasswordPrompt");
         String rootPrompt = (String) params.get("rootPrompt");
         String rootPassword = (String) params.get("rootPassword");

         // The su password prompt is set first, then the root prompt, so that each is in force
         // when "su -" and then the password are sent.
         telnetSession.setPrompt(suPasswordPrompt);
         telnetSession.sendCommand("su -");
         telnetSession.setPrompt(rootPrompt);
         telnetSession.sendCommand(rootPassword);
         debug.println("Switched to Super User");
      } catch (DcomException e)
      {
         error.println("Could not switch to super user", e);
      }
   }

   public TelnetDevice()
   {
   }

   public TelnetDevice(TelnetSession ts)
   {
      telnetSession = ts;
   }

   /**
    *
    * Creates a new instance of TelnetDevice
    * @param hostName Hostname of the device to connect to
    * @param port Port to connect to on the device
    * @throws DcomException if the connection or the login fails
    */
   public TelnetDevice(String hostName, int port) throws DcomException
   {

      // Turns the null returned by a failed setup into a DcomException. On success the field
      // already holds the session.
      if (setupTelnetSession(hostName, port) == null)
      {
         throw new DcomException(new StringBuffer("Could not setup session to device: ").
            append(hostName).
            append(':').
            append(port).
            toString());
      }

   }
}
