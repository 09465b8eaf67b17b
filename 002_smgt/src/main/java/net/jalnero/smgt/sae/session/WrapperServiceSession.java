/*
 * Wraps a fragment ServiceSession so that it can run as part of an aggregate service. Most calls
 * are forwarded to the wrapped session, while this class keeps its own router state: the wrapped
 * session's state handle and the zombie and reactivating flags, written as a versioned byte block.
 * activate sets the names and RADIUS id, activates the wrapped session, stores this wrapper's
 * state and starts a monitor job. deactivate deactivates the fragment, marks the wrapper as a
 * zombie and, unless the monitor asked for it, schedules a retry job whose fragmentDown call
 * notifies the aggregate's subscriber and then deletes the state. setWrappedServiceSession
 * attaches a wrapped session and restarts the timer that matches the zombie flag.
 */
package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.user.SubscriberRef;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.SequenceGenerator;

public class WrapperServiceSession extends ServiceSession
{
    static final long serialVersionUID = -5914238418672285887L;

    /**
     * Written in front of the byte block. readExternal reads the handle and zombie from version 1
     * on and reactivating from version 2 on, so an older stream leaves reactivating false. A new
     * field needs a higher version and a matching branch in readExternal.
     */
    private static final int FORMAT_VERSION = 2;

    /**
     * Nearly every public method dereferences this, so it must be set, by the two-argument
     * constructor or by setWrappedServiceSession, before those methods are used.
     */
    private ServiceSession wrappedSession;
    /**
     * The wrapped session's own router state handle, kept here so that it travels inside this
     * wrapper's serialized state.
     */
    private RouterSerializable wrappedSessionHandle;
    /**
     * activeTimer runs while the fragment is live. fragmentTimer is the retry job that drives
     * fragmentDown after deactivation. deactivate swaps the first for the second, and
     * setWrappedServiceSession starts one or the other depending on zombie.
     */
    private KeepAliveJob activeTimer;
    private FragmentDownRetryJob fragmentTimer;
    /**
     * Set as soon as deactivation starts, which makes a repeated deactivate a no-op. It is
     * persisted, so a restored wrapper resumes the fragment-down retries.
     */
    private boolean zombie;
    private SubscriberRef subscriberRef;
    private boolean userIdIsIp;
    /**
     * When true, deactivate removes the router state right away and schedules no fragment-down
     * notification.
     */
    private boolean deactivatingByMonitor;
    /**
     * Computed by isFragmentVersioned and combined with reactivating in fragmentDown to choose
     * between the reactivating notice and the down notice.
     */
    private boolean fragmentVersioned;  // true if the fragment session id carries
                                        // a version of at least 2.
    
    private static LogWriter traceLog = LogWriter.getLogWriter("WrapperServiceSession",
                                                               (byte) 10);
    /**
     * Across this class, router failures with error code 9 are logged to traceLog and all others
     * to warnLog.
     */
    private static LogWriter warnLog = LogWriter.getLogWriter("WrapperServiceSession",
                                                              (byte) 50);

    public boolean isAvailable(UserSession userSession)
    {
        return wrappedSession.isAvailable(userSession);
    }

    protected void setWasActivated(boolean wasActivated)
    {
        wrappedSession.setWasActivated(wasActivated);
    }

    protected boolean wasActivated()
    {
        return wrappedSession.wasActivated();
    }

    public boolean isAffectedByServiceChange(String serviceName)
    {
        return wrappedSession.isAffectedByServiceChange(serviceName);
    }

    public boolean needRestartService()
    {
        return wrappedSession.needRestartService();
    }

    public void discarded()
    {
        wrappedSession.discarded();
    }

    /**
     * wrappedSessionHandle is refreshed from the wrapped session before the new handle is adopted
     * and updateState runs, so the field is current at that point.
     */
    public void updateStateHandle(RouterSerializable stateHandle)
            throws RouterException
    {
        wrappedSessionHandle = wrappedSession.getStateHandle();
        setStateHandle(stateHandle);
        updateState();
    }

