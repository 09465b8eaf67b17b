/*
 * Packages one interface classification context and one interface session as a plugin event that
 * serves as the start, stop and interim interface-tracking event. The event time is read once at
 * construction, either from the given context, session and router type or from a
 * ServiceActivationPoint. Most getters pass through to the classification context, returning 0 or
 * null when no context is held and turning empty strings into null. Session id and session time
 * come from the interface session instead. The timeout, interim and terminate-cause values are
 * fixed, so tracking plugins see no per-session settings.
 */
package net.jalnero.smgt.sae.router;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.plugin.AbstractPluginEvent;
import net.jalnero.smgt.sae.plugin.InterimInterfaceTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StartInterfaceTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StopInterfaceTrackingPluginEvent;

/**
 * <p>
 * Title: InterfaceTrackingEvent.java
 * </p>
 * <p>
 * Description: Interface tracking event published to some tracking plugins (e.g. Accounting
 * Plugin) for the implementation of ServiceActivationPoint
 * </p>
 */
public class InterfaceTrackingEvent extends AbstractPluginEvent implements
        StopInterfaceTrackingPluginEvent, StartInterfaceTrackingPluginEvent,
        InterimInterfaceTrackingPluginEvent {

    /**
     * May be null; every getter that reads it checks for null first and falls back to 0 for
     * numbers or null for strings and addresses.
     */
    private InterfaceClassificationContext classificationContext;
    
    /** Event time seconds. */
    private int eventTime;
    
    /** Event time in milliseconds. */
    private long eventTimeMillisecond;

    /** Interface session used by this SAP handler */
    private InterfaceSession interfaceSession; 

    /** Routed type, e.g. "XYZ000-CMTS" */
    private String routerType; 
    
    /**
     * The session is not null-checked here, but getSessionTime and getSessionId dereference it, so
     * callers must supply one.
     */
    public InterfaceTrackingEvent(InterfaceClassificationContext classificationContext,
    		                      InterfaceSession interfaceSession, String routerType) {
        this.classificationContext = classificationContext;
        // Milliseconds are read once and seconds are derived from them, so both fields describe
        // the same instant; for example, 1700000000999 ms gives 1700000000 s because integer
        // division truncates.
        eventTimeMillisecond = System.currentTimeMillis();
        eventTime = (int) (eventTimeMillisecond / 1000);
        this.interfaceSession = interfaceSession;
        this.routerType = routerType;
    }

    /**
     * Takes the context, session and router type from the SAP and its driver, so the SAP and its
     * router driver must be non-null; the context it returns may still be null.
     */
    public InterfaceTrackingEvent(ServiceActivationPoint sap) {
        this.classificationContext = sap.getICC();
        eventTimeMillisecond = System.currentTimeMillis();
        eventTime = (int) (eventTimeMillisecond / 1000);
        this.interfaceSession = sap.getInterfaceSession();
        this.routerType = sap.getRouterDriver().getRouterType();
    }

    /**
     * Not supported operation.
     */
    public void setSessionTimeout(int sessionTimeout) {
        
    }

    /**
     * Not supported operation.
     */
    public void setInterimTime(int interimTime) {
        
    }
    
    public int getSessionTimeout() {
        return -1;   // timeout not supported for low speed accounting.
    }
    
    public int getInterimTime() {
        return -1;  // interim accounting not supported for low speed accounting.
    }
    
    /**
     * Terminate cause is always 0 for this event type, whatever the start, stop or interim use.
     */
    public int getTerminateCause() {
        return 0; // zero usually means "undefined" cause for termination. 
    }
    
    /**
     * get the session time of the SAP handler's interface session
     */
    public int getSessionTime() {
    	// Seconds elapsed since the session started, or -1 when the session has no recorded start
    	// time, for instance a session restored from a version 1 serialized form.
    	return interfaceSession.getSessionTime();
    }

    public int getAccessMode() {
        // Defaults to 0 when there is no classification context, the same fallback used by the
        // other int getters.
        int accessMode = 0;
        if (classificationContext != null) {
            accessMode = classificationContext.getAccessMode();
        }
        return accessMode;
    }
    
    @Override
    public int getIfIndex() {
        int ifIndex = 0;
        if (classificationContext != null) {
            ifIndex = classificationContext.getIfIndex();
        }
        return ifIndex;
    }

    @Override
    public String getIfSessionId() {
        // A null context yields null.
        if(classificationContext == null) return null;
        String id = classificationContext.getSessionId();
        // An empty id from the context is reported as null, so plugins see one "absent" value
        // whether the context is missing or just empty.
        return id.length() == 0 ? null : id;
    }

    @Override
    public String getAuthUserId() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getDomain() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getManagerId() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String[] getRadiusClass() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getHostName() {
        try {
            // This is the name of the local host running this code, not of the router; a failed
            // lookup yields null rather than an exception.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    @Override
    public String getRouterName() {
        if(classificationContext == null) return null;
        // The virtual router name from the context is used as the router name; as with the other
        // string getters, an empty name becomes null.
        String name = classificationContext.getVirtualRouterName();
        return name.length() == 0 ? null : name;
    }

    @Override
    public String getRouterType() {
        // Unlike the context-backed strings, this value is held directly, so it is checked for
        // both null and empty before being reported.
        return routerType == null || routerType.length() == 0 ? null : routerType;
    }

    @Override
    public String getInterfaceName() {
        if(classificationContext == null) return null;
        String  name = classificationContext.getInterfaceName();
        // The same empty-to-null rule applies to the interface name, alias, description, port id,
        // RADIUS class and service bundle.
        return name.length() == 0 ? null : name;
    }

    @Override
    public String getInterfaceAlias() {
        if(classificationContext == null) return null;
        String  name = classificationContext.getIfAlias();
        return name.length() == 0 ? null : name;
    }

    @Override
    public String getInterfaceDescr() {
        if(classificationContext == null) return null;
        String  name = classificationContext.getIfDesc();
        return name.length() == 0 ? null : name;
    }

    @Override
    public String getPortId() {
        if(classificationContext == null) return null;
        String  name = classificationContext.getNasPortId();
        return name.length() == 0 ? null : name;
    }
    
    public int getNasPort() {
        int nasPort = 0;
        if (classificationContext != null) {
            nasPort = classificationContext.getNasPort();
        }
        return nasPort;
    }

    public int getNasIp() {
        int nasIp = 0;
        if (classificationContext != null) {
            // The NAS address is packed into an int with IpAddressUtil.getInt from its raw address
            // bytes; with no context the result is 0.
            nasIp = IpAddressUtil.getInt(classificationContext.getNasIp().getAddress());
        }
        return nasIp;
    }
    
    public long getInterfaceSpeed() {
        // Speed is 0 when no context is present, so a 0 here cannot tell "no context" from a
        // reported speed of 0.
        return classificationContext == null ? 0 : classificationContext.getInterfaceSpeed();
    }

    public InetAddress getNasInetAddress() {
        // Gives the address object itself, for callers that need more than the packed int from
        // getNasIp.
        return classificationContext == null ? null : classificationContext.getNasIp();
    }

    @Override
    public String getIfRadiusClass() {
        if(classificationContext == null) return null;
        String  name = classificationContext.getRadiusClass();
        return name.length() == 0 ? null : name;
    }

    @Override
    public String getServiceBundle() {
        if(classificationContext == null) return null;
        String  name = classificationContext.getServiceBundle();
        return name.length() == 0 ? null : name;
    }

    @Override
    public int getUserIpAddress() {
        int userIpAddress = 0;
        if (classificationContext != null) {
            // The user address is packed the same way as the NAS address, and 0 means no context.
            userIpAddress = IpAddressUtil.getInt(classificationContext.getUserIpAddress().getAddress());
        }
        return userIpAddress;
    }

    public InetAddress getUserInetAddress() {
        // Returns the user address as an InetAddress, or null with no context, alongside the
        // packed int form.
        return classificationContext == null ? null : classificationContext.getUserIpAddress();
    }

    @Override
    public String getLoginName() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getPrimaryUserName() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getAccountingId() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getUserDn() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public int getEventTime() {
        // Whole seconds derived at construction, not the time of the call, so repeated reads
        // return the same value.
        return eventTime;
    }

    @Override
    public long getEventTimeMillisecond() {
        return eventTimeMillisecond;
    }

    @Override
    public String getUserMacAddress() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public byte[] getDhcpPacket() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getUserType() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public String getSessionId() {
        // Comes from the interface session, not the classification context; a session built by
        // name has an id of the form name:startMillis, for example "eth1:5000", while one restored
        // from a version 1 form uses just the interface name.
        return interfaceSession.getSessionId();
    }

    @Override
    public String getUserSessionHandle() {
        //TODO: not used right now. Keep null.
        return null;
    }

    @Override
    public long getAccessUpstreamRate() {
        // All rate and delay getters below follow the same pattern: 0 when no context exists,
        // otherwise the context's value unchanged; the interface comments give rates in bits per
        // second and delays in milliseconds.
        return classificationContext == null ? 0 : classificationContext.getAccessUpstreamRate();
    }

    @Override
    public long getAccessDownstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getAccessDownstreamRate();
    }

    @Override
    public long getMinUpstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getMinUpstreamRate();
    }

    @Override
    public long getMinDownstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getMinDownstreamRate();
    }

    @Override
    public long getAttainableUpstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getAttainableUpstreamRate();
    }

    @Override
    public long getAttainableDownstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getAttainableDownstreamRate();
    }

    @Override
    public long getMaximumUpstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getMaximumUpstreamRate();
    }

    @Override
    public long getMaximumDownstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getMaximumDownstreamRate();
    }

    @Override
    public long getMinimumLowPowerUpstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getMinimumLowPowerUpstreamRate();
    }

    @Override
    public long getMinimumLowPowerDownstreamRate() {
        return classificationContext == null ? 0 : classificationContext.getMinimumLowPowerDownstreamRate();
    }

    @Override
    public long getMaximumInterleavingUpstreamDelay() {
        return classificationContext == null ? 0 : classificationContext.getMaximumInterleavingUpstreamDelay();
    }

    @Override
    public long getActualInterleavingUpstreamDelay() {
        return classificationContext == null ? 0 : classificationContext.getActualInterleavingUpstreamDelay();
    }

    @Override
    public long getMaximumInterleavingDownstreamDelay() {
        return classificationContext == null ? 0 : classificationContext.getMaximumInterleavingDownstreamDelay();
    }

    @Override
    public long getActualInterleavingDownstreamDelay() {
        return classificationContext == null ? 0 : classificationContext.getActualInterleavingDownstreamDelay();
    }

    @Override
    public int getDslLineStat() {
        // The DSL line state defaults to 0 when there is no context, matching the other int
        // fallbacks.
        int dslLineStat = 0;
        if (classificationContext != null) {
            dslLineStat = classificationContext.getDslLineStat();
        }
        return dslLineStat;
    }

}
