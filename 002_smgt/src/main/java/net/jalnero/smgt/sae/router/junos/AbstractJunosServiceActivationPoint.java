/*
 * Represents one router interface as a service activation point, identified by the router name
 * plus the interface name taken from its classification context, and equality and hashing use
 * exactly those two values. It holds an interface session that is either attached from outside or
 * created on first request, and whether that session exists decides if the point counts as managed
 * and if a default provisioning set can be returned. Each publish method builds one tracking event
 * and hands it first to the registry-wide publisher and then to the publisher given at
 * construction. XML output and session listing both look up user sessions through the attachment
 * points the router driver reports for this interface.
 */
package net.jalnero.smgt.sae.router.junos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

public abstract class AbstractJunosServiceActivationPoint implements ServiceActivationPoint
{
    private static LogWriter errorLog = LogWriter.getLogWriter("JunosServiceActivationPoint", (byte) 50);
    /**
     * Used by the four publish methods, each of which checks isActive before building its message
     * string.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter("JunosServiceActivationPoint", (byte) 10);
    private final String routerName;
    /**
     * Must be non-null, because equals, hashCode, toString and most other methods read the
     * interface name from it. It can be replaced, and doing so changes equals and hashCode, so a
     * point already stored in a hashed collection would no longer be found under its old hash.
     */
    private InterfaceClassificationContext classificationContext;
    private final RouterDriver routerDriver;
    /**
     * Stays null until setInterfaceSession is called or getInterfaceSession creates one; isManaged
     * and getDefaultProvisioningSet depend on this null check.
     */
    private InterfaceSession interfaceSession;
    private final TrackingPluginEventPublisher trackingEventPublisher;
    
    public InterfaceClassificationContext getICC()
    {
        return classificationContext;
    }

    public String getRouterName()
    {
        return routerName;
    }

    public String getInterfaceName()
    {
        return classificationContext.getInterfaceName();
    }

    /**
     * Two points are equal when router name and interface name match, whatever their concrete
     * subclass, session or driver; hashCode uses the same two values so the two methods stay
     * consistent.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof AbstractJunosServiceActivationPoint))
        {
            return false;
        }
        AbstractJunosServiceActivationPoint thatSap = (AbstractJunosServiceActivationPoint) o;
        if (!routerName.equals(thatSap.getRouterName()))
        {
            return false;
        }
        if (!classificationContext.getInterfaceName().equals(thatSap.getICC().getInterfaceName()))
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // Standard 17/37 combination: the result works out to 23273 + 37 * routerHash +
        // interfaceHash, with int overflow wrapping silently.
        int result = 17;

        result = 37 * result + routerName.hashCode();
        result = 37 * result + classificationContext.getInterfaceName().hashCode();

        return result;
    }
    
    void setClassificationContext(InterfaceClassificationContext icc) {
        classificationContext = icc;
    }
    
    /**
     * Reads the field directly rather than calling getInterfaceSession, so asking for the
     * provisioning set never creates a session and returns null while none is attached.
     */
    public ProvisioningSet getDefaultProvisioningSet() 
    {
        return ((interfaceSession == null) ? null : interfaceSession.getProvisioningSet());
    }
    
    public String toString()
    {
        return new String("JunosServiceActivationPoint: " + "routerName = " + routerName + ", interfaceName = " + classificationContext.getInterfaceName());
    }

    public RouterDriver getRouterDriver()
    {
        return routerDriver;
    }
    
    /**
     * Returns the interface session, creating and keeping an accounting session on first use.
     */
    public InterfaceSession getInterfaceSession()
    {
        // After this first call isManaged returns true, because the new accounting session stays
        // in the field.
        if (interfaceSession == null)
        {
            interfaceSession = new JunosAccountingSession(classificationContext.getInterfaceName());
            interfaceSession.setRouterName(routerName);
        }
        return interfaceSession;
    }
    
    /**
     * Passing null detaches the session, so isManaged turns false and the next getInterfaceSession
     * call builds a fresh accounting session.
     */
    public void setInterfaceSession(InterfaceSession ifsess)
    {
        interfaceSession = ifsess;
    }
    
