/*
 * Wraps a shared service session. getProxy hands out one proxy per subscription and base session
 * from a class-wide cache, and most session calls pass straight through to the wrapped session.
 * activate and postInit give the wrapped session this proxy as its agent and set the inherited
 * wasActivated flag, which discarded() requires. The first deactivate call sets the zombie flag
 * under the user-session lock and then the proxy lock, which makes later calls do nothing. It also
 * cascades to the matching infrastructure sessions when the reference count is not zero.
 */
package net.jalnero.smgt.sae.session;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceManager;

/**
 * Stands in for a shared service session. Nearly every call is forwarded to wrappedSession. The proxy
 * keeps its own discard, zombie, reference-count and post-init state, which the wrapped session
 * never sees.
 */
class SharedSessionProxy extends ServiceSession
{
    private static final LogWriter log =
        LogWriter.getLogWriter("ServiceSession", (byte) 10);
    /**
     * Two-level cache shared by all instances: a subscription name maps to a HashMap from base
     * session to its proxy. Only the static synchronized methods getProxy and evictProxies touch
     * it, so every access holds the class lock.
     */
    private static final HashMap proxyCache = new HashMap();
    /**
     * Set by the first successful postInit so that later calls only log; the constructor clears
     * it.
     */
    private boolean postInitialized;
    /**
     * Set by discarded() before it delegates, so a second discard does nothing. isDiscarded
     * reports this flag, not the wrapped session's state.
     */
    private boolean discarded;
    /**
     * Starts at 0 and changes by one per increment or decrement call; deactivate cascades to
     * infrastructure sessions only while it is non-zero.
     */
    private int refCount;
    /**
     * Becomes true on the first deactivate call of either overload, and every later deactivate on
     * this proxy then returns without acting.
     */
    private boolean zombie;
    /**
     * The real session that the delegating methods forward to; it is set once in the constructor,
     * and a null base makes the first forwarded call throw NullPointerException.
     */
    private ServiceSession wrappedSession;

    //
    // This method should never be called.
    //
    public ServiceSession newObject(String subName)
    {
        // Proxies are built only by getProxy, so this explicit throw raises AssertionError whether
        // or not assertions are enabled.
        throw new AssertionError("This method should never be called: SharedServiceProxy::newObject(String subscriptionName");
        
    }

    //
    // This method should never be called.
    //
    public void init(UserSession us, PORetriever store, RouterInfo rtrInfo) throws SMCException
    {
        // The proxy has no init step of its own; its setup is the constructor plus postInit, so
        // this always throws AssertionError.
        throw new AssertionError("This method should never be called: SharedServiceProxy::init()");
    
    }   

    protected void activateSession() throws RouterException, ServiceSessionActionException
    {
        this.wrappedSession.activateSession();
    }

    // This will modify the state of the Shared Sessions
    public void modify(ServiceSessionAttributes attr) throws ServiceSessionActionException
    {
        this.wrappedSession.modify(attr);
    }

    protected AccountingData2 modifySession(boolean obytes) throws RouterException, ServiceSessionActionException
    {
        return this.wrappedSession.modifySession(obytes);        
    }

    protected void publishStopEvent(AccountingData2 accounting)
    {
        this.wrappedSession.publishStopEvent(accounting);
    }

    // This method should never be called.
    public void remove(UserSession us)
    {
        // Removal through the proxy is not supported and always throws AssertionError.
        throw new AssertionError("This method should never be called:  SharedServiceProxy:: remove()");
    }

    protected SessionAccountingState deactivateSession(boolean obytes) throws RouterException, ServiceSessionActionException
    {
        return this.wrappedSession.deactivateSession(obytes);
    }

    public void notifyDeactivation(String reason)
    {
        this.wrappedSession.notifyDeactivation(reason);
    }

    public ServiceTrackingEvent interimUpdate()
    {
        return this.wrappedSession.interimUpdate();    
    }

    public AccountingData2 getAccountingData() throws RouterException, ServiceSessionActionException
    {
        return this.wrappedSession.getAccountingData();    
    }

    protected AccountingData2 getRawAccountingData() throws RouterException, ServiceSessionActionException
    {
        return this.wrappedSession.getRawAccountingData();    
    }

    public boolean isAvailable(UserSession us)
    {
        return this.wrappedSession.isAvailable(us);    
    }

    public ServiceSessionAttributes getAttr()
    {
        return this.wrappedSession.getAttr();    
    }

    public ServiceSessionAttributes getAttrClone()
    {
        return this.wrappedSession.getAttrClone();    
    }
    
    public String[] getReplyMessages()
    {
        return this.wrappedSession.getReplyMessages();    
    }

    public int getIdleTimeout()
    {
        return this.wrappedSession.getIdleTimeout();    
    }