    public synchronized AccountingData2 getAccountingData()
        throws RouterException, ServiceSessionActionException
    {
        return wrappedSession.getAccountingData();
    }
    
    protected synchronized AccountingData2 getRawAccountingData()
        throws RouterException, ServiceSessionActionException
    {
        return wrappedSession.getRawAccountingData();
    }

    protected synchronized AccountingData2 modifySession(boolean remove)
        throws RouterException, ServiceSessionActionException
    {
        return wrappedSession.modifySession(remove);
    }

    public synchronized void toXML(SAEObjectXMLHelper xmlHelper, String style)
    {
        wrappedSession.toXML(xmlHelper, style);
    }

    /**
     * After the superclass fields, this reads a version and a length-prefixed block, then decodes
     * the fields from the block alone. Reading the whole block first keeps the outer stream
     * aligned even when this version reads fewer fields than were written. A version-0 stream
     * leaves the handle and zombie as they were.
     */
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        int formatVersion = in.readInt();
        byte[] buf = new byte[in.readInt()];
        in.readFully(buf);
        ObjectInput oin = new OptimizedObjectInputStream(new ByteArrayInputStream(buf));

        if (formatVersion >= 1) {
            wrappedSessionHandle = (RouterSerializable) oin.readObject();
            zombie = oin.readBoolean();
        }
        if (formatVersion >= 2) {
            reactivating = oin.readBoolean();
        }
        else {
            reactivating = false;
        }
        
