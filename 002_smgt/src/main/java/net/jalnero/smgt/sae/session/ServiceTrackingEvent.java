/*
 * Takes a snapshot of one service session for start, stop and interim tracking plugin events. The
 * three-argument constructor copies the session's ids, names, tag, RADIUS classes, bandwidths,
 * aggregate fields and substitutions. The longer constructors chain to it and add accounting data,
 * the attribute interim time and a terminate cause. Most string getters turn empty values into
 * null, and the traffic getters read 0 when there is no accounting data. Plugins can only lower
 * the timeouts; the getters otherwise fall back to the service's per-scope fields and, for the
 * interim time, to a system property.
 */
package net.jalnero.smgt.sae.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.sae.plugin.InterimServiceTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StartServiceTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StopServiceTrackingPluginEvent;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.user.ServiceProfile;

/**
 * Provides information about the service tracking operation.
 */

public class ServiceTrackingEvent
    extends UserPluginEvent
    implements StartServiceTrackingPluginEvent,
               StopServiceTrackingPluginEvent,
               InterimServiceTrackingPluginEvent
{
    private Service     service;
    private String      papDn;
    /**
     * Set only by the five-argument constructor; otherwise it keeps Java's default of 0.
     */
    private int         terminateCause;
    /**
     * Null when the event was built without accounting data; the counters and getOperational then
     * read 0.
     */
    private net.jalnero.smgt.sae.accounting.AccountingData2   accountingData;

    private String  radiusSessionId;
    private String ifSessionId;
    private String  subscriptionUsername;
    /**
     * Both timeouts start at -1; interimSet records whether a plugin's interim value was accepted,
     * because getInterimTime depends on it rather than on the value.
     */
    private int     sessionTimeout;
    private int     interimTime;
    private boolean interimSet;

    private int     upstreamBandwidth;
    private int     downstreamBandwidth;

    private String serviceSessionName;
    private String subscriptionName;
    private String serviceSessionTag;
    private String radiusClasses[];
    /**
     * -1 unless the accounting constructor copies the interim time from the session attributes.
     */
    private int     attrInterimTime;

    private String  aggrSessionId;
    private String  aggrLoginName;
    private String  aggrUserDn;
    private java.net.InetAddress aggrUserInetAddress;
    private String  aggrAccountingId;
    private String  aggrAuthUserId;

    private List    substitutions;
    private Set     properties;
    /** The fragment (router) a session lost in synchronization was removed from. */
    private String  fragmentName;

    @Override
    public String[] getRadiusClass()
    {
        // Returns the array captured from the service session at construction, not a copy.
        if (this.radiusClasses != null && this.radiusClasses.length > 0)
            return this.radiusClasses;

        if (this.service == null)
            return null;

        String val = (String)this.service.getFieldByScopes(
            "sspRadiusClass", session == null? null : session.getScopes());
        if (val != null)
            return new String[]{ val };
        return null;
    }

    /**
     * Reads the user session's classes at call time; an empty array becomes null.
     */
    public String[] getUserRadiusClass()
    {
        if (this.session == null)
            return null;
        String[] x = this.session.getRadiusClass();
        if (x != null && x.length <= 0)
            return null;
        return x;
    }

    public String getUserSessionId()
    {
        if (this.session == null)
            return null;
        String x = this.session.getRadiusSessionId();
        if (x != null && x.length() <= 0)
            return null;
        return x;
    }

    public String getServiceName()
    {
        if (this.service == null)
            return null;

        String x = this.service.getName();
        if (x != null && x.length() <= 0)
            return null;
        return x;
    }

    @Override
    public String getServiceScope()
    {
        if (this.service == null || this.session == null)
            return null;

        // A null scope set yields null, while scopes that match no service location yield "".
        Set scopes = this.session.getScopes();
        if (scopes == null)
            return null;

        Iterator iter = scopes.iterator();
        StringBuffer scopelist = new StringBuffer();
        while(iter.hasNext()) {
            Scope scope = (Scope)iter.next();
            String scopeDn = scope.getScopeDn();
            if (this.service.containsLocation(scopeDn))
                scopelist.append(scopeDn + '\n');
        }
        if (scopelist.length() != 0)
            scopelist.deleteCharAt(scopelist.length() - 1);
        return scopelist.toString();
    }

    public String getAuthUserId()
    {
        if (this.subscriptionUsername != null
            && this.subscriptionUsername.length() <= 0)
            return null;

        return this.subscriptionUsername;
    }

    @Override
    public String getDomain()
    {
        // Parses the domain from the subscription username on every call, not from the user's
        // login name.
        String x = net.jalnero.smgt.sae.util.LoginNameParser.getInstance().parseDomainName(
            this.subscriptionUsername);
        if (x != null && x.length() <= 0)
            return null;
        return x;
    }

    @Override
    public String getManagerId()
    {
        if (this.session == null || this.service == null)
            return null;

        // The manager is the subscription profile's "modifiersName", or its "creatorsName" when
        // that is missing or empty. The result is null without a session, service or profile.
        ServiceProfile prof = this.session.getSubscription(subscriptionName);
        if (prof == null)
            return null;

        String managerId = (String) prof.getAttribute("modifiersName");
        if (managerId == null || managerId.length() == 0)
            managerId = (String) prof.getAttribute("creatorsName");

        return managerId;
    }

    @Override
    public synchronized void setSessionTimeout(int timeout)
    {
        // The first value replaces -1, and later values win only when they are smaller.
        if (this.sessionTimeout == -1 || timeout < this.sessionTimeout)
            this.sessionTimeout = timeout;
    }

    @Override
    public synchronized void setInterimTime(int interim)
    {
        // interimSet becomes true only when a value is accepted: 600 then 900 leaves 600, and the
        // flag was set by the first call.
        if (this.interimTime == -1 || interim < this.interimTime) {
            this.interimTime = interim;
            this.interimSet = true;
        }
    }

    @Override
    public synchronized int getSessionTimeout()
    {
        // Precedence: the plugin's value, then the service's "sspSessionTimeOut" field for the
        // session scopes, then -1.
        if (this.sessionTimeout != -1)
            return this.sessionTimeout;

        if (this.service == null)
            return -1;

        Long x = (Long) this.service.getFieldByScopes(
               "sspSessionTimeOut",
                   session == null? null : session.getScopes());
        if (x == null)
            return -1;
        return x.intValue();
    }

    /**
     * Precedence for determining interim time:
     * <ol>
     * <li>setInterimTime overrides everything.
     * <li>interim time from the service session attributes.
     * <li>interim time profile parameter.
     * <li>SAE system property
     *     AccountingMgr.interim.accounting.polling.interval.
     * </ol>
     */
    public synchronized int getInterimTime()
    {
        if (this.interimSet)
            return this.interimTime;
        if (this.attrInterimTime != -1)
            return this.attrInterimTime;
        if (this.service != null) {
            Long l = (Long) this.service.getFieldByScopes(
                "radiusAcctInterimInterval",
                    session == null? null : session.getScopes());
            if (l != null)
                return l.intValue();
        }

        String interval = net.jalnero.smgt.sae.Main.theSystemProperties
            .getProperty(
                "AccountingMgr.interim.accounting.polling.interval");
        // A missing property reaches parseInt as null, which throws NumberFormatException just as
        // non-numeric text does; both fall through to -1.
        try {
            return Integer.parseInt(interval);
        }
        catch(NumberFormatException _x) {
        }

        return -1;  // no interim record.
    }

    public synchronized boolean isInterimSet()
    {
        return this.interimSet;
    }

    public String getIfSessionId()
    {
        if (this.ifSessionId != null && this.ifSessionId.length() <= 0)
            return null;
        return this.ifSessionId;
    }

    public String getSessionId()
    {
        if (this.radiusSessionId != null
            && this.radiusSessionId.length() <= 0)
            return null;
        return this.radiusSessionId;
    }

    public int getTerminateCause()
    {
        return terminateCause;
    }

    public int getSessionTime()
    {
        if (accountingData == null)
            return 0;
        // Converts milliseconds to whole seconds by truncation: 90500 ms gives 90.
        return (int)(accountingData.getTimeActivated() / 1000L);
    }

    public long getInOctets()
    {
        if (accountingData == null)
            return 0;
        return accountingData.getBytesIn();
    }

    public long getOutOctets()
    {
        if (accountingData == null)
            return 0;
        return accountingData.getBytesOut();
    }

    public long getInPackets()
    {
        if (accountingData == null)
            return 0;
        return accountingData.getPacketsIn();
    }

    public long getOutPackets()
    {
        if (accountingData == null)
            return 0;
        return accountingData.getPacketsOut();
    }

    /**
     * Package-private, so only code in this package can read the raw accounting data.
     */
    net.jalnero.smgt.sae.accounting.AccountingData2 getAccountingData()
    {
        return this.accountingData;
    }
    public synchronized void setUpstreamBandwidth(int bw)
    {
        this.upstreamBandwidth = bw;
    }
    public synchronized void setDownstreamBandwidth(int bw)
    {
        this.downstreamBandwidth = bw;
    }

    public synchronized int getUpstreamBandwidth()
    {
        return this.upstreamBandwidth;
    }
    public synchronized int getDownstreamBandwidth()
    {
        return this.downstreamBandwidth;
    }

    public String getServiceSessionName()
    {
        if (this.serviceSessionName == null
            || this.serviceSessionName.length() <= 0)
        {
            return null;
        }
        else
            return this.serviceSessionName;
    }

    public String getServiceSessionTag()
    {
        if (this.serviceSessionTag == null
            || this.serviceSessionTag.length() <= 0)
        {
            return null;
        }
        else
            return this.serviceSessionTag;
    }

    public String getSubscriptionName()
    {
        if (this.subscriptionName == null
            || this.subscriptionName.length() <= 0)
        {
            return null;
        }
        else
            return this.subscriptionName;
    }

    public int getOperational()
    {
        // Returns 1 only when accounting data exists and reports itself active; otherwise it
        // returns 0.
        if (this.accountingData != null && this.accountingData.isActive())
            return 1;
        else
            return 0;
    }

    /**
     * Unlike ServiceAuthEvent, these aggregate getters turn empty strings into null.
     */
    public String getAggrSessionId()
    {
        if (this.aggrSessionId == null || this.aggrSessionId.length() <= 0)
            return null;
        return this.aggrSessionId;
    }

    public String getAggrLoginName()
    {
        if (this.aggrLoginName == null || this.aggrLoginName.length() <= 0)
            return null;
        return this.aggrLoginName;
    }

    public String getAggrUserDn()
    {
        if (this.aggrUserDn == null || this.aggrUserDn.length() <= 0)
            return null;
        return this.aggrUserDn;
    }

    @Override
    public java.net.InetAddress getAggrUserInetAddress()
    {
        return this.aggrUserInetAddress;
    }

    public String getAggrAccountingId()
    {
        if (this.aggrAccountingId == null
            || this.aggrAccountingId.length() <= 0)
            return null;
        return this.aggrAccountingId;
    }

    public String getAggrAuthUserId()
    {
        if (this.aggrAuthUserId == null
            || this.aggrAuthUserId.length() <= 0)
            return null;
        return this.aggrAuthUserId;
    }

    public String[] getSubstitution()
    {
        if (substitutions != null && substitutions.size() > 0) {
            String temp [] = new String[substitutions.size()];
            return (String[])substitutions.toArray(temp);
        }
        return null;
    }

    public synchronized void setSubstitution(String substitution)
    {
        if (substitution == null || substitution.length() <= 0)
            return;
        this.substitutions.add(substitution);
    }

    public String[] getProperty()
    {
        if (this.properties == null || this.properties.isEmpty())
            return null;
        String temp [] = new String[this.properties.size()];
        // The order of the result follows the set's iteration order.
        return (String[])this.properties.toArray(temp);
    }

    /**
     * The caller's set is kept by reference, not copied.
     */
    void setProperties(Set properties)
    {
        this.properties = properties;
    }

    void setFragmentName(String fragmentName)
    {
        this.fragmentName = fragmentName;
    }

    /**
     * Sets the timeouts and bandwidths to -1 for unset, and creates the substitution list that the
     * constructor fills through setSubstitution.
     */
    private final void initFields()
    {
        this.sessionTimeout           = -1;
        this.interimTime              = -1;
        this.interimSet               = false;
        this.upstreamBandwidth        = -1;
        this.downstreamBandwidth      = -1;
        this.substitutions            = new ArrayList();
    }

    public ServiceTrackingEvent(
        UserSession  session,
        Service      service,
        ServiceSession     serviceSession)
    {
        super(session);
        // initFields must run before the copying below, because the substitution loop at the end
        // needs the list.
        initFields();

        this.service      = service;
        // serviceSession must be non-null, and it must have attributes, which most of the lines
        // below read. ifSessionId is taken only when the session has a PAP.
        this.radiusSessionId = serviceSession.getRadiusSessionId();
        if (serviceSession.getPAP() != null)
            this.ifSessionId = serviceSession.getPAP().getClassificationContext().getSessionId();
        this.subscriptionUsername
            = serviceSession.getAttr().getSubscriptionUsername();
        this.serviceSessionName = serviceSession.getSessionName();
        this.subscriptionName = serviceSession.getSubscriptionName();
        this.serviceSessionTag = serviceSession.getAttr().getSessionTag();
        this.radiusClasses = serviceSession.getRadiusClass();
        this.attrInterimTime = -1;  // Use default interim time.
        this.upstreamBandwidth = serviceSession.getAttr().getUpStreamBandwidth();
        this.downstreamBandwidth = serviceSession.getAttr().getDownStreamBandwidth();

         this.aggrSessionId
               = serviceSession.getAttr().getAggregateSessionId();
         this.aggrLoginName
             = serviceSession.getAttr().getAggregateLoginName();
         this.aggrUserDn
             = serviceSession.getAttr().getAggregateUserDn();

         String userIp = serviceSession.getAttr().getAggregateUserIp();
         // Same rule as the user-IP setter in ServiceAuthEvent: null, empty or "Unknown" means no
         // address.
         if (userIp != null && userIp.length() != 0
             && !"Unknown".equalsIgnoreCase(userIp))
         {
             this.aggrUserInetAddress = net.jalnero.smgt.lib.util.IpAddressUtil.getInetAddress(
                 userIp);
         }
         else
             this.aggrUserInetAddress = null;
         this.aggrAccountingId
             = serviceSession.getAttr().getAggregateAccountingId();
         this.aggrAuthUserId
             = serviceSession.getAttr().getAggregateAuthUserId();

        // papDn is null when there is no user session or that session has no PAP.
        if (session == null || session.getPAP() == null)
            this.papDn = null;
        else
            this.papDn = session.getPAP().getLciId();

        // Each entry goes through setSubstitution, so null and empty strings are dropped. The
        // early return is safe because this is the last step.
        List temp = serviceSession.getAttr().getSubstitutionsAsStrings();
        if (temp == null || temp.size() <= 0)
            return;
        for(String s : (List<String>) temp) {
            setSubstitution(s);
        }
    }

    public ServiceTrackingEvent(
        UserSession session,
        Service     service,
        net.jalnero.smgt.sae.accounting.AccountingData2  accountingData,
        ServiceSession serviceSession)
    {
        this(session, service, serviceSession);
        // Replaces the -1 default with the attribute interim time, which getInterimTime uses
        // unless a plugin value was accepted.
        this.attrInterimTime = serviceSession.getAttr().getInterimTime();
        this.accountingData  = accountingData;
    }

    public ServiceTrackingEvent(
        UserSession session,
        Service    service,
        net.jalnero.smgt.sae.accounting.AccountingData2 accountingData,
        ServiceSession serviceSession,
        int        terminateCause)
    {
        this(session, service, accountingData, serviceSession);
        // The cause is stored after all the other fields have been filled in by the chained
        // constructors.
        this.terminateCause = terminateCause;
    }
}