    public void updateSessionTimeout(int newTimeout)
    {
        this.wrappedSession.updateSessionTimeout(newTimeout);    
    }

    public int getRemainingSessionTime()
    {
        return this.wrappedSession.getRemainingSessionTime();    
    }

    public void setSessionTimeout(int timeout)
    {
        this.wrappedSession.setSessionTimeout(timeout);    
    }

    public void setInterimTime(int minutes)
    {
        this.wrappedSession.setInterimTime(minutes);    
    }
    
    public long getInterimTime()
    {
        return this.wrappedSession.getInterimTime();    
    }

    public boolean setSessionVolumeQuota(String quota)
    {
        return this.wrappedSession.setSessionVolumeQuota(quota);    
    }

    public byte[] getOpaqueState()
    {
        return this.wrappedSession.getOpaqueState();    
    }

    /**
     * The lock taken is the proxy's, not the wrapped session's, so two proxies over the same base
     * (for different subscriptions) can run this at the same time.
     */
    synchronized void updateAccountingBaseline(AccountingData2 accounting)
    {
        this.wrappedSession.updateAccountingBaseline(accounting);    
    }

    public Service getService()
    {
        return this.wrappedSession.getService();    
    }

    public String getRadiusSessionId()
    {
        return this.wrappedSession.getRadiusSessionId();    
    }

    public String getSessionName()
    {
        return this.wrappedSession.getSessionName();    
    }

    public String getSubscriptionName()
    {
        return this.wrappedSession.getSubscriptionName();    
    }

    public String getServiceName()
    {
        return this.wrappedSession.getServiceName();    
    }

    public String getQualifiedSessionName()
    {
        return this.wrappedSession.getQualifiedSessionName();    
    }

    public String[] getRadiusClass()
    {
        return this.wrappedSession.getRadiusClass();    
    }

    // Get's the Parent's user Session
    public UserSession getUserSession()
    {
        return this.wrappedSession.getUserSession();    
    }

    public String getRouterName()
    {
        return this.wrappedSession.getRouterName();    
    }

    protected RouterDriver getRouterDriver() throws RouterDriverException
    {
        return this.wrappedSession.getRouterDriver();    
    }
    
    public Object getServiceAttribute(String str)
    {
        return this.wrappedSession.getServiceAttribute(str);    
    }

    public SapLciBinding getPAP()
    {
        return this.wrappedSession.getPAP();    
    }

    public ProvisioningSet getProvisioningSet()
    {
        return this.wrappedSession.getProvisioningSet();    
    }

    public void setProvisioningSet(ProvisioningSet po)
    {
        this.wrappedSession.setProvisioningSet(po);    
    }

    public long getStartTime()
    {
        return this.wrappedSession.getStartTime();    
    }

    public Date getDateStartTime()
    {
        return this.wrappedSession.getDateStartTime();    
    }

    public RouterSerializable getUserStateHandle()
    {
        return this.wrappedSession.getUserStateHandle();    
    }

    public Set getProperties()
    {
        return this.wrappedSession.getProperties();    
    }

    public void rescheduleInterim()
    {
        this. wrappedSession.rescheduleInterim();    
    }

    public boolean isAffectedByServiceChange(String serviceName)
    {
        return this.wrappedSession.isAffectedByServiceChange(serviceName);    
    }

    public void setStateHandle(RouterSerializable state)
    {
        this.wrappedSession.setStateHandle(state);    
    }

    public RouterSerializable getStateHandle()
    {
        return this.wrappedSession.getStateHandle();    
    }

    public boolean needRestartService()
    {
        return this.wrappedSession.needRestartService();    
    }

    /**
     * As with updateAccountingBaseline, only this proxy's monitor is held during the delegated
     * call.
     */
    public synchronized void updateService(Service service)
    {
        this. wrappedSession.updateService(service);    
    }

    public String toString()
    {
        // The proxy prints exactly as its wrapped session, so log lines built from either look the
        // same.
        return this.wrappedSession.toString();    
    }

    public void toXML(SAEObjectXMLHelper xml, String at)
    {
        this.wrappedSession.toXML(xml, at);    
    }

    /**
     * This accessor and the four after it read or change the inner session's own wrapping state,
     * not anything kept on the proxy.
     */
    protected  void setWrapped(boolean val)
    {
        this.wrappedSession.setWrapped(val);    
    }

    protected boolean isWrapped()
    {
        return this.wrappedSession.isWrapped();    
    }

    protected RouterSerializable getWrappedSessionHandle()
    {
        return this.wrappedSession.getWrappedSessionHandle();    
    }

    protected void setWrappedServiceSession(ServiceSession serv)
    {
        this.wrappedSession.setWrappedServiceSession(serv);    
    }

