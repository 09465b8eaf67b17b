/*
 * Holds the state of one authorization of a user against a service. The constructor splits the
 * login id into user and domain parts, records the service and the PAP of the session, and either
 * takes the given session id or builds one. Plugins then read the credentials and service data,
 * and write their results into collections that initFields creates: denial reasons, RADIUS
 * classes, reply messages, volume quota, timeouts, properties and substitutions. When no plugin
 * supplied a value, several getters fall back to the service's per-scope fields, looked up with
 * the session's scopes. The aggregate setters are package-private, so only code in this package
 * can fill them in.
 */
package net.jalnero.smgt.sae.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.plugin.ServiceAuthPluginEvent;
import net.jalnero.smgt.sae.service.EffectivePeriod;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.util.SequenceGenerator;

/**
 * Provides information about the user authentication operation against the
 * underlying service.
 */

public class ServiceAuthEvent
    extends UserPluginEvent
    implements ServiceAuthPluginEvent
{
    private String   uid;
    private String   domain;
    private String   loginId;
    private String   password;
    private Service  service;
    private String   papDn;

    /**
     * Collects the reasons passed to denyAuthorization, each ended by a newline; it stays empty
     * until the first denial.
     */
    private StringBuffer deniedReasons;

    /**
     * Holds the classes plugins supplied, in call order and with duplicates kept; while it is
     * empty, getRadiusClass falls back to the service's field.
     */
    private List     radiusClasses;

    /**
     * Holds the plugin-chosen quota period; its reads and writes go through synchronized methods.
     */
    private EffectivePeriod volumeQuota;
    private int upstreamBandwidth;
    private int downstreamBandwidth;
    private List     replyMessages;

    /**
     * The value set by a plugin, or -1 from the constructor; idleTimeoutSet tells the two apart so
     * that a plugin's -1 is still honoured.
     */
    private int      idleTimeout;
    private boolean  idleTimeoutSet;

    private String  aggrSessionId;
    private String  aggrLoginName;
    private String  aggrUserDn;
    private java.net.InetAddress aggrUserInetAddress;
    private String  aggrAccountingId;
    private String  aggrAuthUserId;
    private AttributeMap       properties;
    private List    substitutions;

    /**
     * Both start at -1, meaning unset; their setters keep only the smallest value offered.
     */
    private int     acctInterimTime;
    private int     sessionTimeout;

    private String  serviceSessionName;
    private String  serviceSessionTag;

    //Not part of the public api
    private List    spareList;

    public String getAuthDeniedReasons()
    {
        // Returns "" when nothing was denied; denying "a" then "b" gives "a\nb\n".
        return deniedReasons.toString();
    }

    @Override
    public void denyAuthorization(String reason)
    {
        deniedReasons.append(reason).append("\n");
    }

    @Override
    public String getUid()
    {
        // Empty strings are reported as null, so callers need only a null check; the other string
        // getters here follow the same rule.
        if (uid != null && uid.length() <= 0)
            return null;
        return uid;
    }

    @Override
    public String getDomain()
    {
        if (domain != null && domain.length() <= 0)
            return null;
        return domain;
    }

    @Override
    public String getRetailerDn()
    {
        // Looks up the retailer on every call from the domain and the PAP's LCI id; papDn is null
        // when the event was built without a session.
        AccessManager mgr = AccessManager.getAccessManager();
        UserPluginConfig plugin = mgr.getUserDB().getRetailer(domain, papDn);
        if (plugin != null)
            return plugin.getDn().toString();
        return null;
    }

    @Override
    public String getLoginId()
    {
        if (loginId != null && loginId.length() <= 0)
            return null;
        return loginId;
    }

    @Override
    public String getPassword()
    {
        if (password != null && password.length() <= 0)
            return null;
        return password;
    }

    @Override
    public void setIdleTimeout(int idleTimeout)
    {
        this.idleTimeoutSet = true;
        this.idleTimeout = idleTimeout;
    }

    @Override
    public int getIdleTimeout()
    {
        // Precedence: the plugin's value, then the service's "sspTimeOut" field for the session
        // scopes (stored as a Long), then the field's own value, which is -1 unless a plugin set
        // it.
        if (this.idleTimeoutSet)
            return this.idleTimeout;

        if (this.service == null)
            return this.idleTimeout;
        Long longv = (Long) service.getFieldByScopes(
            "sspTimeOut", session == null? null : session.getScopes());
        if (longv != null)
            return longv.intValue();
        else
            return this.idleTimeout;
    }

    /**
     * True once any plugin has called setIdleTimeout, even with -1.
     */
    public boolean setByPlugin()
    {
        return this.idleTimeoutSet;
    }

    @Override
    public void setRadiusClass(String radiusClass)
    {
        radiusClasses.add(radiusClass);
    }

    @Override
    public String[] getRadiusClass()
    {
        // Classes set by plugins win over the service's single class value.
        if (radiusClasses != null && radiusClasses.size() > 0) {
            String temp [] = new String[radiusClasses.size()];
            return (String[]) radiusClasses.toArray(temp);
        }
        if (this.service == null) {
            return null;
        }

        String val = (String)this.service.getFieldByScopes(
            "sspRadiusClass", session == null? null : session.getScopes());
        if (val != null)
            return new String[]{ val };
        return null;
    }

    @Override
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

        // Lists the DNs of those session scopes where the service has a location, one per line.
        // With scopes A and B and a service located only in B, the result is "B"; with no match it
        // is "" rather than null.
        Iterator iter = session.getScopes().iterator();
        StringBuffer scopelist = new StringBuffer();
        while(iter.hasNext()) {
            Scope scope = (Scope)iter.next();
            String scopeDn = scope.getScopeDn();
            if (this.service.containsLocation(scopeDn))
                scopelist.append(scopeDn + '\n');
        }
        // Drops the trailing newline left by the last append.
        if (scopelist.length() != 0)
            scopelist.deleteCharAt(scopelist.length() - 1);
        return scopelist.toString();
    }
    public void setUpstreamBandwidth(int bw)
    {
        this.upstreamBandwidth = bw;
    }
    public void setDownstreamBandwidth(int bw)
    {
        this.downstreamBandwidth = bw;
    }

    public int getUpstreamBandwidth()
    {
        return this.upstreamBandwidth;
    }
    public int getDownstreamBandwidth()
    {
        return this.downstreamBandwidth;
    }

    @Override
    public synchronized String getSessionVolumeQuota()
    {
        // A period set by a plugin takes precedence over the service's "sessionVolumeQuota" field.
        String x = volumeQuota.getPeriod();
        if (x != null)
            return x;

        if (this.service == null)
            return null;

        x = (String)this.service.getFieldByScopes(
            "sessionVolumeQuota", session == null? null : session.getScopes());
        return x;
    }

    @Override
    public synchronized void setSessionVolumeQuota(String volumePeriod)
    {
        // The first period is always accepted. A later one replaces it only when
        // volumeQuota.overlaps returns true for it.
        if (volumeQuota.getPeriod() == null
            || volumeQuota.overlaps(volumePeriod))
        {
           volumeQuota.setPeriod(volumePeriod);
        }
    }

    @Override
    public void setReplyMessage(String message)
    {
        replyMessages.add(message);
    }

    public String[] getReplyMessages()
    {
        // Returns an empty array rather than null when no message was set, unlike getRadiusClass
        // and getSubstitution.
        String temp [] = new String[replyMessages.size()];
        return (String[])replyMessages.toArray(temp);
    }

    @Override
    public String getUserSessionId()
    {
        if (session == null)
            return null;
        String x = session.getRadiusSessionId();
        if (x != null && x.length() <= 0)
            return null;
        return x;
    }

    @Override
    public String getAggrSessionId()
    {
        return aggrSessionId;
    }
    void setAggrSessionId(String xid)
    {
        aggrSessionId = xid;
    }

    @Override
    public String getAggrLoginName()
    {
        return aggrLoginName;
    }
    void setAggrLoginName(String xid)
    {
        aggrLoginName = xid;
    }

    @Override
    public String getAggrUserDn()
    {
        return aggrUserDn;
    }
    void setAggrUserDn(String xid)
    {
        aggrUserDn = xid;
    }

    @Override
    public java.net.InetAddress getAggrUserInetAddress()
    {
        return aggrUserInetAddress;
    }
    void setAggrUserInetAddress(String addr)
    {
        // Null, empty or "Unknown" (in any case) clears the address; any other text is parsed by
        // IpAddressUtil.
        if (addr != null && addr.length() != 0
            && !"Unknown".equalsIgnoreCase(addr))
        {
            aggrUserInetAddress = net.jalnero.smgt.lib.util.IpAddressUtil.getInetAddress(
                addr);
        }
        else
            aggrUserInetAddress = null;
    }

    @Override
    public String getAggrAccountingId()
    {
        return aggrAccountingId;
    }
    void setAggrAccountingId(String xid)
    {
        aggrAccountingId = xid;
    }

    @Override
    public String getAggrAuthUserId()
    {
        return aggrAuthUserId;
    }
    void setAggrAuthUserId(String xid)
    {
        aggrAuthUserId = xid;
    }

    @Override
    public synchronized void setProperty(String property)
    {
        // Null or empty input is ignored; the AttributeMap parses the string into a key and value.
        if (property == null || property.length() <= 0)
            return;
        this.properties.addKeyValue(property);
    }

    @Override
    public String[] getProperty()
    {
        // Returns null rather than an empty array; the array size comes from the map's size.
        if (this.properties == null || this.properties.isEmpty())
            return null;
        String temp [] = new String[this.properties.size()];
        this.properties.toStringSet().toArray(temp);
        return temp;
    }

    void setProperties(AttributeMap properties)
    {
        this.properties = properties;
    }

    public AttributeMap getProperties()
    {
        return this.properties;
    }
    @Override
    public synchronized void setSubstitution(String substitution)
    {
        if (substitution == null || substitution.length() <= 0)
            return;
        this.substitutions.add(substitution);
    }
    /**
     * Returns the live list, so changes the caller makes show up in this event.
     */
    public List getSubstitutions()
    {
        return this.substitutions;
    }

    @Override
    public synchronized void setAcctInterimTime(int interim)
    {
        // Keeps the shortest interval offered: starting from -1, calls with 300, 600 and 120 leave
        // 300 after the first two and 120 after the third.
        if (this.acctInterimTime == -1 || interim < this.acctInterimTime)
            this.acctInterimTime = interim;
    }

    @Override
    public int getAcctInterimTime()
    {
        return this.acctInterimTime;
    }

    @Override
    public synchronized void setSessionTimeout(int timeout)
    {
        // Same rule as the interim time: the first value replaces -1, and later values win only if
        // they are smaller.
        if (this.sessionTimeout == -1 || timeout < this.sessionTimeout)
            this.sessionTimeout = timeout;
    }

    @Override
    public synchronized int getSessionTimeout()
    {
        return this.sessionTimeout;
    }

    @Override
    public String[] getSubstitution()
    {
        if (substitutions != null && substitutions.size() > 0) {
            String temp [] = new String[substitutions.size()];
            return (String[])substitutions.toArray(temp);
        }
        return null;
    }

    public void setServiceSessionName(String serviceSessionName)
    {
        this.serviceSessionName = serviceSessionName;
    }

    @Override
    public String getServiceSessionName()
    {
        if (this.serviceSessionName != null
            && this.serviceSessionName.length() <= 0)
        {
            return null;
        }
        return this.serviceSessionName;
    }

    public void setServiceSessionTag(String tag)
    {
        this.serviceSessionTag = tag;
    }

    public String getServiceSessionTag()
    {
        if (this.serviceSessionTag != null
            && this.serviceSessionTag.length() <= 0)
        {
            return null;
        }
        return this.serviceSessionTag;
    }

    /**
     * Creates every collection the setters append to, and sets the numeric fields to -1 for unset;
     * it must run before any plugin touches the event.
     */
    private void initFields()
    {
        this.deniedReasons   = new StringBuffer();
        this.radiusClasses = new ArrayList();
        this.volumeQuota   = new EffectivePeriod();
        this.upstreamBandwidth = -1;
        this.downstreamBandwidth = -1;
        this.replyMessages = new ArrayList();
        this.spareList = new ArrayList();
        this.aggrSessionId = null;
        this.aggrLoginName = null;
        this.aggrUserDn    = null;
        this.aggrUserInetAddress = null;
        this.aggrAccountingId = null;
        this.aggrAuthUserId   = null;
        this.properties    = new AttributeMap();
        this.substitutions = new ArrayList();
        this.acctInterimTime = -1;
        this.sessionTimeout  = -1;
    }

    public ServiceAuthEvent(
        UserSession session,
        Service     service,
        String      loginId,
        String      password,
        String      sessionId)
    {
        super(session);
        initFields();

        this.loginId  = loginId;
        // The user and domain parts come from LoginNameParser; a null loginId is passed to it
        // unchanged.
        this.uid      = net.jalnero.smgt.sae.util.LoginNameParser.getInstance().parseUserName(
            loginId);
        this.domain   = net.jalnero.smgt.sae.util.LoginNameParser.getInstance().parseDomainName(
            loginId);
        this.password = password;
        this.service  = service;
        // papDn stays null without a session; otherwise it is the LCI id of the session's PAP.
        if (session != null)
            this.papDn = session.getPAP().getLciId();

        // The user part used in a generated id comes from loginId when one is given; otherwise it
        // is parsed from the session's login name, and stays null when there is neither.
        String userName = null;
        if (loginId != null)
            userName = uid;
        else if (session != null) {
            userName = net.jalnero.smgt.sae.util.LoginNameParser.getInstance().parseUserName(
                session.getLoginName());
        }

        if (sessionId != null) {
            super.sessionId = sessionId;
        }
        else {
            // The generated id has the form service:user:millis:counter, for example
            // "svc:u1:<millis>:42". The sequence counter keeps ids distinct within one
            // millisecond, and the service must be non-null on this path.
            super.sessionId =
                new StringBuffer()
                    .append(service.getName())
                    .append(':')
                    .append(userName)
                    .append(':')
                    .append(System.currentTimeMillis())
                    .append(':')
                    .append(SequenceGenerator.getInstance().nextCounter())
                    .toString();
        }
        this.idleTimeout = -1;  // Use the values from service profile.
        this.idleTimeoutSet = false;
    }
}
