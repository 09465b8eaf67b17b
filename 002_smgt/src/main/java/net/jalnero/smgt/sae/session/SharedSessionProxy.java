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
 * Stands in for a shared service session. Nearly every call is forwarded to wrapped2. The proxy
 * keeps its own discard, zombie, reference-count and post-init state, which the wrapped session
 * never sees.
 */
class SharedSessionProxy extends ServiceSession
{
    private static final LogWriter log =
        LogWriter.getLogWriter("ServiceSession", (byte) 10);
    /**
     * Two levels: key, then wrapped session, then proxy. It is read and written only inside the
     * static synchronized methods, so the class lock guards it.
     */
    private static final HashMap proxyCache = new HashMap();
    private boolean postInitialized;
    private boolean discarded;
    /**
     * Changed only through incrementRefCount and decrementRefCount. When it is non-zero at
     * deactivation, the infrastructure sessions are torn down too.
     */
    private int refCount;
    /**
     * Once set, later deactivate calls do nothing, so each proxy is deactivated at most once.
     */
    private boolean zombie;
    private ServiceSession wrapped2;

    //
    // This method should never be called.
    //
    public ServiceSession newObject(String subName)
    {
        // Proxies are built only through the constructor around an existing session, so this
        // always throws.
        throw new AssertionError("This method should never be called: SharedServiceProxy::newObject(String subscriptionName");
        
    }

    //
    // This method should never be called.
    //
    public void init(UserSession us, PORetriever store, RouterInfo rtrInfo) throws SMCException
    {
        // Always throws. A proxy gets its state from the wrapped session, not from init.
        throw new AssertionError("This method should never be called: SharedServiceProxy::init()");
    
    }   

    protected void activateSession() throws RouterException, ServiceSessionActionException
    {
        this.wrapped2.activateSession();
    }

    // This will modify the state of the Shared Sessions
    public void modify(ServiceSessionAttributes attr) throws ServiceSessionActionException
    {
        this.wrapped2.modify(attr);
    }

    protected AccountingData2 modifySession(boolean obytes) throws RouterException, ServiceSessionActionException
    {
        return this.wrapped2.modifySession(obytes);        
    }

    protected void publishStopEvent(AccountingData2 ad2)
    {
        this.wrapped2.publishStopEvent(ad2);
    }

    // This method should never be called.
    public void remove3(UserSession us)
    {
        // Always throws AssertionError.
        throw new AssertionError("This method should never be called:  SharedServiceProxy:: remove()");
    }

    protected SessionAccountingState deactivateSession(boolean obytes) throws RouterException, ServiceSessionActionException
    {
        return this.wrapped2.deactivateSession(obytes);
    }

    public void notifyDeactivation(String reason)
    {
        this.wrapped2.notifyDeactivation(reason);
    }

    public ServiceTrackingEvent interimUpdate()
    {
        return this.wrapped2.interimUpdate();    
    }

    public AccountingData2 getAccountingData() throws RouterException, ServiceSessionActionException
    {
        return this.wrapped2.getAccountingData();    
    }

    protected AccountingData2 getRawAccountingData() throws RouterException, ServiceSessionActionException
    {
        return this.wrapped2.getRawAccountingData();    
    }

    public boolean isAvailable(UserSession us)
    {
        return this.wrapped2.isAvailable(us);    
    }

    public ServiceSessionAttributes getAttr()
    {
        return this.wrapped2.getAttr();    
    }

    public ServiceSessionAttributes getAttrClone()
    {
        return this.wrapped2.getAttrClone();    
    }
    
    public String[] getReplyMessages()
    {
        return this.wrapped2.getReplyMessages();    
    }

    public int getIdleTimeout()
    {
        return this.wrapped2.getIdleTimeout();    
    }

    public void updateSessionTimeout(int newTimeout)
    {
        this.wrapped2.updateSessionTimeout(newTimeout);    
    }

    public int getRemainingSessionTime()
    {
        return this.wrapped2.getRemainingSessionTime();    
    }

    public void setSessionTimeout(int timeout)
    {
        this.wrapped2.setSessionTimeout(timeout);    
    }

    public void setInterimTime(int minutes)
    {
        this.wrapped2.setInterimTime(minutes);    
    }
    
    public long getInterimTime()
    {
        return this.wrapped2.getInterimTime();    
    }

    public boolean setSessionVolumeQuota(String quota)
    {
        return this.wrapped2.setSessionVolumeQuota(quota);    
    }

    public byte[] getOpaqueState()
    {
        return this.wrapped2.getOpaqueState();    
    }

    synchronized void updateAccountingBaseline(AccountingData2 ad2)
    {
        this.wrapped2.updateAccountingBaseline(ad2);    
    }

    public Service getService()
    {
        return this.wrapped2.getService();    
    }

    public String getRadiusSessionId()
    {
        return this.wrapped2.getRadiusSessionId();    
    }