    public void toXML(SAEObjectXMLHelper buf)
    {
        // Output order is interface pair, classification context, default provisioning set when
        // present, then one simplified entry per user session found on the interface.
        Map pairs = new HashMap();
        pairs.put("Interface name", classificationContext.getInterfaceName());
        pairs.put("Router name", routerName);
        buf.addSAEObject("Interface", pairs);
        classificationContext.toXML(buf);
        ProvisioningSet ps = getDefaultProvisioningSet();
        if (ps != null)
        {
            ps.toXML(buf, classificationContext.getInterfaceName());
        }
        List papl = routerDriver.getPAPs(classificationContext.getInterfaceName());
        Iterator iter = papl.iterator();
        while (iter.hasNext())
        {
        	UserSession ssn = UserManager.getInstance().getByPAP((SapLciBinding) iter.next());
        	// Attachment points with no user session are left out of the XML.
        	if(ssn != null) ssn.toXMLSimpleVersion(buf);
        }
    }
    
    /**
     * Returns a list of all user sessions on this access interface
     * @return List of UserSession objects
     */
    public List getAllSessions()
    {
    	List papl = routerDriver.getPAPs(classificationContext.getInterfaceName());
    	List result = new ArrayList();
        for(Iterator iter = papl.iterator(); iter.hasNext();)
        {
        	UserSession u = UserManager.getInstance().getByPAP((SapLciBinding) iter.next());
        	if(u != null) { // skip attachment points without a user session
        		result.add(u);
        	}
        }
    	return result;
    }
    
    public void publishSyncStart()
    {
        if (debugLog.isActive())
        {
            debugLog.println("Publishing sync start event for " + classificationContext.getInterfaceName());
        }
        
        InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);

        // The same event object goes to both publishers, registry-wide first; the other three
        // publish methods follow the same order.
        RouterRegistry.getInstance().getTrackingEventPublisher().publishSyncStartTrackingEvent(event);
        trackingEventPublisher.publishSyncStartTrackingEvent(event);
    }
    
    public void publishStartEvent()
    {
        if (debugLog.isActive())
        {
            debugLog.println("Publishing start event for " + classificationContext.getInterfaceName());
        }

        InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
        
        RouterRegistry.getInstance().getTrackingEventPublisher().publishStartTrackingEvent(event);
        trackingEventPublisher.publishStartTrackingEvent(event);
    }
    
    public void publishStopEvent()
    {
        if (debugLog.isActive())
        {
            debugLog.println("Publishing stop event for " + classificationContext.getInterfaceName());
        }
        
        InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);

        RouterRegistry.getInstance().getTrackingEventPublisher().publishStopTrackingEvent(event);
        trackingEventPublisher.publishStopTrackingEvent(event);
    }
    
    public void publishInterimEvent()
    {
        if (debugLog.isActive())
        {
            debugLog.println("Publishing interim event for " + classificationContext.getInterfaceName());
        }

        InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
        
        RouterRegistry.getInstance().getTrackingEventPublisher().publishInterimTrackingEvent(event);
        trackingEventPublisher.publishInterimTrackingEvent(event);
    }
    
    public abstract String getIdentifier();
    public abstract boolean isSessionActive();
    public abstract boolean supportsRole(Role rd);
    
    public InterfaceCapabilities getInterfaceCapabilities()
    {
    	// Subclasses that do not override this report IPv4 capabilities.
    	return InterfaceCapabilities.IPV4;
    }
    
    /**
     * Returns true if an interface session has been attached.
     */
    public boolean isManaged()
    {
    	// True as soon as any session is held, including one created lazily by
    	// getInterfaceSession.
    	boolean isManaged = false;
    	
    	if(interfaceSession != null){
    	    isManaged = true;
    	}
    	
    	return isManaged;
    }
    
    public ServiceActivationPoint getImplClass()    
    {
        return this;
    }
    
    /**
     * Package-private, so only classes in this package can construct subclasses; no argument is
     * null-checked here.
     */
    AbstractJunosServiceActivationPoint(String routerName,
    		InterfaceClassificationContext icc,
                                        RouterDriver routerDriver,
                                        TrackingPluginEventPublisher tpep)
    {
        this.routerName = routerName;
        this.classificationContext = icc;
        this.routerDriver = routerDriver;
        this.trackingEventPublisher = tpep;
    }
}
