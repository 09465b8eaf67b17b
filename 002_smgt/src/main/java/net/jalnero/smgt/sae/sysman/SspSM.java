/*
 * SspSM registers management-instrumentation servants with the System Management agent, keeps the
 * registered servants in per-kind lists or single fields, sends event notifications through the
 * agent, and runs the ORB on its own thread. The constructor builds the lists and a single
 * QueuedExecutor and publishes the instance; init then creates and registers the SSP and
 * DataManager MI objects, and activate takes the ORB from the environment and initializes the
 * agent. Registration runs synchronously on the caller's thread, while notifications and single
 * unregistrations are queued on the executor, so they run one at a time in submission order and
 * report failures only to the logs. Every path first checks SystemManagementUtil.smInstalled() and
 * only logs a warning when the agent is absent. shutdown unregisters everything and lets
 * already-queued tasks finish.
 */
package net.jalnero.smgt.sae.sysman;

import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapAction;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapID;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapSeverity;
import net.jalnero.smgt.sysman.infr.SystemManagementException;
import net.jalnero.smgt.sysman.infr.SystemManagementUtil;
import net.jalnero.smgt.sysman.mi.AccRadiusPeerMIPOA;
import net.jalnero.smgt.sysman.mi.AuthRadiusPeerMIPOA;
import net.jalnero.smgt.sysman.mi.DataManagerMIOperations;
import net.jalnero.smgt.sysman.mi.DataManagerMIPOA;
import net.jalnero.smgt.sysman.mi.LicenseClientMIPOA;
import net.jalnero.smgt.sysman.mi.MINotificationImpl;
import net.jalnero.smgt.sysman.mi.PolicyDecisionPointMIPOA;
import net.jalnero.smgt.sysman.mi.PolicyEngineMIPOA;
import net.jalnero.smgt.sysman.mi.RouterCommonMIPOA;
import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;
import net.jalnero.smgt.sysman.mi.ServiceManagerMIPOA;
import net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIPOA;
import net.jalnero.smgt.sysman.mi.SspMIOperations;
import net.jalnero.smgt.sysman.mi.SspMIPOA;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.Servant;

/**
 * {@link SspSM} is the component that provides System Management capabilities
 * for SSP: it registers management instrumentation objects with the System
 * Management agent and sends event notifications to it.
 */