    public String getSessionName()
    {
        return this.wrapped2.getSessionName();    
    }

    public String getSubscriptionName()
    {
        return this.wrapped2.getSubscriptionName();    
    }

    public String getServiceName()
    {
        return this.wrapped2.getServiceName();    
    }

    public String getQualifiedSessionName()
    {
        return this.wrapped2.getQualifiedSessionName();    
    }

    public String[] getRadiusClass()
    {
        return this.wrapped2.getRadiusClass();    
    }

    // Get's the Parent's user Session
    public UserSession getUserSession()
    {
        return this.wrapped2.getUserSession();    
    }

    public String getRouterName()
    {
        return this.wrapped2.getRouterName();    
    }

    protected RouterDriver getRouterDriver() throws RouterDriverException
    {
        return this.wrapped2.getRouterDriver();    
    }
    
    public Object getServiceAttribute(String str)
    {
        return this.wrapped2.getServiceAttribute(str);    
    }

    public SapLciBinding getPAP()
    {
        return this.wrapped2.getPAP();    
    }

    public ProvisioningSet getProvisioningSet()
    {
        return this.wrapped2.getProvisioningSet();    
    }

    public void setProvisioningSet(ProvisioningSet po)
    {
        this.wrapped2.setProvisioningSet(po);    
    }

    public long getStartTime()
    {
        return this.wrapped2.getStartTime();    
    }

    public Date getDateStartTime()
    {
        return this.wrapped2.getDateStartTime();    
    }

    public RouterSerializable getUserStateHandle()
    {
        return this.wrapped2.getUserStateHandle();    
    }

    public Set getProperties()
    {
        return this.wrapped2.getProperties();    
    }

    public void rescheduleInterim()
    {
        this. wrapped2.rescheduleInterim();    
    }

    public boolean isAffectedByServiceChange(String serviceName)
    {
        return this.wrapped2.isAffectedByServiceChange(serviceName);    
    }

    public void setStateHandle(RouterSerializable state)
    {
        this.wrapped2.setStateHandle(state);    
    }

    public RouterSerializable getStateHandle()
    {
        return this.wrapped2.getStateHandle();    
    }

    public boolean needRestartService()
    {
        return this.wrapped2.needRestartService();    
    }

    public synchronized void updateService(Service service)
    {
        this. wrapped2.updateService(service);    
    }

    public String toString()
    {
        return this.wrapped2.toString();    
    }

    public void toXML(SAEObjectXMLHelper xml, String at)
    {
        this.wrapped2.toXML(xml, at);    
    }

    protected  void setWrapped(boolean val)
    {
        this.wrapped2.setWrapped(val);    
    }

    protected boolean isWrapped()
    {
        return this.wrapped2.isWrapped();    
    }

    protected RouterSerializable getWrappedSessionHandle()
    {
        return this.wrapped2.getWrappedSessionHandle();    
    }

    protected void setWrappedServiceSession(ServiceSession serv)
    {
        this.wrapped2.setWrappedServiceSession(serv);    
    }

    protected ServiceSession getWrappedServiceSession()
    {
        return this.wrapped2.getWrappedServiceSession();    
    }

    public void publishSyncStart()
    {
        this.wrapped2.publishSyncStart();    
    }

    protected void cancelTimers()
    {
        this.wrapped2.cancelTimers();    
    }

    protected void setLicenseRequired(boolean val)
    {
        this.wrapped2.setLicenseRequired(val);    
    }

    public boolean isLicenseRequired()
    {
        return this.wrapped2.isLicenseRequired();    
    }

    // Allow the service to Discard the Session
    public void discarded()
    {
       // This runs only after activate or postInit has set wasActivated, and only once. If
       // activate threw, wasActivated stays false and this does nothing.
       if (this.wasActivated && !this.discarded)
       {
           // The flag is set before any delegated call, so a re-entrant call to discarded()
           // returns at once.
           this.discarded = true;
           this.wrapped2.discarded();
           this.wrapped2.cancelTimers();
           // The Service Manager is told last, after the wrapped session has been discarded and
           // its timers stopped.
           ServiceManager.getLoadedServiceManager().deactivateSession(this.wrapped2.getService().getName(), getUserSession(), true);    
       }
    }
    
    public boolean isDiscarded()
    {
        return this.discarded;    
    }

    public boolean isSecretService()
    {
        return this.wrapped2.isSecretService();    
    }

    
    // Need to set the Reactivating Value on both
    public void setReactivating(boolean val)
    {
        // Keeps the flag on the proxy and on the wrapped session in step, so both read the same
        // value.
        super.setReactivating(val);
        this.wrapped2.setReactivating(val);    
    }
    
    void activate(UserSession us, ServiceSessionAttributes attr, String sessionName, ServiceSession agent) throws ServiceSessionActionException
    {
        this.setAgent(agent);
        // Passes the proxy, not the caller's agent, so the wrapped session refers back to this
        // proxy.
        this.wrapped2.activate(us, attr, sessionName, this);
        
        // Mark the session as activated
        this.wasActivated = true;
    }