    protected ServiceSession getWrappedServiceSession()
    {
        return this.wrappedSession.getWrappedServiceSession();    
    }

    public void publishSyncStart()
    {
        this.wrappedSession.publishSyncStart();    
    }

    protected void cancelTimers()
    {
        this.wrappedSession.cancelTimers();    
    }

    protected void setLicenseRequired(boolean val)
    {
        this.wrappedSession.setLicenseRequired(val);    
    }

    public boolean isLicenseRequired()
    {
        return this.wrappedSession.isLicenseRequired();    
    }

    // Allow the service to Discard the Session
    public void discarded()
    {
       // Acts only on a proxy that activate or postInit has marked activated and that is not yet
       // discarded. The flag is set before the calls below, so a repeated call returns at once.
       // The wrapped session is then discarded and its timers cancelled, and the service manager
       // is told to deactivate the service for the user, passing true.
       if (this.wasActivated && !this.discarded)
       {
           this.discarded = true;
           this.wrappedSession.discarded();
           this.wrappedSession.cancelTimers();
           // The wrapped session's getService() must not be null here, or the name lookup throws.
           ServiceManager.getLoadedServiceManager().deactivateSession(this.wrappedSession.getService().getName(), getUserSession(), true);    
       }
    }
    
    public boolean isDiscarded()
    {
        return this.discarded;    
    }

    public boolean isSecretService()
    {
        return this.wrappedSession.isSecretService();    
    }

    
    // Need to set the Reactivating Value on both
    public void setReactivating(boolean val)
    {
        // The proxy's inherited reactivating state and the wrapped session's state are separate,
        // so both are set to the same value.
        super.setReactivating(val);
        this.wrappedSession.setReactivating(val);    
    }
    
    void activate(UserSession us, ServiceSessionAttributes attr, String sessionName, ServiceSession agent) throws ServiceSessionActionException
    {
        // The caller's agent goes on the proxy, while the wrapped session receives the proxy
        // itself as its agent. wasActivated is set only after the wrapped activate returns. If
        // that call throws, the proxy stays unactivated and discarded() stays a no-op.
        this.setAgent(agent);
        this.wrappedSession.activate(us, attr, sessionName, this);
        
        // Mark the session as activated
        this.wasActivated = true;
    }

    // The Outer Proxy Object, has its deactivate Method called here. The Deactivate call is then delegated to the inner real object
    public void deactivate(int cause, long tooutGrce) throws ServiceSessionActionException
    {
        // The user session is locked first and the proxy second; other code that takes both locks
        // needs the same order to avoid deadlock.
        synchronized(this.wrappedSession.getUserSession())
        {
            synchronized(this)
            {
                // The zombie flag is set before delegating, so even if the wrapped deactivate
                // throws, later calls skip the work.
                if (!this.isZombie())
                {
                    this.setZombie(true);
                    this.wrappedSession.deactivate(cause, tooutGrce);
                    // With a non-zero reference count, the infrastructure sessions that carry this
                    // session's real name are deactivated as well, with the same cause.
                    if ( this.getRefCount() != 0 )
                    {
                        this.deactivateInfrastructureSessions(cause);
                    }
               }
            }
        }
    }

    /**
     * Same steps as the overload above, without the grace timeout.
     */
    public void deactivate(int cause) throws ServiceSessionActionException
    {
        synchronized(this.wrappedSession.getUserSession())
        {
            synchronized(this)
            {
                if (!this.isZombie())
                {
                    this.setZombie(true);
                    this.wrappedSession.deactivate(cause);
                    if ( this.getRefCount() != 0 )
                    {
                        this.deactivateInfrastructureSessions(cause);             
                    }        
                }                
            }            
        }
        
    }

    // Deactivate the Infrastructure Sessions
    private final void deactivateInfrastructureSessions(int cause) throws ServiceSessionActionException
    {
        // Remove The Shared Prefix
        String realName = this.wrappedSession.getSessionName().substring("shared##".length());
        
        if (SharedSessionProxy.log.isActive())
        {
            SharedSessionProxy.log.println(
                new StringBuffer("Deactivating remaining Infrastructure services")
                    .append("  Searching for Service Sessions with this name: ")
                    .append(realName)
                    .toString());
        }
        
        // realName, computed above, is the session name without its first eight characters, the
        // length of "shared##"; for example "shared##svc" gives "svc". A name shorter than eight
        // characters throws StringIndexOutOfBoundsException. Each of the user's sessions with that
        // subscription name is then deactivated.
        Iterator sessions = this.wrappedSession.getUserSession().getServiceSessionsGivenSubscriptionName(realName).iterator();
        while ( sessions.hasNext() ) 
        {
            ServiceSession nested = (ServiceSession)sessions.next();
            if ( SharedSessionProxy.log.isActive() ) 
            {
                SharedSessionProxy.log.println(
                    new StringBuffer("Session found:  ")
                        .append(nested.toString())
                        .toString());
            }
            // Every match must be an InfrastructureServiceSession. The first one that is not ends
            // the loop with an exception: sessions already handled stay deactivated and the rest
            // are left alone.
            if (!(nested instanceof InfrastructureServiceSession)) {
                throw new ServiceSessionActionException(
                "Search for Infrastructure Service Sessions" +
                "has failed in the Shared Service Proxy's" +
                "attempt to deactivate remaining Infrastructure Services",
                1);
            }
            
            // Cause gets set to the Value of the shared Session
            nested.deactivate(cause);
            
        }
    }
    
