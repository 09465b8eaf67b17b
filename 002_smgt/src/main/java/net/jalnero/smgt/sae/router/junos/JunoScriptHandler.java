/*
 * Runs XML RPC requests against a router over one BEEP channel: the constructor starts a thread
 * that opens the channel, locks the router configuration and fetches the interfaces and two named
 * groups, then hands the result to the driver. sendMessage is the central blocking call; it sends
 * a message, records its number in pendingReplies and waits on this object's monitor until
 * handleReply, called by the BEEP library through receiveRPY, stores the reply or the timeout
 * passes. Configuration changes follow lock, load-configuration, then commit or rollback, then
 * unlock. lockHeld tracks the lock, and a retry thread keeps asking for it when the first request
 * fails. When the router version is high enough, two sub-channel handlers carry accounting
 * requests and pushed commands instead of the main channel, and shutdown sets a flag and wakes
 * every waiter so blocked calls end.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.junos.rpc.AccountingRecord;
import net.jalnero.smgt.sae.router.junos.rpc.Configuration;
import net.jalnero.smgt.sae.router.junos.rpc.RpcReply;
import net.jalnero.smgt.sae.sysman.SspSM;

import org.beepcore.beep.core.AbortChannelException;
import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.MessageStatus;
import org.beepcore.beep.core.ReplyListener;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StringOutputDataStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class handles the JunoScript channel with the router.
 */