    // The Outer Proxy Object, has its deactivate Method called here. The Deactivate call is then delegated to the inner real object
    public void deactivate(int cause, long tooutGrce) throws ServiceSessionActionException
    {
        // Locks the user session before this proxy. Both deactivate overloads use this order, and
        // any other path taking the two locks must use it too, or threads can deadlock.
        synchronized(this.wrapped2.getUserSession())
        {
            synchronized(this)
            {
                // The zombie flag is set before delegating, so a nested or repeated deactivate on
                // this proxy is ignored.
                if (!this.isZombie())
                {
                    this.setZombie(true);
                    this.wrapped2.deactivate(cause, tooutGrce);
                    // With no references left, only the wrapped session is deactivated.
                    if ( this.getRefCount() != 0 )
                    {
                        this.deactivateInfrastructureSessions(cause);
                    }
               }
            }
        }
    }

    public void deactivate(int cause) throws ServiceSessionActionException
    {
        // Same lock order and once-only rule as the overload with a grace time.
        synchronized(this.wrapped2.getUserSession())
        {
            synchronized(this)
            {
                if (!this.isZombie())
                {
                    this.setZombie(true);
                    this.wrapped2.deactivate(cause);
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
        String realName = this.wrapped2.getSessionName().substring("shared##".length());
        
        if (SharedSessionProxy.log.isActive())
        {
            SharedSessionProxy.log.println(
                new StringBuffer("Deactivating remaining Infrastructure services")
                    .append("  Searching for Service Sessions with this name: ")
                    .append(realName)
                    .toString());
        }
        
        // The shared prefix is stripped first. For example "shared##video" becomes the
        // subscription name "video".
        Iterator sessions2 = this.wrapped2.getUserSession().getServiceSessionsGivenSubscriptionName(realName).iterator();
        while ( sessions2.hasNext() ) 
        {
            ServiceSession nested = (ServiceSession)sessions2.next();
            if ( SharedSessionProxy.log.isActive() ) 
            {
                SharedSessionProxy.log.println(
                    new StringBuffer("Session found:  ")
                        .append(nested.toString())
                        .toString());
            }
            // The check runs before deactivate, so a non-infrastructure session is never
            // deactivated here.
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
            // The wrapped session gets the proxy as its agent, as in activate.
            this.wrapped2.postInit(this);            
            // Set before the cache eviction and the Service Manager call, so a re-entrant postInit
            // takes the else branch.
            this.postInitialized = true;
            
            // Flush out old Entries to this Virtual Router
            SharedSessionProxy.evictProxies(this.wrapped2.getUserSession().getUcc().getVirtualRouterName());
            // Mark the Shared Service Proxy As activatedService (in the Service Manager)
            ServiceManager.getLoadedServiceManager().activateSession(this.wrapped2.getServiceName(), this.wrapped2.getUserSession(), true);
        
            // Mark the session as activated
            this.wasActivated = true;
                                            
            if ( SharedSessionProxy.log.isActive() ) {
                SharedSessionProxy.log.println(
                    new StringBuffer("Shared session postInit = activatedService in ServiceManager")
                        .append(" ServiceName: ")
                        .append(this.wrapped2.getServiceName())
                        .toString());
            }
        }
        else {
            if (SharedSessionProxy.log.isActive())
            {
                SharedSessionProxy.log.println(
                    new StringBuffer("Shared Session post init has already been called")
                        .append(" ServiceName: ")
                        .append(this.wrapped2.getServiceName())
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
        return this.wrapped2;
    }
    
    //Static methods Synchronized on the Class.
    public synchronized static SharedSessionProxy getProxy(ServiceSession base, String subscription)
    {
        SharedSessionProxy session5 = null;
        HashMap allProxies = (HashMap)SharedSessionProxy.proxyCache.get(subscription);
        if (allProxies == null)
        {
            allProxies = new HashMap();
            SharedSessionProxy.proxyCache.put(subscription, allProxies);
        }
        session5 = (SharedSessionProxy)allProxies.get(base);
        if (session5 == null)
        {
            session5 = new SharedSessionProxy(base);
            allProxies.put(base, session5);
        }

        return session5;        
    }
    
    /**
     * Drops every proxy cached under the given key in one step. Later getProxy calls with that key
     * build new proxies.
     */
    public synchronized static void evictProxies(String virtualRouter)
    {
        SharedSessionProxy.proxyCache.remove(virtualRouter);    
    }

    private final void resetFields()
    {
        this.postInitialized = false;
        this.discarded = false;
    }

    /**
     * Package-private, so proxies are normally obtained through getProxy. The flags are reset
     * before the wrapped session is stored.
     */
    SharedSessionProxy(ServiceSession base)
    {
        resetFields();        
        this.wrapped2 = base;
    }
}