    // post Init sets up the Agent relationship between the Shared Session Proxy and the wrapped session
    protected synchronized void postInit(ServiceSession agent)
    {
        // Don't post init a second time if you get a double post Init call.
        if (!this.postInitialized)
        {
            // Set the Agent Relationship
            this.setAgent(agent);
            // The wrapped session gets this proxy as its agent, and the flag is set just after, so
            // a repeated call takes the else branch. If the wrapped postInit throws, the flag
            // stays false. Next, the cache entry keyed by the user's virtual router name is
            // evicted, the service manager marks the service active for the user, and wasActivated
            // is set so that discarded() can act.
            this.wrappedSession.postInit(this);            
            this.postInitialized = true;
            
            // Flush out old Entries to this Virtual Router
            SharedSessionProxy.evictProxies(this.wrappedSession.getUserSession().getUcc().getVirtualRouterName());
            // Mark the Shared Service Proxy As activatedService (in the Service Manager)
            ServiceManager.getLoadedServiceManager().activateSession(this.wrappedSession.getServiceName(), this.wrappedSession.getUserSession(), true);
        
            // Mark the session as activated
            this.wasActivated = true;
                                            
            if ( SharedSessionProxy.log.isActive() ) {
                SharedSessionProxy.log.println(
                    new StringBuffer("Shared session postInit = activatedService in ServiceManager")
                        .append(" ServiceName: ")
                        .append(this.wrappedSession.getServiceName())
                        .toString());
            }
        }
        else {
            if (SharedSessionProxy.log.isActive())
            {
                SharedSessionProxy.log.println(
                    new StringBuffer("Shared Session post init has already been called")
                        .append(" ServiceName: ")
                        .append(this.wrappedSession.getServiceName())
                        .toString());
            }
        }
              
    }

    protected int getRefCount()
    {
        return this.refCount;
    }
    
    protected void incrementRefCount()
    {
        this.refCount++;
    }
    
    /**
     * Returns the count after the decrement so the caller can test it. The value is not clamped at
     * zero.
     */
    protected int decrementRefCount()
    {
        this.refCount--;
        return this.refCount;
    }

    protected boolean isZombie()
    {
        return this.zombie;
    }

    protected void setZombie(boolean zomb)
    {
        this.zombie = zomb;
    }

    protected ServiceSession getWrapped()
    {
        return this.wrappedSession;
    }
    
    //Static methods Synchronized on the Class.
    public synchronized static SharedSessionProxy getProxy(ServiceSession base, String subscription)
    {
        SharedSessionProxy proxy = null;
        // Finds or creates the inner map for the subscription, then finds or creates the proxy for
        // the base session, so repeated calls with the same subscription and an equal base return
        // one proxy. Lookup relies on the base session's equals and hashCode. The class lock keeps
        // two threads from creating two proxies for one pair.
        HashMap allProxies = (HashMap)SharedSessionProxy.proxyCache.get(subscription);
        if (allProxies == null)
        {
            allProxies = new HashMap();
            SharedSessionProxy.proxyCache.put(subscription, allProxies);
        }
        proxy = (SharedSessionProxy)allProxies.get(base);
        if (proxy == null)
        {
            proxy = new SharedSessionProxy(base);
            allProxies.put(base, proxy);
        }

        return proxy;        
    }
    
    public synchronized static void evictProxies(String virtualRouter)
    {
        // Drops the whole inner map stored under the given key, so later getProxy calls with that
        // key build fresh proxies; proxies already handed out are not affected.
        SharedSessionProxy.proxyCache.remove(virtualRouter);    
    }

    private final void resetFields()
    {
        this.postInitialized = false;
        this.discarded = false;
    }

    SharedSessionProxy(ServiceSession base)
    {
        // refCount and zombie keep their defaults of 0 and false, and resetFields clears the other
        // two flags.
        resetFields();        
        this.wrappedSession = base;
    }
}