public final class JunoScriptHandler 
  implements ReplyListener
{
  /**
   * Profile URI that openChannel passes to session.startChannel to open the request channel.
   */
  static final String JUNOSCRIPT_NAMESPACE = "http://jalnero.net/beep/JUNOSCRIPT";

  static final String JUNOS_NAMESPACE = "http://xml.jalnero.net/junos/6.4IO/junos";
  /**
   * Namespace that pushCommands searches for error elements in each reply; any such element stops
   * the batch.
   */
  static final String XNM_NAMESPACE = "http://xml.jalnero.net/xnm/1.1/xnm";

  /**
   * The earliest Junos version with support for multiple sub-channels.
   */
  private static final String MIN_JUNOS_VERSION = "7.1"; 

  /**
   * Fixed request bodies sent as they are through sendMessage; the lock and unlock requests
   * bracket each configuration change made through this class.
   */
  private static final String LOCK_CONFIGURATION_RPC = "<rpc><lock-configuration/></rpc>";
  private static final String COMMIT_CONFIGURATION_RPC = "<rpc><commit-configuration/></rpc>";
  /**
   * Commit with the check child asks the router to validate the candidate configuration;
   * commitCheck sends it and leaves the lock state as it is.
   */
  private static final String COMMIT_CHECK_RPC = "<rpc><commit-configuration><check/></commit-configuration></rpc>";
  private static final String UNLOCK_CONFIGURATION_RPC = "<rpc><unlock-configuration/></rpc>";
  private static final String ABORT_RPC = "<rpc><abort/></rpc>";
  private static final String GET_CONFIGURATION_RPC = "<rpc><get-configuration/></rpc>";

  // local tag names
  private static final String LOAD_CONFIGURATION = "load-configuration";
  private static final String GET_CONFIGURATION = "get-configuration";
  private static final String INTERFACES = "interfaces";
  /**
   * Root tag of every request document built by newRpcDocument.
   */
  private static final String RPC = "rpc";

  // for tag names that are used by others as well
  static final String CONFIGURATION = "configuration";
  /**
   * Sent once per group name by retrieveConfiguration, and with a delete attribute by deleteGroup.
   */
  static final String GROUPS = "groups";
  /**
   * Request and child tag that retrieveConfiguration sends only when the driver reports LSP
   * support.
   */
  static final String GET_MPLS_LSP_INFORMATION = "get-mpls-lsp-information";
  static final String EXTENSIVE = "extensive";

  /**
   * Attribute names for load and get requests; in this class INHERIT and DELETE are set with their
   * own name as value, while ROLLBACK takes the revision number as value.
   */
  static final String INSERT = "insert";
  static final String CREATE = "create";
  static final String REPLACE = "replace";
  static final String DELETE = "delete";
  static final String INHERIT = "inherit";
  static final String ROLLBACK = "rollback";
  static final String AFTER = "after";
  static final String BEFORE = "before";

  /**
   * Separator to use when writing paths for XML elements.
   */
  public static final String PIPE_SEPARATOR = "|";

  /**
   * Separator to use when writing paths for XML elements.
   */
  public static final String HASH_SEPARATOR = "#";

  /**
   * <code>service-deployment</code> element tag.
   */
  public static final String SERVICE_DEPLOYMENT = "service-deployment";

  /**
   * <code>session</code> element tag.
   */
  public static final String SESSION = "session";

  /**
   * <code>cookie</code> element tag.
   */
  public static final String COOKIE = "cookie";

  /**
   * <code>interface</code> element tag.
   */
  public static final String INTERFACE ="interface";

  /**
   * <code>family</code> element tag.
   */
  public static final String FAMILY = "family";

  /**
   * <code>service</code> element tag.
   */
  public static final String SERVICE = "service";

  /**
   * <code>unit</code> element tag.
   */
  public static final String UNIT = "unit";

  /**
   * <code>name</code> element tag.
   */
  public static final String NAME = "name";

  /**
   * <code>inet</code> element tag.
   */
  public static final String INET = "inet";

  /**
   * <code>forwarding-options</code> element tag.
   */
  public static final String FORWARDING_OPTIONS = "forwarding-options";

  /**
   * <code>get-firewall-filter-information</code> element tag.
   */
  public static final String GET_FIREWALL_FILTER_INFORMATION =
    "get-firewall-filter-information";

  /**
   * <code>firewall-information</code> element tag.
   */
  public static final String FIREWALL_INFORMATION = "firewall-information";

  /**
   * <code>filtername</code> element tag.
   */
  public static final String FILTERNAME = "filtername";

  /**
   * <code>interface-specific</code> element tag.
   */
  public static final String INTERFACE_SPECIFIC = "interface-specific";

  /**
   * <code>counter</code> element tag.
   */
  public static final String COUNTER = "counter";

  /**
   * Tags joined into INTERFACE_SERVICE_PATH below.
   */
  public static final String INTERFACE_SERVICE = "interface-service";
  public static final String SERVICE_INTERFACE = "service-interface";

  // element paths for buildElementPath
  public static final String INTERFACES_INTERFACE_PATH =
    INTERFACES + PIPE_SEPARATOR + INTERFACE;

  /**
   * Passed to buildElementPath, "family|inet" becomes a family element holding an empty inet
   * element, because the second token goes under a top element that has no children yet.
   */
  public static final String FAMILY_INET_PATH =
    FAMILY + PIPE_SEPARATOR + INET;

  /**
   * Gives an interface-service element with an empty service-interface child when passed to
   * buildElementPath.
   */
  public static final String INTERFACE_SERVICE_PATH =
    INTERFACE_SERVICE+ PIPE_SEPARATOR + SERVICE_INTERFACE;

  /**
   * Input or output.
   */
  public static final String[] DIRECTIONS = { "input", "output" };

  /**
   * Total milliseconds sendMessage waits for one reply; also handed to both sub-channel handlers.
   */
  private final int replyTimeout;
  /**
   * Set once by openChannel on the creator thread; openChannel refuses to run a second time once
   * it is set.
   */
  private Channel theChannel; // JunoScript BEEP channel
  /**
   * A key mapped to null means that reply is still awaited; handleReply drops replies whose number
   * is not a key, so a reply that arrives after its sender gave up is only logged. Accessed only
   * under this object's monitor.
   */
  private HashMap pendingReplies; // maps MSGNOs to reply messages
  /**
   * Owning driver, which supplies the logs, router name and version, and receives the retrieved
   * configuration.
   */
  private final JunosRouterDriver theDriver; 
  /**
   * Builds request documents and parses replies; shutdown sets it to null, which is why
   * createDocument checks shuttingDown first.
   */
  private RpcReplyParser theCodec;
  /**
   * Turns a parsed get-configuration reply into a Configuration; shutdown sets it to null.
   */
  private JunosConfigParser theConfigParser;

  /**
   * Carries accounting requests when extendedProtocol is true.
   */
  private JunoScriptSubChannelHandler thePrimaryHandler;
  /**
   * True only after openChannel created both sub-channel handlers; pushCommands refuses to run
   * while it is false.
   */
  private boolean extendedProtocol;

  /**
   * Carries the commands split out by pushCommands, one request at a time.
   */
  private JunoScriptSubChannelHandler theSecondaryHandler;

  /**
   * Group names requested together with the interfaces by retrieveConfiguration.
   */
  private String primaryGroup;
  private String secondaryGroup;

  /**
   * Whether this handler holds the exclusive configuration lock; changed through setLockHeld so
   * that a thread waiting in acquireLock wakes up.
   */
  private boolean lockHeld;
  /**
   * Counters for the getters below, each changed under the monitor: sendErrors counts sends whose
   * status value is 2, errorCount counts error replies to provisioning, timeoutCount counts reply
   * timeouts, waitedMillis sums the time spent waiting in sendMessage.
   */
  private int sendErrors;
  private int errorCount;
  private int timeoutCount;
  private int waitedMillis;

  /**
   * Numbers retry threads in their names; each LockRetryThread constructor increments it.
   */
  private int threadCounter;

  /**
   * Most recent retry thread started by acquireLock; shutdown stops it if present.
   */
  LockRetryThread lockRetryThread;

  /**
   * Set once by shutdown and checked by sendMessage, acquireLock and createDocument, so blocked
   * calls and new calls end instead of waiting.
   */
  private boolean shuttingDown;

  /**
   * Besides storing the flag, notifyAll wakes every thread waiting on this monitor; this is how
   * the retry thread releases acquireLock from its wait.
   */
  private final synchronized void setLockHeld(boolean val)
  {
    lockHeld = val;
    notifyAll();
  }

  /**
   * Compares the router version with the given one as JUNOS versions; one that cannot be parsed
   * counts as lower.
   */
  private final boolean isAtLeastVersion(String minimum)
  {
    try
    {
      return new JunosVersion(theDriver.getRouterVersion()).compareToVersion(minimum) >= 0;
    }
    catch (JunosVersion.VersionException e)
    {
      // A version that cannot be parsed selects the basic protocol without sub-channels.
      return false;
    }
  }

  /**
   * returns a new <CODE>Document</CODE>; the calling block of code
   * should use the <CODE>document.createElement()</CODE> methods to
   * create elements that will be returned to the driver. 
   *    @return a new <CODE>Document</CODE> object, or null while shutting down
   */
  final synchronized Document createDocument()
  {
    // Returns null once shutdown has run, so callers must check the result for null.
    return shuttingDown?null:theCodec.newDocument();
  }

  /**
   * Creates the JunoScript channel and retrieves the router configuration.
   */
  private final synchronized void openChannel(Session session)
  {
    // Each handler opens its channel only once; a second call is treated as a programming error.
    if (theChannel != null)
    {
      throw new AssertionError("theChannel != null");
    }
    
    if (theDriver.infoLog.isActive())
    {
      theDriver.infoLog.println("Creating JunoScript channel");
    }

    Configuration config = null;
    try
    {
      // A BEEPException here skips the rest of the try block and leads to the driver shutdown
      // below.
      theChannel = session.startChannel(JUNOSCRIPT_NAMESPACE);
      
      if (this.theDriver.infoLog.isActive())
      {
        this.theDriver.infoLog.println("JunoScript channel created");
      }
      // if the version of the router is < 7.1, we do not
      // have support for multiple sub-channels

      if (isAtLeastVersion(MIN_JUNOS_VERSION))
      {
        // The sub-channel handlers exist only when the router version compares at or above
        // MIN_JUNOS_VERSION numerically. extendedProtocol tells pushCommands and
        // retrieveAccountingRecord whether the handlers can be used.
        thePrimaryHandler = new JunoScriptSubChannelHandler(theCodec, session, 
                                                      this.replyTimeout,
                                                      theDriver.getRouterName());
        theSecondaryHandler = new JunoScriptSubChannelHandler(theCodec, session,
                                                      this.replyTimeout,
                                                      theDriver.getRouterName());
        extendedProtocol = true;
      }

      // Takes the configuration lock and fetches interfaces and groups; retrieveConfiguration does
      // not release the lock on success, so it stays held while the driver applies the result.
      config = retrieveConfiguration();

    }
    catch (BEEPException e)
    {
      if (theDriver.infoLog.isActive())
      {
        theDriver.infoLog.println("Unable to create JunoScript channel due to "
        + e + ": will shut down router driver");
      }
      // shutdownDriver is skipped when this handler is already shutting down, but the rejection
      // notice is sent in either case.
      if (!shuttingDown)
      {
        theDriver.shutdownDriver("failed in creating JunoScript chanell: " +e);
      }
      SspSM.getInstance().sendRouterConnectionRejectedNotify(theDriver.getRouterName());
    }
    catch (RouterException re)
    {
      if (theDriver.infoLog.isActive())
      {
        theDriver.infoLog.println("Unable to create JunoScript channel due to "
        + re + ": will shut down router driver");
      }
      if (!shuttingDown)
      {
        theDriver.shutdownDriver("failed in creating JunoScript chanell: " +re);
      }
      SspSM.getInstance().sendRouterConnectionRejectedNotify(theDriver.getRouterName());
    }
    
    // config is still null after either failure, so the driver only receives a configuration that
    // was fully retrieved and parsed.
    if (config != null)
    {
      theDriver.applyConfiguration(config);
    }
    else
    {
      theDriver.syncLog.println(
         "Unable to provision the router as configuration is not available");
    }
  }

  
  
  /**
   * Retrieves and parses the <CODE>interfaces</CODE> and the two groups of the
   * router configuration and, if supported, the MPLS LSPs. An exclusive lock
   * is acquired on the router configuration first.
   */
  final Configuration retrieveConfiguration()
    throws RouterException
  {
    InputStream inStream = null;
    try
    {
      // With a fresh RouterSettings, a failed first lock request makes acquireLock wait as long as
      // its timeout field allows, without limit when that field is 0.
      acquireLock(new RouterSettings());
    }
    catch (IOException e)
    {
      RouterException re = new RouterException(
         "Unable to retrieve router configuration",
         6);
      re.initCause(e);
      throw re;
    }
    // <rpc><get-configuration><configuration>
    //   <interfaces/><groups>primary</groups><groups>secondary</groups>
    // </configuration></get-configuration></rpc>
    Document rpcElement = newRpcDocument();
    
    Element getconfig = rpcElement.createElement("get-configuration");   
    Element config = rpcElement.createElement(CONFIGURATION);      
    Element ifaces = rpcElement.createElement(INTERFACES);
    Element primaryGroups = rpcElement.createElement(GROUPS);
    primaryGroups.appendChild(rpcElement.createTextNode(primaryGroup));
    Element secondaryGroups = rpcElement.createElement(GROUPS);
    secondaryGroups.appendChild(rpcElement.createTextNode(secondaryGroup));    
    config.appendChild(ifaces);
    config.appendChild(primaryGroups);
    config.appendChild(secondaryGroups);
    getconfig.appendChild(config);
    rpcElement.getFirstChild().appendChild(getconfig);
    Configuration mgmtConfig = null;
    try
    {
      // Blocks until the reply arrives or replyTimeout runs out.
      inStream = sendMessage(theCodec.toXmlString(rpcElement));
      Document rpcReply = null;
      // With debug logging on, the whole reply is read into a string so it can be logged, then
      // parsed again from a byte copy made with the platform default charset; otherwise it is
      // parsed straight from the stream.
      if (theDriver.debugLog.isActive())
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
        StringBuffer buff = new StringBuffer();
        String line = reader.readLine();
        while (line != null)
        {
          buff.append(line).append('\n');
          line = reader.readLine();
        }
        theDriver.debugLog.println("Retrieved router configuration:\n"+buff.toString());

        rpcReply = theCodec.parseDocument(new ByteArrayInputStream(buff.toString().getBytes()));
      }
      else
      {
        rpcReply = theCodec.parseDocument(inStream);
      }
      mgmtConfig = theConfigParser.parseConfiguration(rpcReply);
      // The LSP request runs only after the configuration parsed, and its LSPs are added to the
      // same Configuration object.
      if ( theDriver.isLSPSupported() )
      {
        rpcElement = newRpcDocument();
        Element mplsLspInfo = rpcElement.createElement(GET_MPLS_LSP_INFORMATION);   
        mplsLspInfo.appendChild(rpcElement.createElement(EXTENSIVE));
        rpcElement.getFirstChild().appendChild(mplsLspInfo);

        inStream = sendMessage(theCodec.toXmlString(rpcElement));
        rpcReply = null;
        if (theDriver.debugLog.isActive())
        {
          BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
          StringBuffer buff = new StringBuffer();
          String line = reader.readLine();
          while (line != null)
          {
            buff.append(line).append('\n');
            line = reader.readLine();
          }
          theDriver.debugLog.println("Retrieved router MPLS data:\n"+buff.toString());

          rpcReply = theCodec.parseDocument(new ByteArrayInputStream(buff.toString().getBytes()));
        }
        else
        {
          rpcReply = theCodec.parseDocument(inStream);
        }
        theConfigParser.addMplsLsps(mgmtConfig, rpcReply);
      }
    }
    catch (Exception e)
    {
      // Any failure after the lock was taken first tries to unlock the router, then rethrows as
      // RouterException; a failed unlock is only logged.
      try
      {
        releaseLock();
      }
      catch (java.io.IOException ie)
      {
        theDriver.errorLog.println("Could not unlock the router.");
      }
      RouterException re = new RouterException(
         "Unable to parse response document due to " + e,
         6);
      re.initCause(e);
      throw re;
    }
      
    // A parser result of null counts as an empty reply, and the lock is released the same way
    // before throwing.
    if (mgmtConfig == null)
    {
      try
      {
        releaseLock();
      }
      catch (java.io.IOException ie)
      {
        theDriver.errorLog.println("Could not unlock the router.");
      }
      RouterException re = new RouterException(
         "Unable to retrieve router configuration: empty response",
         7);
      throw re;
    }
    if (theDriver.debugLog.isActive())
    {
      theDriver.debugLog.println(mgmtConfig.toString());
    }  
    return mgmtConfig;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.beepcore.beep.core.ReplyListener#receiveRPY(org.beepcore.beep.core.Message)
   */
  public final void receiveRPY(Message msg)
    throws AbortChannelException
  {
    // Replies are matched to waiting senders by message number in handleReply.
    handleReply(msg);
  }
  
  /**
   * {@inheritDoc}
   *
   * @see org.beepcore.beep.core.ReplyListener#receiveERR(org.beepcore.beep.core.Message)
   */
  public final void receiveERR(Message msg)
    throws AbortChannelException
  {
    // Only RPY replies are expected on this channel; ERR, ANS and NUL each abort the channel.
    theDriver.infoLog.println("Received unexpected ERR");
    throw new AbortChannelException("Cannot handle ERR message");
  }

  /**
   * {@inheritDoc}
   *
   * @see org.beepcore.beep.core.ReplyListener#receiveANS(org.beepcore.beep.core.Message)
   */
  public final void receiveANS(Message msg)
    throws AbortChannelException
  {
    theDriver.infoLog.println("Received unexpected ANS");
    throw new AbortChannelException("Cannot handle ANS message");
  }

  /**
   * {@inheritDoc}
   *
   * @see org.beepcore.beep.core.ReplyListener#receiveNUL(org.beepcore.beep.core.Message)
   */
  public final void receiveNUL(Message msg)
    throws AbortChannelException
  {
    theDriver.infoLog.println("Received unexpected NUL");
    throw new AbortChannelException("Cannot handle NUL message");
  }

  /**
   * Handles a reply to a previous message.
   */
  private final synchronized void handleReply(Message msg)
  {
    // Runs on a BEEP library thread and shares the monitor with sendMessage, which gives it up
    // while waiting.
    Integer msgno =new Integer(msg.getMsgno());
    if (theDriver.debugLog.isActive())
    {
      theDriver.debugLog.println("got response for mesgno="+msgno);
    }
    // A number that is not a key belongs to a sender that already timed out or gave up, because
    // sendMessage removes its key in its finally block.
    if (!pendingReplies.containsKey(msgno))
    {
      // ignore reply altogether
      if (theDriver.infoLog.isActive())
      {
        StringBuffer buff = new StringBuffer();
        BufferedReader reader = new BufferedReader(
           new InputStreamReader(msg.getDataStream().getInputStream()));
        try
        {
          String line = reader.readLine();
          while (line != null)
          {
            buff.append(line).append('\n');
            line = reader.readLine();
          }
        }
        catch (IOException ie)
        {
          buff.setLength(0);
          buff.append("#unable to read#");
        }
        theDriver.infoLog.println("Received reply for timed out message number "
                                  +msgno+" with content "+buff.toString());
      }
      return;
    }
    // Replacing the null placeholder and notifying all waiters lets the matching sender leave its
    // loop; other senders find their own entry still null and wait again.
    pendingReplies.put(msgno, msg);
    notifyAll();
  }
  
  /**
   * Sends a message on the JunoScript channel and waits for its reply.
   */
  final synchronized InputStream sendMessage(String msg) 
    throws RouterException
  { 
    // New requests are refused once shutdown has begun.
    if (shuttingDown)
    {
      throw new RouterException("Script channel is being shutdown",3);
    }

    if (this.theDriver.debugLog.isActive())
    {
      this.theDriver.debugLog.println("Sending MSG: "+ msg );
    }
    MessageStatus status = null;
    StringOutputDataStream dataStream =
      new StringOutputDataStream(msg);
    dataStream.setContentType("application/beep+xml");
    try
    {
      // Passing this handler as the ReplyListener routes the reply to receiveRPY and on to
      // handleReply.
      status = this.theChannel.sendMSG(dataStream, this);
    }
    catch (BEEPException e)
    {
      RouterException re = new RouterException(
          "Unable to send message due to " + e, 6);
      re.initCause(e);
      throw re;
    }
    catch (RuntimeException rte)
    {
      RouterException re = new RouterException(
          "Exception while sending a message: " + rte, 6);
      re.initCause(rte);
      throw re;
    }
    finally
    {
      // Runs even when sending threw; a status value of 2 is counted in sendErrors.
      if (status!=null && status.getMessageStatus() == 2)
      {
        incrementSendErrors();
      }
    }
    // The timeout clock starts only after the send returns.
    long startTime = System.currentTimeMillis();

    // register pending reply here
    Integer msgno = new Integer(status.getMsgno());
    if (this.theDriver.infoLog.isActive())
    {
      this.theDriver.infoLog.println("Wating for reply to MSG no = " + msgno.intValue());
    }

    // The sender keeps the monitor from here until wait releases it, so handleReply for this
    // number cannot run before the placeholder exists.
    pendingReplies.put(msgno, null); // null marks a reply that is still pending
    Message reply = null;
    // Each pass waits only for what is left of replyTimeout, e.g. with 5000 ms and a wake-up after
    // 1200 ms the next wait is 3800 ms.
    long maxWaitMillis = replyTimeout;
    try
    {
      do
      {
        // wait in a loop to handle spurious wake-ups
        wait(maxWaitMillis);
        // The notifyAll in shutdown wakes this wait, and the flag ends it without a reply.
        if (shuttingDown)
        {
          throw new RouterException("Interrupted while waiting for response",
                                    4);
        }

        reply = (Message)pendingReplies.get(msgno);

        // Once the whole replyTimeout has passed with no reply, the timeout is counted and a
        // RouterException is thrown.
        long endTime = System.currentTimeMillis();
        // if reply is null and maxWaitMillis milliseconds has elapsed,
        // it means we timed out
        if ( reply == null && (endTime - startTime) >= this.replyTimeout )
        {
          incrementTimeouts();
          if (reply != null && this.theDriver.debugLog.isActive() )
          {
            this.theDriver.debugLog.println("Timed out because message " +
                                            reply.getMsgno()+"  was never " +
                                            "completly received");
          }
          throw new RouterException("Timed out waiting for response",
                                    4);
        }

        // if reply is null and the driver is shutting down, stop waiting
        if ( reply == null && theDriver.isShuttingDown() )
        {
          throw new RouterException("Interrupted for shutdown",
                                    4);
        }
    
        maxWaitMillis = replyTimeout - (endTime - startTime);
      } while (reply == null);
    }
    catch (InterruptedException ie)
    {
      throw new RouterException("Interrupted while waiting for response",
                                4);
    }
    finally
    {     
      // The key is removed on every exit, so a reply arriving later finds no entry and is dropped
      // by handleReply.
      pendingReplies.remove(msgno);

      // Failed waits are added to the total as well.
      waitedMillis += (System.currentTimeMillis() - startTime);
      if (this.theDriver.debugLog.isActive())
      {
        if (reply != null && reply.getDataStream().isComplete() )
        {
          this.theDriver.debugLog.println("Response MSG no = " 
                                        + reply.getMsgno());
        }
        else if (reply != null )
        {
          this.theDriver.debugLog.println("Received first segment: MSG no = " 
                                        + status.getMsgno());
        }
        else
        {
          this.theDriver.debugLog.println("Did not receive replay: MSG no = " 
                                        + status.getMsgno());
        }
      }
    }

    // reply is non-null here because every other way out of the loop throws.
    return reply.getDataStream().getInputStream();
  }

  /**
   * Parses an XML reply stream and returns it as a <CODE>String</CODE>.
   */
  final synchronized String parseReply(InputStream msgStream)
    throws IOException, BEEPError
  {
    try
    {
      // The reply is parsed and serialized again by the codec, so the text returned is the codec's
      // output, not the raw bytes; a parse error becomes a BEEPError with code 500.
      Document doc = theCodec.parseDocument(msgStream);
      return theCodec.toXmlString(doc);
    }
    catch (SAXException saxe)
    {
      throw new BEEPError(500,
        "Error parsing reply on JunoScript channel: " + saxe);
    }
  }

  /**
   * Shuts down this handler.
   */
  final synchronized void shutdown()
  {
    // Set before notifyAll so that every thread it wakes sees the flag and stops.
    shuttingDown = true;
    
    if (lockRetryThread != null)
    {
      // Tells any retry thread to stop looping so it makes no further lock attempts.
      lockRetryThread.stopRetrying();
    }
    if (theDriver.infoLog.isActive())
    {
      theDriver.infoLog.println("Shutting down JunoScript handler");
    }
    // createDocument checks shuttingDown and returns null instead of using the cleared codec.
    theCodec = null;
    theConfigParser = null;
    // Wakes threads waiting in sendMessage and acquireLock so they notice shuttingDown.
    notifyAll();
  }

  /**
   * Retrieves the attributes of a list of interfaces.
   * @param interfaceNames an <CODE>Iterator</CODE> of interface name Strings
   *  in the form <CODE>name.unit</CODE>
   * @param inherit retrieve inherited properties from the <CODE>groups</CODE>
   *  section
   * @return an <CODE>Iterator</CODE> over the interfaces of the retrieved
   *  configuration
   */
  final synchronized Iterator retrieveInterfaces(Iterator interfaceNames, boolean inherit)
    throws IOException, SAXException, RouterException
  {
    if (theDriver.infoLog.isActive())
    {
      theDriver.infoLog.println("Retrieving interface information, inheritance = " + inherit);
    }
    /*<rpc>
        <get-configuration inherit="inherit">
                <configuration>
                        <interfaces>
                                <interface>
                                        <name>ge-2/0/0</name>
                                        <unit><name>0</name>
                                        </unit>
                                </interface>
                                <interface>
                                        <name>ge-2/0/1</name>
                                        <unit><name>0</name>
                                        </unit>
                                </interface>
                         </interfaces>
                </configuration>
       </get-configuration>
    </rpc>*/
    Document rpcElement = newRpcDocument();
    
    Element getConfigElement = rpcElement.createElement("get-configuration");
    if (inherit)
    {
      // Set only when inherit is true, asking the router to include values that come from the
      // groups section.
      getConfigElement.setAttribute(INHERIT, INHERIT);
    }
    Element configElement = rpcElement.createElement(CONFIGURATION);       
    
    Element interfacesElement = rpcElement.createElement(INTERFACES);
            
    while (interfaceNames.hasNext())
    {
      String identifier = (String)interfaceNames.next();
      // parse the identifier into name and unit
      String name = identifier;
      String unit = "";
      // Splits at the first dot only when it is not the first character: "ge-2/0/0.0" gives name
      // "ge-2/0/0" and unit "0", "a.b.c" gives unit "b.c", and a name without a dot is sent with
      // an empty unit name.
      int dotIndex = identifier.indexOf('.');
      if (dotIndex > 0)
      {
        name = identifier.substring(0, dotIndex);
        unit = identifier.substring(dotIndex+1);
      }
      if (theDriver.debugLog.isActive())
      {
        theDriver.debugLog.println("Interface: " + identifier);
      }
     
      Element ifaceElement = rpcElement.createElement(INTERFACE);    
      Element nameElement = rpcElement.createElement(NAME);
      nameElement.appendChild(rpcElement.createTextNode(name));
      ifaceElement.appendChild(nameElement);
     
      Element unitElement = rpcElement.createElement(UNIT);    
      Element unitnameElement = rpcElement.createElement(NAME);
      unitnameElement.appendChild(rpcElement.createTextNode(unit));
      unitElement.appendChild(unitnameElement);
      ifaceElement.appendChild(unitElement);
      interfacesElement.appendChild(ifaceElement);
    }
    configElement.appendChild(interfacesElement);
    getConfigElement.appendChild(configElement);
    rpcElement.getFirstChild().appendChild(getConfigElement);
    String msg = theCodec.toXmlString(rpcElement);
    InputStream inStream = sendMessage(msg);
    Configuration config = theConfigParser.parseConfiguration(theCodec.parseDocument(inStream));
    // An empty interface list is reported with code 7, the same code retrieveConfiguration uses
    // for an empty reply.
    if (config == null || !config.getInterfaces().hasNext())
    {
      throw new RouterException("Could not retrieve interface information: none present", 7);
    }
    else
    {
      return config.getInterfaces();
    }  
  }  


  /**
   * Wraps a deep copy of the caller's request element, made by importNode, in an rpc document and
   * sends it on the primary sub-channel or on the main channel, then parses the reply using the
   * given property name. This method takes no monitor itself; only the main-channel path is
   * synchronized, inside sendMessage.
   */
  final AccountingRecord retrieveAccountingRecord(Element requestElement, String accountingServicePropName)
    throws RouterException
  {
    /*
    <rpc>
      <get-firewall-filter-information>
        <filtername>ssp-test2-tunnel-filter-65536</filtername>
        <interface-specific/>
      </get-firewall-filter-information>
    </rpc>

    */
    Document rpcElement = newRpcDocument();
    Node importedNode = rpcElement.importNode(requestElement, true);
    rpcElement.getFirstChild().appendChild(importedNode);
    InputStream inStream = null;
    try
    {
      RpcReply reply = null;
      if ( extendedProtocol )
      {
        // Sub-channel requests do not pass through sendMessage or pendingReplies.
        InputStream replyStream = thePrimaryHandler.sendRequest(theCodec.toXmlString(rpcElement), -1);
        reply = theCodec.parseTagRecord(replyStream, accountingServicePropName);
      }
      else
      {        
        inStream = sendMessage(theCodec.toXmlString(rpcElement));
        reply = theCodec.parseTagRecord(inStream, accountingServicePropName);
      }
      // A null reply is logged with "reason unknown" by logRpcError before the exception is
      // thrown.
      if (reply == null || reply.isError())
      {
        logRpcError(theDriver.syncLog,
                    "Router returned error to the accounting request: ", 
                    reply);
        throw new RouterException("Router returned error",
                                  1);
      } 

      return reply.getAccountingRecord();
    }
    catch (IOException ie)
    {
      RouterException re = new RouterException(
         "Exception while retrieving accounting data: " + ie, 
         6);
      re.initCause(ie);
      throw re;      
    }
    catch (SAXException saxe)
    {
      RouterException re = new RouterException(
         "Could not parse reply from the router: " + saxe, 
         6);
      re.initCause(saxe);
      throw re;      
    }     
  }
  
  /**
   * Splits commandString after each closing rpc tag into separate requests and sends them in order
   * on the secondary sub-channel, keeping each parsed reply at the matching index of the result
   * array.
   */
  final Document[] pushCommands(String commandString, int timeout)
    throws RouterException
  {
    if (!extendedProtocol)
    {
      throw new RouterException("The command channel is not ready for pushing command: " + 
                                commandString, 3);
    }
    
    try
    {
      // Example: "<rpc>A</rpc><rpc>B</rpc>x" yields "<rpc>A</rpc>" and "<rpc>B</rpc>"; 6 is the
      // length of "</rpc>", and text after the last closing tag is dropped.
      int endIndex = commandString.indexOf("</rpc>");
      String initial = commandString;
      LinkedList commands = new LinkedList();
      while (endIndex != -1)
      {
        commands.addLast(initial.substring(0, endIndex+6));
        initial = initial.substring(endIndex+6);
        endIndex =  initial.indexOf("</rpc>");
      }
      
      int numCommands = commands.size();
      
      // A string with no closing rpc tag is rejected before anything is sent.
      if (numCommands == 0)
      {
        throw new RouterException("Invalid command " + commandString);
      }

      Document[] docs = new Document[numCommands];
      
      int count = 0;

      while (count < numCommands)
      {
        // Each command waits for its reply before the next one is sent.
        InputStream replyInStream = theSecondaryHandler.sendRequest((String)commands.get(count), timeout);
        Document reply = theCodec.parseDocument(replyInStream);
        docs[count] = reply;
        Element docElement = (Element)reply.getFirstChild();
        if (docElement != null)
        {
          // A reply holding any error element in the XNM namespace rolls back to revision 0 on the
          // main channel and stops the batch; slots for commands not sent stay null.
          if (docElement.getElementsByTagNameNS(JunoScriptHandler.XNM_NAMESPACE, "error").getLength() > 0)
          {
            // an error occured when executing this command and the rest should be ignored
            rollbackConfiguration(0);
            break;
          }
        }
        count++;
      }
      return docs;
    }
    catch (java.io.IOException ie)
    {
      RouterException re = new RouterException(
         "Exception while pushing command: " + commandString, 
         6);
      re.initCause(ie);
      throw re;      
    }
    catch (SAXException saxe)
    {
      RouterException re = new RouterException(
         "Exception while pushing command: " + commandString, 
         6);
      re.initCause(saxe);
      // A parse failure also triggers a rollback before the exception is rethrown.
      rollbackConfiguration(0);
      throw re;            
    }
  }
  
  /**
   * Merges a configuration holding a groups element marked for deletion, e.g.
   * <configuration><groups delete="delete">name</groups></configuration>. Returns false when the
   * lock cannot be taken or the router answers with an error, but a RouterException from sending
   * still propagates.
   */
  final synchronized boolean deleteGroup(String groupId)
    throws RouterException
  {
    Document document = theCodec.newDocument();
    Element config = document.createElement(CONFIGURATION);
    Element groupsElement = document.createElement(GROUPS);
    groupsElement.setAttribute(DELETE, DELETE);
    groupsElement.appendChild(document.createTextNode(groupId));
    config.appendChild(groupsElement);
    RpcReply reply = sendLoadConfiguration(config, new RouterSettings(), "merge");
    if ( reply == null || reply.isError())
    {
      theDriver.syncLog.println("Could not delete group " + groupId + " from the router.");
      return false;
    }
    else
    {
      return true;
    }
  }
  
  /** 
   * Commits configuration changes, handles error acknowledgements from
   * the router and releases the configuration lock.
   */
  final synchronized void commit()
    throws IOException, SAXException, RouterException
  {
    // When the router rejects the commit the lock is kept and the caller gets a RouterException;
    // on success the lock is released.
    RpcReply reply =  
        theCodec.parseReply(sendMessage(COMMIT_CONFIGURATION_RPC));
    if ( reply == null || reply.isError())
    {
      logRpcError(theDriver.errorLog,"Router rejected the commit request: ", reply);
      throw new RouterException("Router rejected the commit request",
                                1);
    }
    else
    {
      try
      {
        releaseLock();
      }
      catch (java.lang.Exception jle)
      {
        // If the unlock throws, the error is logged and swallowed and lockHeld is not cleared.
        theDriver.errorLog.println("could not release the exclusive lock for the router configuration.");
        return;
      }
    }
  }
  
  /** 
   * Checks the configuration changes with a commit check and handles error
   * acknowledgements from the router.
   */
  final synchronized void commitCheck()
    throws IOException, SAXException, RouterException
  {
    RpcReply reply =  theCodec.parseReply(sendMessage(COMMIT_CHECK_RPC));
    if ( reply == null || reply.isError())
    {
      logRpcError(theDriver.syncLog, "Router returned error to the commit check: ", reply);
      throw new RouterException("Router returned error",
                                1);
    }
    else
    {
      return;
    }
  }
  
  /**
   * Returns whether or not this driver holds a lock on the router configuration 
   */
  final boolean isLocked()
  {
    // Reports the flag set by acquireLock, the retry thread and releaseLock.
    return lockHeld;
  }
  
  /**
   * Acquires an exclusive lock on the router configuration.
   */
  private final synchronized boolean acquireLock(RouterSettings settings)
    throws IOException, RouterException
  {
    try
    {
      // A successful first request sets the flag directly; otherwise a retry thread keeps sending
      // lock requests about once a second while this thread waits.
      RpcReply reply = theCodec.parseReply(sendMessage(LOCK_CONFIGURATION_RPC));
      if ( reply == null || reply.isError() )
      {
        theDriver.syncLog.println("Could not obtain an exclusive lock. Will wait " 
              + (settings!=null?("for " + settings.timeout + " seconds"):"until lock is obtained"));
        // try to obtain the lock in a different thread
        lockRetryThread = new LockRetryThread((settings!=null)?settings.priority:(short) 5);
        // The retry thread runs at settings.priority, or at 5 when settings is null.
        lockRetryThread.start();  
        long startTime = System.currentTimeMillis();
        // wait releases the monitor, which lets the retry thread's sendMessage run; when it
        // succeeds, setLockHeld(true) calls notifyAll and ends this loop.
        while ( !lockHeld )
        {
          if (shuttingDown)
          {
            // Shutdown ends the wait with an exception instead of a result.
            throw new RouterException("Script channel is being shutdown",3);
          }
          try 
          {
            // timeout is in seconds: a timeout of 30 waits in slices of up to 30000 ms, while 0 or
            // a null settings waits with no limit.
            if ( settings!= null && settings.timeout != 0 )
            {
              wait(settings.timeout*1000);
            }
            else
            {
              wait();
            }
          }
          catch (InterruptedException ie)
          {
            // An interrupt returns the current flag at once.
            return lockHeld;
          }
          // Gives up once the total time since the first failure reaches the timeout; lockHeld is
          // then false and is returned.
          if (settings!=null && settings.timeout > 0) 
          {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime >= settings.timeout*1000) 
            {
              break;
            }  
          }
        }
        // Stops the retry thread if it is still running, as after a timeout.
        if (lockRetryThread.isAlive()) lockRetryThread.stopRetrying();
      }
      else
      {
        setLockHeld(true);
      }
    }
    catch (SAXException saxe)
    {
      RouterException re = new RouterException(
        "Could not parse the response form the router", 
        6);
      re.initCause(saxe);
      throw re;            
    }
    return lockHeld;
  }
  
  /**
   * Releases the lock on the configuration changes
   */
  final synchronized void releaseLock()
    throws IOException, RouterException
  {
    try
    {
      // The content of the unlock reply is not checked; lockHeld is cleared whenever the reply
      // parses, and kept when parsing fails.
      theCodec.parseReply(sendMessage(UNLOCK_CONFIGURATION_RPC));
      
      setLockHeld(false);
    }
    catch (SAXException saxe)
    {
      theDriver.errorLog.println("Could not parse reply from the router: " + saxe);
    }
  }
  
  /**
   * Rolls back to revision 0 and then unlocks; an error reply to the rollback throws before the
   * unlock is tried.
   */
  final synchronized void discardChanges()
    throws RouterException
  {
    rollbackConfiguration(0);
    
    try
    {
      releaseLock();
    }
    catch (IOException ie)
    {
      theDriver.errorLog.println("Failed to unlock the router configuration.");
      RouterException re = new RouterException(
        "Failed to unlock the router configuration",
        6);
      re.initCause(ie);
      throw re;            
    }
  }
  
  /**
   * Sends load-configuration with the rollback attribute set to the revision, e.g. revision 0
   * gives <load-configuration rollback="0"/>. An error reply throws, while send or parse failures
   * are only logged.
   */
  private final synchronized void rollbackConfiguration(int revision)
    throws RouterException
  {
    Document rpcElement = newRpcDocument();
    
    Element rollbackElement = rpcElement.createElement(LOAD_CONFIGURATION);        
    rollbackElement.setAttribute(ROLLBACK, String.valueOf(revision));
    rpcElement.getFirstChild().appendChild(rollbackElement);
    try
    {
      RpcReply reply = theCodec.parseReply(sendMessage(theCodec.toXmlString(rpcElement)));
      if (reply == null || reply.isError())
      {
        theDriver.errorLog.println("Failed to rollback the router configuration.");
        throw new RouterException(
                  "Router returned error",
                  1); 
      }
    }
    catch (IOException ie)
    {
      theDriver.errorLog.println("Exception while sending a message: " + ie);
    }
    catch (SAXException saxe)
    {
      theDriver.errorLog.println("Could not parse reply from the router: " + saxe);    
    }
  }
  
  /**
   * Wraps a deep copy of node in load-configuration with the given action, e.g. "merge" from
   * deleteGroup, and requests the lock only when it is not already held. Returns null when the
   * lock cannot be taken, and also after an IO or parse failure, which is only logged.
   */
  private final synchronized RpcReply sendLoadConfiguration(Element node, RouterSettings settings, String action)
    throws RouterException
  {
    Document rpcElement = newRpcDocument();
    Node importedNode = rpcElement.importNode(node, true);
    Element loadconfigElement = rpcElement.createElement(LOAD_CONFIGURATION);      
    loadconfigElement.setAttribute("action", action);
    loadconfigElement.appendChild(importedNode);
    rpcElement.getFirstChild().appendChild(loadconfigElement);
    RpcReply reply = null;
    try
    {
      if ( lockHeld || acquireLock(settings) )
      {
        reply = theCodec.parseSimpleReply(sendMessage(theCodec.toXmlString(rpcElement)));
      }
      else 
      {
        // we could not acquire an exclusive lock on the configuration in the router
        return null;
      }
    }
    catch (IOException ie)
    {
      theDriver.errorLog.println("Exception while sending a message: " + ie);
    }
    catch (SAXException saxe)
    {
      theDriver.errorLog.println("Could not parse reply from the router: " + saxe);      
    }
    return reply;
  }

  /**
   * Every request built in this class starts from this document, and callers append to its first
   * child, the rpc element.
   */
  final Document newRpcDocument()
  {
    Document doc = theCodec.newDocument();
    doc.appendChild(doc.createElement(RPC));
    return doc;
  }
 
  final synchronized void provisionObject(Element node, RouterSettings settings, String action)
    throws RouterException
  {
    // Only an error reply increments errorCount; a null reply, meaning no lock or a send or parse
    // failure, is logged and thrown without being counted.
    RpcReply reply = sendLoadConfiguration(node, settings, action);
    if ( reply == null || reply.isError())
    {
      if ( reply != null && reply.isError() )
      {
        incrementErrorCount();
      }
      logRpcError(theDriver.syncLog,"Could not provision an object in the router: ", reply);
      throw new RouterException("Could not provision an object in the router",
                                1);
    }
  }

  /**
   * The caller supplies the whole request document, which is sent as it is; IO and parse failures
   * and error replies are only logged, while a RouterException from sendMessage propagates.
   */
  public final void clearStatefulFlows(Document sessionRequestElement)
    throws RouterException
  {
    try
    {
      RpcReply reply = theCodec.parseClearFlowsReply(sendMessage(theCodec.toXmlString(sessionRequestElement)));
      if ( reply == null || reply.isError())
      {
        logRpcError(theDriver.errorLog, 
      "Error occured when attempting to clear flows" +
      "Flows from before the stateful firewall change that are now disallowed may still exist " +
      "and flows from before the stateful firewall change that are now allowed may continue to be blocked",
                    reply);
      }
      else
      {
        theDriver.infoLog.println(reply.getMessage());
      }
    }
    catch (IOException ie)
    {
      theDriver.errorLog.println("Exception while sending a message: " + ie);
    }
    catch (SAXException saxe)
    {
      theDriver.errorLog.println("Could not parse reply from the router: " + saxe);      
    }
  }
  
  /**
   * Constructs a hierarchy of Elements in a Document with the passed-in 
   * <code>path</code>. The constructed hierarchical path will return
   * the top-level node of the path. e.g., if passed-in path is <code>l1 | l2
   * | l3 | l4</code> will return DOM nodes that will result in the following:
   * <pre>
   *  &lt;l1&gt;
   *      &lt;l2&gt;
   *          &lt;l3&gt;
   *              &lt;l4/&gt;
   *          &lt;/l3&gt;
   *      &lt;/l2&gt;
   *  &lt;/l1&gt;
   * </pre>
   * @param document a <code>org.w3c.dom.Document</code> document.
   * @param path a String representing a path to construct.
   *
   * @return an Element representing the hierarchical path for the passed-in <code>path</code>
   */
  public static final Element buildElementPath
  (Document document, String path)
  {
    
    Element topElement = null;

    Element currElement = null;
    // The multi-level branch runs only when a separator follows the first character; a path
    // without a separator, or one starting with it, goes whole to createElementFor.
    if ( path != null && path.indexOf(PIPE_SEPARATOR) > 0 )
    {

      StringTokenizer tokenizer = new StringTokenizer(path, PIPE_SEPARATOR);
      while ( tokenizer.hasMoreTokens() )
      {
        Element lastElement = currElement;
        currElement = JunoScriptHandler.createElementFor(document, 
                                      tokenizer.nextToken());
        
        // Each new element goes under the top while the top is still empty, beside the previous
        // element when that one is a name element, and otherwise inside the previous element.
        // Example: "a|name|b" puts name in a, then b also in a; "interfaces|interface#ge-0|unit#0"
        // puts interface in interfaces and unit inside interface.
        if ( topElement == null )
        {
          topElement = currElement;

        }
        else if ( !topElement.hasChildNodes() )
        {

          topElement.appendChild(currElement);

        }
        else if ( lastElement.getNodeName().equals(NAME) )
        {
          lastElement.getParentNode().appendChild(currElement);
        }
        else 
        {
          lastElement.appendChild(currElement);
        }
      }
    
    }
    else if ( path != null && path.length() > 0 )
    {
      topElement = createElementFor(document, path);
    }
    
    // Null for a null or empty path.
    return topElement;
   
  }

  /**
   * Create an element for the passed in <code>elName</code> string
   * representing the element name.  If the passed in <code>elName</code> 
   * string contains a <code>#</code> character, it will create an element
   * for the characters upto the hash character followed by creating an element
   * tag <code>name</code> with the contents in the passed in string
   * after the 
   * <code>HASH_SEPARATOR</code> char.
   * @param document an XML <code>Document</code>
   * @param elName a String representing an element name.
   *
   * @return an instance of the passed in <code>elName</code>
   */

  public static final Element createElementFor(Document document, 
                                               String elName)
  {
 
    Element newEl = null;
    // Example: "interface#ge-0/0/0" gives <interface><name>ge-0/0/0</name></interface>; only the
    // first hash splits, so the value keeps any later hashes, and a leading hash leaves the whole
    // string as the tag name.
    if ( elName.indexOf(HASH_SEPARATOR) > 0 )
    {
      String tagName = elName.substring(0, elName.indexOf(HASH_SEPARATOR));
      String val = elName.substring(elName.indexOf(HASH_SEPARATOR) + 
                                       HASH_SEPARATOR.length());

        
      newEl = document.createElement(tagName);
      Element nameElement = document.createElement(NAME);
      nameElement.appendChild(document.createTextNode(val));
      newEl.appendChild(nameElement);
    }
    else 
    {
        
      newEl = document.createElement(elName);
    
    }
    
    return newEl;
    
  }
  
  private final void logRpcError(LogWriter writer, String message, RpcReply reply)
  {
    // Appends each non-empty field of the reply with its label, or "reason unknown" when reply is
    // null.
    writer.println(message + (reply!=null?(
      ((reply.getSource().length()>0)?(" source-daemon = " + reply.getSource()):"") +
      ((reply.getMessage().length()>0)?(" message = " + reply.getMessage()):"")+
      ((reply.getPath().length()>0)?(" edit-path = " + reply.getPath()):"")+
      ((reply.getStatement().length()>0)?(" statement = " + reply.getStatement()):"")+
      ((reply.getToken().length()>0)?(" token = " + reply.getToken()):"")
    ):"reason unknown"));
  }
  
  private final synchronized void incrementSendErrors()
  {
    ++sendErrors;
  }

  private final synchronized void incrementErrorCount()
  {
    ++errorCount;
  }  

  private final synchronized void incrementTimeouts()
  {
    ++timeoutCount;
  }  

  /**
   * The counters grow for the life of the handler; only initFields sets them to zero.
   */
  public final int getSendErrors()
  {
    return sendErrors;
  }
  
  public final int getErrorCount()
  {
    return errorCount;
  }  
  
  public final int getTimeoutCount()
  {
    return timeoutCount;
  }  
  
  public final int getWaitedMillis()
  {
    return waitedMillis;
  }
  
  public final boolean isExtendedProtocol()
  {
    return extendedProtocol;
  }
  
  /**
   * Puts every mutable field into its starting state; the constructor calls it first, before the
   * creator thread starts.
   */
  private final void initFields()
  {
    pendingReplies = new HashMap(11);

    extendedProtocol = false;

    lockHeld = false;
    sendErrors = 0;
    errorCount = 0;
    timeoutCount = 0;
    waitedMillis = 0;
    
    threadCounter = 0;
    
    lockRetryThread = null;

    shuttingDown = false;
  }

  /**
   * Constructor. Creates the JunoScript channel in a separate thread.
   */
  JunoScriptHandler(final JunosRouterDriver driver, final Session session,
                    int aReplyTimeout, 
                    final String primaryGroup,
                    final String secondaryGroup)
    throws BEEPException
  {
    initFields();

    replyTimeout = aReplyTimeout;
    theDriver = driver;
    
    theCodec = new RpcReplyParser();
    
    theConfigParser = new JunosConfigParser(theDriver);

    this.primaryGroup = primaryGroup;
    this.secondaryGroup = secondaryGroup;

    // The constructor returns before the channel is open or the configuration retrieved;
    // openChannel holds the driver's monitor while it runs, so code synchronized on the driver
    // waits until it finishes.
    Thread creatorThread =
      new Thread("JunoScriptChannelCreator")
      {
        public final void run()
        {
          synchronized (theDriver)
          {
            openChannel(session);
          }
        }
      };
    creatorThread.start();
  }
  


  /**
   * Asks for the configuration lock about once a second on behalf of acquireLock, which waits on
   * the handler's monitor meanwhile. A successful reply sets lockHeld through setLockHeld and
   * wakes acquireLock; any exception, including a timeout or a shutdown error from sendMessage, is
   * ignored and the next attempt follows.
   */
  class LockRetryThread
    extends Thread
  {
    private boolean stopped;
    private final long retryDelayMs = 1000;
    private boolean lockAcquired;

    public void run()
    {
      while (!stopped)
      {
        try
        {
          // Sleeps before each attempt, so the first retry comes about a second after
          // acquireLock's failed request.
          sleep(retryDelayMs);
        }
        catch (InterruptedException ie)
        {
          // An interrupt from stopRetrying during the sleep ends the thread at once.
          return;
        }
        try
        {         
          RpcReply reply =
            theCodec.parseReply(sendMessage(LOCK_CONFIGURATION_RPC));        
          
          if ( reply != null && !reply.isError() )
          {
            setLockHeld(true);
            return;
          }
        }
        catch (Exception e)
        {
          continue;
        }
      }
    }
    
    public void stopRetrying()
    {
      stopped = true;
      // interrupt() cuts a sleep short; if the thread is waiting inside sendMessage, the interrupt
      // becomes a RouterException there, and the loop then finds stopped set and exits.
      interrupt();
    }
    
    private final void resetState()
    {
      stopped = false;
      lockAcquired = false;
    }

    LockRetryThread(short priority)
    {
      super();
      resetState();
      // Names run RpcHandler-1, RpcHandler-2 and so on, counted per handler.
      this.setName("RpcHandler-" + (++threadCounter));
      // A daemon thread, so a retry thread still running does not keep the JVM alive.
      this.setDaemon(true);
      this.setPriority(priority);
    }
  }  
}