        oin.close();
    }

    /**
     * Writes into a buffer first so that its length can come before it. The order handle, zombie,
     * reactivating must match readExternal.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutput oout = new OptimizedObjectOutputStream(bout);
        oout.writeObject(wrappedSessionHandle);
        oout.writeBoolean(zombie);
        oout.writeBoolean(reactivating);
        // Closing first pushes any buffered data into bout, so size() and toByteArray() cover the
        // complete block.
        oout.close();
        out.writeInt(FORMAT_VERSION);
        out.writeInt(bout.size());
        out.write(bout.toByteArray());
    }

    public ServiceSession newObject(String subscriptionName)
    {
        return new WrapperServiceSession(subscriptionName);
    }
    
    /**
     * Only records the user session and logs; no router state is read or written here.
     */
    public void init(UserSession userSession, PORetriever poRetriever,
                     RouterInfo routerInfo)
        throws SMCException
    {
        this.theUserSession = userSession;

        if (traceLog.isActive()) {
            traceLog.println(new StringBuffer("Synchronizing service session [").
                             append(theQualifiedSessionName).
                             append("] for user ").
                             append(theUserSession.getLoginName()).
                             append('.').toString());
        }
    }

    protected SessionAccountingState deactivateSession(
        boolean notifyStatsServer)
        throws RouterException
    {
        // Deactivation is delegated to the wrapped session in deactivate()
        return null;
    }
    
    /**
     * Keeps the flag the same on the wrapper and on the wrapped session.
     */
    public void setReactivating(boolean reactivating)
    {
        super.setReactivating(reactivating);
        wrappedSession.setReactivating(reactivating);
    }

    synchronized void activate(UserSession userSession,
                               ServiceSessionAttributes attributes,
                               String sessionName,
                               ServiceSession agent)
        throws ServiceSessionActionException
    {
        this.setAgent(agent);
        this.theSessionName = sessionName;
      
        if ("default".equals(theSessionName)) {
            theQualifiedSessionName = theSubscriptionName;
        } else {
            theQualifiedSessionName = new StringBuffer().
                                      append(theSubscriptionName).
                                      append('\u001e').
                                      append(theSessionName).toString();
        }

        this.theUserSession = userSession;
        this.theAttributes = attributes;

        if (theRadiusSessionId == null) {
            if (theAttributes.getAcctSessionId() != null) {
                theRadiusSessionId = theAttributes.getAcctSessionId();
            } else {
                String loginName = LoginNameParser.getInstance().parseUserName(theUserSession.getLoginName());
                theRadiusSessionId = new StringBuffer().
                                     append(theSubscriptionName).append(':').
                                     append(loginName).append(':').
                                     append(theStartTime).append(':').
                                     append(SequenceGenerator.getInstance().nextCounter()).toString();
            }
        }

        try {
            activateSession();
        } catch (RouterException re) {
            throw new ServiceSessionActionException(re.getMessage(), 0);
        }
    }

    protected synchronized void activateSession()
        throws RouterException, ServiceSessionActionException
    {
        // The wrapped session is activated as its own agent and with no license check.
        wrappedSession.setWrapped(true);
        wrappedSession.setLicenseRequired(false);
        wrappedSession.activate(theUserSession, theAttributes, theSessionName,
                                wrappedSession);
        wrappedSessionHandle = wrappedSession.getStateHandle();

        // Now store our own state in the router driver
        try {
            // If this store fails, the fragment that was just activated is deactivated again (its
            // own failure is ignored) and the RouterException is rethrown, so no monitor job is
            // started.
            theStateHandle = getRouterDriver().storeState(getOpaqueState(), null);
        } catch (RouterException re) {
            LogWriter logger = re.getErrorCode() == 9 ?
                               traceLog : warnLog;
            logger.println(new StringBuffer("Failed to save fragment wrapper ").
                           append("service session state [").
                           append(theQualifiedSessionName).
                           append("] for user ").
                           append(theUserSession.getLoginName()).
                           append(" in the router driver ").
                           append("after successfully activating fragment session: ").
                           append(re.getMessage()).
                           append(". Wil deactivate the fragment.").toString());
            try {
                wrappedSession.deactivate(6);
            } catch (ServiceSessionActionException e) {}
            throw re;
        }

        activeTimer = new FragmentSessionMonitorJob(this);
        activeTimer.scheduleNext();
    }

    /**
     * Has effect only if called before deactivate, which reads the flag.
     */
    synchronized void setDeactivatingByMonitor()
    {
        deactivatingByMonitor = true;
    }
    
    /**
     * During failover (reactivating with a versioned fragment id) the subscriber gets
     * fragmentReactivating; otherwise it gets fragmentDown. If either call throws, the retry timer
     * is not stopped and the router state is not removed. A failure to remove the state is only
     * logged.
     */
    synchronized void fragmentDown()
        throws Exception
    {
        Subscriber subscriber = subscriberRef.getSubscriber();
        boolean inFailover = reactivating && fragmentVersioned;
        String fragmentSessionId = wrappedSession.getAttr().getAggregateFragmentSessionId();
        
        if (inFailover) {
            subscriber.fragmentReactivating(wrappedSession.getAttr().getAggregateServiceName(),
                                            wrappedSession.getAttr().getAggregateSessionName(),
                                            fragmentSessionId);
            
        } else {
            subscriber.fragmentDown(wrappedSession.getAttr().getAggregateServiceName(), 
                                    wrappedSession.getAttr().getAggregateSessionName(),
                                    fragmentSessionId);
        }

        if (fragmentTimer != null) {
            fragmentTimer.stop();
            fragmentTimer = null;
        }

        String subMsg = inFailover ? " is reactivating." :
                                     " has been deactivated.";
        if (traceLog.isActive()) {
            traceLog.println(new StringBuffer("Successfully notified the user that ").
                             append("activated the aggregate service that the fragment ").
                             append("service ").append(theSubscriptionName).
                             append(", fragment session id [").
                             append(fragmentSessionId).
                             append("], for user ").
                             append(theUserSession.getLoginName()).
                             append(subMsg).toString());
        }

        try {
            getRouterDriver().removeState(theStateHandle, null);
        } catch (RouterException re) {
            LogWriter logger = re.getErrorCode() == 9 ?
                               traceLog : warnLog;
            String msgPart = inFailover ? "fragment reactivating: " :
                                          "fragment down: ";
            logger.println(new StringBuffer("Failed to remove wrapper service ").
                           append("session state ").
                           append(theQualifiedSessionName).
                           append(" for user ").
                           append(theUserSession.getLoginName()).
                           append(" after successfully notifying ").
                           append(msgPart).
                           append(re.getMessage()).toString());
        }
    }

    /**
     * Locks the user session and then this object. A failed wrapped deactivation resets zombie so
     * that the call can be tried again. On the normal path the state is kept and re-saved while
     * the retry job runs, and fragmentDown removes it later. On the monitor path the state is
     * removed here. The session is taken out of the user session in both cases.
     */
    public void deactivate(int reason)
        throws ServiceSessionActionException
    {
        synchronized (theUserSession) {
            synchronized (this) {
            
                if (zombie) return;
                zombie = true;

                try {
                    wrappedSession.deactivate(reason);
                } catch (ServiceSessionActionException e) {
                    zombie = false;
                    throw e;
                }

                boolean stateDeleted = true;
                if (activeTimer != null) {
                    activeTimer.stop();
                    activeTimer = null;
                }

                if (!deactivatingByMonitor) {
                    /*
                     * Schedule the first "fragment down" attempt
                     * before storing the new state.
                     */
                    if (fragmentTimer == null) {
                        fragmentTimer = new FragmentDownRetryJob(this);
                    } else {
                        fragmentTimer.stop();
                    }
                    fragmentTimer.scheduleRetry();
                    
                    stateDeleted = false;
                    try {
                        // A failed save is only logged; the retry job already scheduled still runs
                        // in memory.
                        updateState();
                    } catch (RouterException re) {
                        LogWriter logger = re.getErrorCode() == 9 ?
                                           traceLog : warnLog;
                        logger.println(new StringBuffer("Failed to save fragment ").
                                       append("wrapper service session state [").
                                       append(theQualifiedSessionName).
                                       append("] for user ").
                                       append(theUserSession.getLoginName()).
                                       append(" in the router driver ").
                                       append("after changing its state to ").
                                       append("'fragment-shutting-down': ").
                                       append(re.getMessage()).toString());
                    }
                }

                try {
                    if (stateDeleted) {
                        getRouterDriver().removeState(theStateHandle, null);
                    }
                } catch (RouterException re) {
                    LogWriter logger = re.getErrorCode() == 9 ?
                                       traceLog : warnLog;
                    logger.println(new StringBuffer("Failed to remove wrapper ").
                                   append("service session state ").
                                   append(theQualifiedSessionName).
                                   append(" for user ").
                                   append(theUserSession.getLoginName()).
                                   append(": ").append(re.getMessage()).toString());
                }
                // Runs even when saving or removing the router state failed.
                theUserSession.removeSession(theQualifiedSessionName);
            }
        }
    }

    SubscriberRef getSubscriberRef()
    {
        return subscriberRef;
    }
    
    protected RouterSerializable getWrappedSessionHandle()
    {
        return wrappedSessionHandle;
    }
    
    protected ServiceSession getWrappedServiceSession()
    {
        return wrappedSession;
    }

    /**
     * subscriberRef is keyed by the aggregate user session id if there is one, else by IP when the
     * user id type is "ip" (any case), else by DN. The timer choice reads zombie, so zombie has to
     * be restored before this call.
     */
    protected void setWrappedServiceSession(ServiceSession wrappedSession)
    {
        this.wrappedSession = wrappedSession;

        ServiceSessionAttributes attr = this.wrappedSession.getAttr();

        userIdIsIp = "ip".equalsIgnoreCase(attr.getAggregateUserIdType());
        subscriberRef = new SubscriberRef(attr.getAggregateVr());
        if (attr.getAggregateUserSessionId() != null) {
            subscriberRef.setSessionId(attr.getAggregateUserSessionId());
        } else if (userIdIsIp) {
            subscriberRef.setIp(attr.getAggregateUserIp());
        } else {
            subscriberRef.setDn(attr.getAggregateUserDn());
        }
        
        // isFragmentVersioned requires a non-null fragment session id.
        fragmentVersioned = isFragmentVersioned(attr.getAggregateFragmentSessionId());

        if (zombie) {
            fragmentTimer = new FragmentDownRetryJob(this);
            fragmentTimer.scheduleNext();
        } else {
            activeTimer = new FragmentSessionMonitorJob(this);
            activeTimer.scheduleNext();
        }
    }

    protected boolean isZombie()
    {
        return zombie;
    }
    
    /**
     * Stops the superclass timers, the wrapped session's timers and both of this wrapper's timers.
     * Nulling the fields lets later calls skip them.
     */
    protected synchronized void cancelTimers()
    {
        super.cancelTimers();

        if (wrappedSession != null) {
            wrappedSession.cancelTimers();
        }
        
        if (activeTimer != null) {
            activeTimer.stop();
            activeTimer = null;
        }

        if (fragmentTimer != null) {
            fragmentTimer.stop();
            fragmentTimer = null;
        }    
    }

    protected void postInit(ServiceSession agent)
    {
        this.setAgent(agent);
        // The wrapped session is its own agent, as in activateSession.
        wrappedSession.postInit(wrappedSession);
    }
    
    /**
     * Parses the text before the first character with code 28 as an integer. "2", then char 28,
     * then "x" gives 2, which is true. "1" followed by that character gives false. A string
     * without that character, or with a non-numeric prefix such as "v2", gives false.
     */
    private final boolean isFragmentVersioned(String fragmentSessionId)
    {
        int i = -1;
        if ((i = fragmentSessionId.indexOf(28)) > -1) {
            String versionString = fragmentSessionId.substring(0,i);
            try {
                int version = Integer.parseInt(versionString);
                return version >= 2;
            } catch (NumberFormatException nfe) {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Defaults shared by every constructor; userIdIsIp starts as true.
     */
    private final void resetFields()
    {
        activeTimer = null;
        fragmentTimer = null;
        zombie = false;
        userIdIsIp = true;
        deactivatingByMonitor = false;
        fragmentVersioned = false;
    }
    
    /**
     * Leaves wrappedSession null, so setWrappedServiceSession must follow before any delegating
     * method is called.
     */
    public WrapperServiceSession()
    {
        resetFields();
    }
    
    /**
     * Reached only through newObject.
     */
    private WrapperServiceSession(String subscriptionName)
    {
        super(subscriptionName);
        resetFields();
    }
    
    /**
     * Builds subscriberRef with the same priority as setWrappedServiceSession but starts no timer;
     * the monitor starts in activateSession.
     */
    public WrapperServiceSession(ServiceSession wrapped,
                                 ServiceSessionAttributes attributes)
    {
        super(wrapped.getSubscriptionName());
        resetFields();
        this.wrappedSession = wrapped;
        this.zombie = false;
        this.subscriberRef = new SubscriberRef(attributes.getAggregateVr());
        if(attributes.getAggregateUserSessionId()!=null){
        	this.subscriberRef.setSessionId(attributes.getAggregateUserSessionId());
        }else{
        	this.userIdIsIp = "ip".equalsIgnoreCase(attributes.
                                                    getAggregateUserIdType());
        	if (this.userIdIsIp) {
        		this.subscriberRef.setIp(attributes.getAggregateUserIp());
        	} else {
        		this.subscriberRef.setDn(attributes.getAggregateUserDn());
        	}
        }
        
        this.fragmentVersioned = isFragmentVersioned(
                                     attributes.getAggregateFragmentSessionId());
    }

}