public class SspSM
   extends
      Thread
   implements
      Component
{

   // /////////////////////////////////////////////////
   // -- Instance Fields //
   // /////////////////////////////////////////////////

   private static LogWriter       errorLog              = LogWriter.getLogWriter("SspSM", (byte) 50);

   /**
    * The three writers share the name "SspSM" and differ only in the level byte; missing System
    * Management and the agent error codes handled as expected go to this one.
    */
   private static LogWriter       warnLog               = LogWriter.getLogWriter("SspSM", (byte) 20);

   private static LogWriter       debugLog              = LogWriter.getLogWriter("SspSM", (byte) 10);

   /**
    * Assigned in the constructor, so it holds the most recently constructed SspSM and is null
    * until one exists.
    */
   private static SspSM           instance;

   public static final int        ROUTERTYPE_JUNOS      = 1;

   public static final int        ROUTERTYPE_JUNOSE     = 2;

   public static final int        ROUTERTYPE_CABLE      = 3;

   public static final int        ROUTERTYPE_PROXY      = 4;

   public static final int        ROUTERTYPE_AAA        = 5;

   public static final int        ROUTERTYPE_ISE        = 6;

   /**
    * ORB taken from the activation environment; run by this thread.
    */
   private ORB                    orb;

   /**
    * SSP global MI object registered with System Management.
    */
   private SspMIPOA               sspPoa;

   /**
    * DataManager MI object registered with System Management.
    */
   private DataManagerMIPOA       dataManagerPoa;

   /**
    * Created as a Vector in initCollections; getRouterDriverMiOps casts it back to Vector to clone
    * it, so it must stay a Vector.
    */
   private List               routerDriverMipoas;

   /**
    * Unlike the other lists, this one is handed out directly by getRouterCommonMipoas.
    */
   private List               routerCommonMipoas;

   private List               accPeerMipoas;

   private List               authPeerMipoas;

   private List               serviceMipoas;

   /**
    * Directory for IOR files, passed on to System Management.
    */
   private String                 iorDirectory;

   /**
    * PolicyEngine SharedObjectRepository MI POA.
    */
   private SharedObjectRepositoryMIPOA sorPoa;

   /**
    * PolicyEngine MI POA.
    */
   private PolicyEngineMIPOA      policyEnginePoa;

   /**
    * PolicyEngine PolicyDecisionPoint MI POA.
    */
   private PolicyDecisionPointMIPOA pdpPoa;

   
   /**
    * Single slot; registerLicenseClient overwrites it on each call.
    */
   private LicenseClientMIPOA licenseClient; 
   /**
    * Serially executes notifications and unregistrations.
    */
   private QueuedExecutor         executor;

   /**
    * Returns null until init has created the SSP MI object.
    */
   public SspMIPOA getPOA() {
	      return sspPoa;
   }

   /**
    * Gives other code access to the one SspSM built by the component framework without passing a
    * reference around.
    */
   public static SspSM getInstance() {
      return instance;
   }

   /** Provides a thread context for running the ORB. */
   public void run() {
      // runs the ORB until it shuts down, then destroys it
      orb.run();
      // orb.run() blocks this thread until the ORB is shut down, so destroy only runs afterwards.
      // The thread must not be started before activate has stored an ORB, since orb is otherwise
      // null.
      orb.destroy();
   }

   /**
    * Sends an event notification to the System Management agent for conversion
    * into an SNMP trap.
    */
   public void sendRouterConnectionClosedNotify(String clientIpPort,
                                                boolean useFailover,
                                                String failOverIpPort,
                                                int failOverPort)
   {
      if (SystemManagementUtil.smInstalled()) {
         sendNotify(EnumJuniSdxTrapID.ROUTER_CONN_CLOSED_TRAP,
                    EnumJuniSdxTrapSeverity.INFORMATION,
                    EnumJuniSdxTrapAction.RAISE,
                    new StringBuffer().append(clientIpPort)
                       .append(':')
                       .append(useFailover)
                       .append(':')
                       .append(failOverIpPort)
                       .append(':')
                       .append(failOverPort)
                       .toString());
      } else {
         // Without the agent, the same four values are written to the warning log, one labelled
         // field per line.
         String msg = new StringBuffer().append("System Management not Installed: routerConnClosed").append('\n')
               .append("clientId:").append(clientIpPort).append('\n').append("useFailover:").append(useFailover)
               .append('\n').append("failOverIpPort:").append(failOverIpPort).append(':').append(failOverPort)
               .toString();
         warnLog.println(msg);
      }
   } // sendRouterConnectionClosedNotify

   /** Sends an event notification to the System Management agent. */
   public void sendRouterConnectionRejectedNotify(String clientIpPort) {
      // The client address is passed unchanged as the notification parameters.
      if (SystemManagementUtil.smInstalled()) {
         sendNotify(EnumJuniSdxTrapID.ROUTER_CONN_REJECTED_TRAP,
                    EnumJuniSdxTrapSeverity.INFORMATION,
                    EnumJuniSdxTrapAction.RAISE,
                    clientIpPort);
      } else {
         String msg = new StringBuffer().append("System Management not Installed: routerConnRejected").append('\n')
               .append("clientId:").append(clientIpPort).toString();
         warnLog.println(msg);
      }
   } // sendRouterConnectionRejectedNotify

   /** Sends an event notification to the System Management agent. */
   public void sendRouterConnectionUpNotify(String routerClass) {
      // The router class string is the whole parameter text; the fallback log labels it "vr".
      if (SystemManagementUtil.smInstalled()) {
         sendNotify(EnumJuniSdxTrapID.ROUTER_CONN_UP_TRAP,
                    EnumJuniSdxTrapSeverity.INFORMATION,
                    EnumJuniSdxTrapAction.RAISE,
                    routerClass);
      } else {
         String msg = new StringBuffer().append("System Management not Installed: RouterConnUp").append('\n')
               .append("vr:").append(routerClass).toString();
         warnLog.println(msg);
      }
   }// sendRouterConnectionUpNotify

   /** Sends an event notification to the System Management agent. */
   public void sendRouterConnectionDownNotify(String clientIpPort) {
      // Same shape as the rejected case, with a different trap ID.
      if (SystemManagementUtil.smInstalled()) {
         sendNotify(EnumJuniSdxTrapID.ROUTER_CONN_DOWN_TRAP,
                    EnumJuniSdxTrapSeverity.INFORMATION,
                    EnumJuniSdxTrapAction.RAISE,
                    clientIpPort);
      } else {
         String msg = new StringBuffer().append("System Management not Installed: routerConnDown").append('\n')
               .append("clientId:").append(clientIpPort).toString();
         warnLog.println(msg);
      }
   } // sendRouterConnectionDownNotify

   /**
    * Sends an event notification to the System Management agent. The
    * notification will be wrapped in a {@link Runnable} and handed to a
    * background {@link QueuedExecutor} for processing in a serial manner. Any
    * errors encountered must be dealt with here and distributed to logs.
    */
   public void sendNotify(final int id, final int severity, final int action, final String parameters) {
      // execute only hands the task to the queue; the Runnable runs later on the executor's
      // thread, so a caller never sees a notification failure and must not expect the trap to have
      // been sent when this returns.
      try {
         executor.execute(new Runnable() {
            public final void run() {
               // A default instance is created first so the catch blocks below always have a
               // non-null object to print, even when the full constructor throws.
               MINotificationImpl miNotify = new MINotificationImpl();
               try {
                  miNotify = new MINotificationImpl(id,
                                                    severity,
                                                    action,
                                                    "no text",
                                                    parameters);
                  // The SSP global MI object is passed as the source of every notification, so
                  // sendNotify depends on init having set sspPoa.
                  SystemManagementUtil.notify(sspPoa, miNotify);
               } catch (SystemManagementException smEx) {
                  // Agent error code 3 is logged as a warning and any other code as an error; the
                  // notification is dropped either way.
                  if (smEx.errorCode != 3) {
                     errorLog.println(new StringBuffer().append("Failed to notify SystemManagement of new SSP instance: ")
                                         .append(smEx)
                                         .append(':')
                                         .append(miNotify)
                                         .toString());
                  } else {
                     warnLog.println(new StringBuffer().append("Failed to notify SystemManagement of new SSP instance: ")
                                        .append(smEx)
                                        .append(':')
                                        .append(miNotify)
                                        .toString());

                  }
               } catch (Throwable t) {
                  // Catching Throwable keeps any other failure inside the task, where it is only
                  // logged.
                  errorLog.println(new StringBuffer().append("Failed to notify SystemManagement of new SSP instance: ")
                                      .append(t)
                                      .append(':')
                                      .append(miNotify)
                                      .toString());
               }
            }// run
         });
      } catch (InterruptedException e) {
         // If the caller is interrupted while handing over the task, the notification is never
         // queued; all four inputs are logged so the event is not lost silently.
         errorLog.println(new StringBuffer().append("Interrupted while sending SNMP notification: ")
                             .append("\nid=")
                             .append(id)
                             .append("\nseverity=")
                             .append(severity)
                             .append("\naction=")
                             .append(action)
                             .append("\nparameters=")
                             .append(parameters)
                             .toString());
      }
   } // sendNotify

   /** Registers a RouteDriver with the System Management Agent. */
   public void registerRouterDriver(RouterDriverMIPOA mipoa) {
      // The servant is added to the list even when registration failed or the agent is missing,
      // because registerWithSm only logs those cases.
      registerWithSm(mipoa);
      routerDriverMipoas.add(mipoa);
   }// registerRouterDriver

   /** Unregisters a RouterDriver with the System Management Agent. */
   public void unregisterRouterDriver(RouterDriverMIPOA mipoa) {
      // Unregistration is only queued, so the servant leaves this list before the agent actually
      // drops it.
      unregisterWithSm(mipoa);
      routerDriverMipoas.remove(mipoa);
   }// unregisterRouterDriver

   /** Registers a RouterCommon with the System Management Agent. */
   public void registerRouterCommon(RouterCommonMIPOA mipoa) {
      registerWithSm(mipoa);
      routerCommonMipoas.add(mipoa);
   }// registerRouterCommon

   /** Unregisters a RouterCommon with the System Management Agent. */
   public void unregisterRouterCommon(RouterCommonMIPOA mipoa) {
      unregisterWithSm(mipoa);
      routerCommonMipoas.remove(mipoa);
   }// unregisterRouterCommon

   /**
    * Registers a ServiceManager synchronously and records it for getServiceMIOps, whatever the
    * registration outcome.
    */
   public void registerService(ServiceManagerMIPOA mipoa) {
      registerWithSm(mipoa);
      serviceMipoas.add(mipoa);
   }// registerService

   /** Unregisters a ServiceManager with the System Mangement Agent. */
   public void unregisterService(ServiceManagerMIPOA mipoa) {
      unregisterWithSm(mipoa);
      serviceMipoas.remove(mipoa);
   }// unregisterService

   /**
    * The debug line reads the server address and port from the servant itself, so both calls run
    * on every registration.
    */
   public void registerAccMIPOA(AccRadiusPeerMIPOA mipoa) {
      registerWithSm(mipoa);
      accPeerMipoas.add(mipoa);
      debugLog.println(new StringBuffer().append("Registered radius accounting peer: ")
                          .append(mipoa.accServerAddress())
                          .append(':')
                          .append(mipoa.accClientServerPortNumber())
                          .toString());
   }// registerAccMIPOA

   /** Unregisters an AccRadiusPeer with the System Management Agent. */
   public void unregisterAccMIPOA(AccRadiusPeerMIPOA mipoa) {
      // Queues the agent unregistration, removes the peer from the list at once, then logs the
      // same address and port that were logged on registration.
      unregisterWithSm(mipoa);
      accPeerMipoas.remove(mipoa);
      debugLog.println(new StringBuffer().append("Unregistered radius accounting peer: ")
                          .append(mipoa.accServerAddress())
                          .append(':')
                          .append(mipoa.accClientServerPortNumber())
                          .toString());
   }// unregisterAccMIPOA

   /** Registers an AuthRadiusPeer with the System Management Agent. */
   public void registerAuthMIPOA(AuthRadiusPeerMIPOA mipoa) {
      registerWithSm(mipoa);
      authPeerMipoas.add(mipoa);
      // Same order as the accounting peer: register, record, then log address and port read from
      // the servant.
      debugLog.println(new StringBuffer().append("Registered authentication accounting peer: ")
                          .append(mipoa.authServerAddress())
                          .append(':')
                          .append(mipoa.authClientServerPortNumber())
                          .toString());
   }// registerAuthMIPOA

   /**
    * Queues removal from the agent, drops the peer from the list immediately, then logs its
    * address and port.
    */
   public void unregisterAuthMIPOA(AuthRadiusPeerMIPOA mipoa) {
      unregisterWithSm(mipoa);
      authPeerMipoas.remove(mipoa);
      debugLog.println(new StringBuffer().append("Unregistered authentication accounting peer: ")
                          .append(mipoa.authServerAddress())
                          .append(':')
                          .append(mipoa.authClientServerPortNumber())
                          .toString());
   }// unregisterAuthMIPOA

   /** Registers a PolicyEngine SOR with the System Management Agent. */
   public void registerPEngineSOR(SharedObjectRepositoryMIPOA sorPoa) {
      // Single-slot field: a later call replaces the earlier reference without unregistering the
      // earlier servant.
      registerWithSm(sorPoa);
      this.sorPoa = sorPoa;
   }// registerPEngineSOR

   /**
    * Registers the PolicyEngine MI object and keeps only the latest one for getPenPoa.
    */
   public void registerPolicyEngine(PolicyEngineMIPOA policyEnginePoa) {
      registerWithSm(policyEnginePoa);
      this.policyEnginePoa = policyEnginePoa;
   }//registerPolicyEngine
   
   /** Registers a PolicyEngine PDP with the System Management Agent. */
   public void registerPEnginePDP(PolicyDecisionPointMIPOA pdpPoa) {
      // Like the SOR case, only the latest PDP servant is kept.
      registerWithSm(pdpPoa);
      this.pdpPoa = pdpPoa;
   }// registerPEnginePDP

   /** Unregisters all MIPOAs from the System Management Agent. */
   public void unregisterAll() {
      // Runs on the caller's thread rather than the executor, so single unregistrations still in
      // the queue can run after it. The local lists and fields are left as they are.
      if (SystemManagementUtil.smInstalled()) {
         try {
            SystemManagementUtil.unregisterAll();
         } catch (Throwable e) {
            errorLog.println(new StringBuffer("Failed to unregister with SystemManagement: ")
                                .append(e)
                                .toString());
         }
      } else {
         warnLog.println("System Management not installed: unRegisterAll");
      }
   }// unregisterAll

   /**
    * Internal convenience method to register a {@link Servant} with the System
    * Management agent.
    */
   private final void registerWithSm(Servant servant) {
	   // With no agent installed, the servant is only logged and nothing is registered.
	   if(!SystemManagementUtil.smInstalled()) 
	   {
		   warnLog.println(new StringBuffer("System Management not installed :register: ").append(servant).toString());
	       return;
	   }
	   try 
	   {
		   debugLog.println(new StringBuffer("Registering ")
                               .append(servant)
                               .append(" with System Management.")
                               .toString());
		   // Runs synchronously, so the caller waits for the agent's reply.
		   SystemManagementUtil.register(servant);
	   }
	   catch (SystemManagementException e)
	   {
		   // As with notifications, agent code 3 is downgraded to a warning; other codes are
		   // errors.
		   if (e.errorCode != 3)
		   {
			   errorLog.println(new StringBuffer("Failed to register ")
                                   .append(servant.getClass().getName())
                                   .append(" to SystemManagement: ")
                                   .append(e)
                                   .toString());
		   }
		   else 
		   {
               warnLog.println(new StringBuffer("Failed to register ")
                                   .append(servant.getClass().getName())
                                   .append(" to SystemManagement: ")
                                   .append(e)
                                   .toString());
		   }
	   }catch (Throwable e) 
	   {
         // Any other failure, including runtime exceptions from the agent, is logged and never
         // rethrown, so register callers always continue.
         errorLog.println(new StringBuffer("Failed to register ")
                             .append(servant.getClass().getName())
                             .append(" to SystemManagement: ")
                             .append(e)
                             .toString());
	   }
   }// registerWithSm

   /**
    * Queues the unregistration on the same executor as notifications, so it runs after any
    * notification submitted earlier.
    */
   private final void unregisterWithSm(final Servant s) {
      try {
         executor.execute(new Runnable() {
            public final void run() {
               // The agent check is made when the task runs, not when it is queued.
               if (!SystemManagementUtil.smInstalled()) {
                  warnLog.println(new StringBuffer("System Management not installed : unregister: ").append(s)
                     .toString());
                  return;
               }
               try {
                  debugLog.println(new StringBuffer("UnRegistering ").append(s).append(" with System Management.")
                     .toString());
                  SystemManagementUtil.unregister(s);
               } catch (SystemManagementException smEx) {
                  // Agent codes 3 and 4 are logged as warnings; any other code, or any other
                  // Throwable, is logged as an error.
                  if (smEx.errorCode != 3 && smEx.errorCode != 4)
                  {
                     errorLog.println(new StringBuffer("Error when unregistering ").append(s.getClass().getName())
                        .append(" from SystemManagement: ").append(smEx).toString());
                  }
                  else 
                  {
                     warnLog.println(new StringBuffer("Error when unregistering ").append(s.getClass().getName())
                        .append(" from SystemManagement: ").append(smEx).toString());
                  }
               } catch (Throwable t) {
                  errorLog.println(new StringBuffer("Error when unregistering ").append(s.getClass().getName())
                     .append(" from SystemManagement: ").append(t).toString());
               }
            }// run
         });
      } catch (InterruptedException e) {}
   }// unregisterWithSm

   // /////////////////////////////////////////////////
   // -- Accessor Methods //
   // /////////////////////////////////////////////////

   public SspMIOperations getSspMiOps() {
      // Same object as getPOA, seen through its operations interface.
      return sspPoa;
   }// getSspMiOps

   public DataManagerMIOperations getDataMgrMiOps() {
      // Null until init has run.
      return dataManagerPoa;

   }// getDataMgrMiOps

   public List getRouterDriverMiOps() {
      // The clone is a shallow copy, so callers can iterate it while other threads register or
      // unregister drivers.
      return (List)((Vector) routerDriverMipoas).clone();
   }// getRouterDriverMiOps

   public List getAccPeerMIOps() {
      // A fresh Vector copy; later registrations do not show up in it.
      return new Vector(accPeerMipoas);
   }// getAccPeerMIOps

   public List getAuthPeerMIOps() {
      return new Vector(authPeerMipoas);
   }// getAuthPeerMIOps

   public List getServiceMIOps() {
      return new Vector(serviceMipoas);
   }// getServiceMIOps

   public SharedObjectRepositoryMIPOA getPenSorPoa() {
      return sorPoa;
   }// getPenSorPoa

   public PolicyEngineMIPOA getPenPoa() {
      return policyEnginePoa;
   }// getPenPoa

   public PolicyDecisionPointMIPOA getPenPdpPoa() {
      return pdpPoa;
   }// getPenPdpPoa

   public List getRouterCommonMipoas() {
      // Returns the live list, so any change a caller makes alters what SspSM tracks.
      return routerCommonMipoas;
   }// getRouterCommonMipoas

   public LicenseClientMIPOA getLicenseClientMiOps() { 
	   return licenseClient;
   }
   
   /**
    * Unlike the other register methods, the field is set before the agent registration.
    */
   public void registerLicenseClient(LicenseClientMIPOA licenseClient) { 
	   this.licenseClient = licenseClient;
	   registerWithSm(licenseClient);
   }

// /////////////////////////////////////////////////
   // -- Component Lifecycle Methods //
   // /////////////////////////////////////////////////

   public void init(Properties configuration, Map env) {
      // Stored for activate; if the property is absent this is null, and activate's setProperty
      // call then throws and is caught by its Throwable handler, which only logs.
      iorDirectory = configuration.getProperty("sysman.iordirectory");

      // Builds the concrete SSP and DataManager MI objects; they exist even when System Management
      // is not installed.
      sspPoa = new SspMIData();
      dataManagerPoa = new DataManagerMIData();

      // register SSP MIPOA with system management
      registerWithSm(sspPoa);
      // Logged even if registration failed, because registerWithSm handles failures itself.
      debugLog.println("Registered SSP global MI object");
      registerWithSm(dataManagerPoa);
      debugLog.println("Registered SSP dataManager MI object");
   }// init

   public void reconfigure(Properties configuration, Map env) {
	   
   }

   public void activate(Map env) throws ActivationException {
      if (SystemManagementUtil.smInstalled()) {
    	  
         // The ORB is only looked up when the agent is installed, so without it orb stays null and
         // isActive stays false.
         this.orb = (ORB) env.get("CORBA.orb");
         if (orb == null) {
            throw new ActivationException("SspSM servant could not start: CORBA.orb not available");
         }

         try {
            Properties sysManProps = new Properties();
            sysManProps.setProperty("sysman.iordirectory", iorDirectory);
            // Initializes the agent with the ORB, the name "SAE" and a Properties object carrying
            // only the IOR directory.
            SystemManagementUtil.initialize(orb, "SAE", sysManProps);
            debugLog.println("Initialized system management agent.");
         } catch (SystemManagementException e) {
            // Agent code 7 is treated as non-fatal and activation continues; any other agent error
            // aborts activation with the cause attached.
            if (e.errorCode != 7) {
               errorLog.println(new StringBuffer("Failed to initialize SystemManagement: ").append(e).toString());
               throw new ActivationException(new StringBuffer("Unable to activate system management: ").append(e)
                  .toString(), e);
            } else {
              warnLog.println(new StringBuffer("Failed to activate SystemManagement: ").append(e).toString());
            }
         } catch (Throwable e) {
            // Other failures are only logged, so activation still completes with the ORB stored.
            errorLog.println(new StringBuffer("Failed to activate SystemManagement: ").append(e).toString(), e);
         }
      } else {
         warnLog.println("SystemManagement not installed:Init");
      }
      
   }// activate

   /**
    * True once activate has stored an ORB; nothing resets it, so it stays true after shutdown.
    */
   public boolean isActive() {
      boolean active = false;

      if (null != orb) {
         active = true;
      }

      return active;
   }// isActive

   public void shutdown(Map env) {
      if (isActive()) {
         unregisterAll();
      }
      // Runs whether or not the component was active: tasks already queued still execute, and
      // later execute calls are not processed.
      executor.shutdownAfterProcessingCurrentlyQueuedTasks();
   }// shutdown

   /**
    * The collections and executor are built before the instance is published, so code that reaches
    * it through getInstance finds them ready.
    */
   public SspSM() {
      initCollections();
      SspSM.instance = this;
      setName("System Management");
   }

   private final void initCollections() {
      routerDriverMipoas = new Vector();
      routerCommonMipoas = new Vector();
      accPeerMipoas = new Vector();
      authPeerMipoas = new Vector();
      serviceMipoas = new Vector();
      // One executor serves both notifications and unregistrations, which is what keeps them in a
      // single serial order.
      this.executor = new QueuedExecutor();
   }

}
