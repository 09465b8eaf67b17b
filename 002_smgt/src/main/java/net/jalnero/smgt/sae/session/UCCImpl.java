package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.plugin.SubscriptionParser;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class UCCImpl
        implements Externalizable, UserClassificationContext, Cloneable {
    static final long serialVersionUID = 5718020872673378358L;
    /**
     * The debug stream for this class.
     */
    protected static LogWriter debug = LogWriter.getLogWriter(UCCImpl.class.getSimpleName(), (byte) 10);
    /**
     * The logfile to which errors will be written.
     */
    protected static LogWriter error = LogWriter.getLogWriter(UCCImpl.class.getSimpleName(), (byte) 50);

    private static final int formatVersion = 2;

    private static final SimpleDateFormat zonedFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final SimpleDateFormat plainFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private static synchronized Date parseDate(SimpleDateFormat format, String text)
            throws ParseException {
        return format.parse(text);
    }

    private static synchronized String formatDate(SimpleDateFormat format, Date date) {
        return format.format(date);
    }

    private String loginType;
    private String loginName;          // PAP user name.
    private String userName;           // PAP user name.
    private String domainName;         // PAP domain name.
    private String serviceBundle;      // From PAP
    private List radiusClasses;       // From PAP

    private List replyMessages;

    private int sessionTimeout;   // Defaults to -1

    private String retailerDn;     // Computed lazily
    private DhcpPacket dhcp;
    private SubscriberInfo pap;
    private InterfaceClassificationContext icc;
    private InetAddress userIp;

    private String loadSubscriptions;
    private String autoSubscriptions;
    private List loadServices;

    private int acctInterimTime;

    private Set properties;
    private List substitutions;
    private Date terminateTime;

    /**
     * Associate a PAP with this context.
     */
    public void setPAP(SapLciBinding sapLciBinding) {
        // A null binding keeps any earlier pap and icc.
        if (sapLciBinding != null) {
            pap = sapLciBinding.getLci();
            icc = sapLciBinding.getClassificationContext();
        }
        // Always replaced, so RADIUS classes added before this call are dropped.
        radiusClasses = new ArrayList();
        // PORTAL logins take neither the service bundle nor the RADIUS class from the PAP.
        if (!"PORTAL".equals(loginType) &&
                (pap != null)) {
            serviceBundle = pap.getServiceBundle();
            String s = pap.getRadiusClass();
            if ((s != null) && (s.length() > 0)) {
                addRadiusClass(s);
            }
        }
        // Basic pap settings for USER_IP come here:
        if (pap != null) {
            setUserIp(pap.getUserIp());
            // An explicitly set login name wins over the PAP's primary user name.
            if ((loginName == null) || (loginName.length() == 0)) {
                setLoginName(pap.getPrimaryUserName());
            }
        }
    }

    public void setIcc(InterfaceClassificationContext icc) {
        this.icc = icc;
    }

    public InterfaceClassificationContext getIcc() {
        return (icc);
    }

    /**
     * Sets the login type.
     */
    void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Gets the login type.
     *
     * @return loginType The login type.
     */
    public String getLoginType() {
        if (loginType == null) {
            return "";
        } else {
            return loginType;
        }
    }

    /**
     * Returns the login name for this user.
     */
    public String getLoginName() {
        if (loginName == null) {
            return "";
        } else {
            return loginName;
        }
    }

    /**
     * Sets the login name and derives the user and domain names from it.
     *
     * @param loginName
     */
    public void setLoginName(String loginName) {
        // User and domain names are always re-derived here, so they stay consistent with
        // loginName.
        this.loginName = loginName;
        userName = LoginNameParser.getInstance().parseUserName(loginName);
        domainName = LoginNameParser.getInstance().parseDomainName(loginName);
    }

    public String getUserName() {
        return (userName == null) ? "" : userName;
    }

    public String getDomainName() {
        return (domainName == null) ? "" : domainName;
    }

    public String getServiceBundle() {
        if (serviceBundle == null) {
            return "";
        } else {
            return serviceBundle;
        }
    }

    /**
     * Returns the list of RADIUS class values
     * associated with the context.
     *
     * @return a <tt>List</tt> of values.
     */
    public List getRadiusClass() {
        if (radiusClasses == null) {
            radiusClasses = new ArrayList();
        }
        return radiusClasses;
    }

    public synchronized InetAddress getUserIp() {
        return userIp;
    }

    /**
     * null is stored as IpAddressUtil.UNKNOWN_INET_ADDRESS, so getUserIp() never returns null once
     * constructed.
     */
    public synchronized void setUserIp(InetAddress userIp) {
        if (userIp == null) {
            this.userIp = IpAddressUtil.UNKNOWN_INET_ADDRESS;
        } else {
            this.userIp = userIp;
        }
    }

    public String getVirtualRouterName() {
        if (icc == null) {
            return "";
        } else {
            String s = icc.getVirtualRouterName();
            return (s == null) ? "" : s;
        }
    }

    public String getInterfaceName() {
        if (icc == null) {
            return "";
        } else {
            String s = icc.getInterfaceName();
            return (s == null) ? "" : s;
        }
    }

    public String getIfAlias() {
        if (icc == null) {
            return "";
        } else {
            String s = icc.getIfAlias();
            return (s == null) ? "" : s;
        }
    }

    public String getIfDesc() {
        if (icc == null) {
            return "";
        } else {
            String s = icc.getIfDesc();
            return (s == null) ? "" : s;
        }
    }

    public String getInterfaceType() {
        if (icc == null) {
            return "";
        } else {
            String s = icc.getInterfaceType();
            return (s == null) ? "" : s;
        }
    }

    /**
     * Returns the NAS-Port-Id associated with the interface to which
     * the UCC applies.
     */
    public String getNasPortId() {
        if (icc == null) {
            return "";
        } else {
            String s = icc.getNasPortId();
            return (s == null) ? "" : s;
        }
    }

    public String getMacAddress() {
        if (pap == null) {
            return "";
        } else {
            String s = pap.getMacAddress();
            return (s == null) ? "" : s;
        }
    }

    public UserType getUserType() {
        if (pap == null) {
            return null;
        } else {
            return pap.getUserType();
        }
    }

    /**
     * Any non-null result is cached, including an empty string, so the lookup runs at most once. A
     * later change of domain or interface does not refresh it.
     */
    public String getRetailerDn() {
        if (retailerDn == null) {
            retailerDn = lookupRetailerDn(getDomainName(),
                    (icc == null) ? "" : icc.getVirtualRouterName());
        }
        return retailerDn;
    }

    public InetAddress getNasIp() {
        return (icc == null) ? IpAddressUtil.UNKNOWN_INET_ADDRESS : icc.getNasIp();
    }

    /**
     * Returns an instance of DhcpPacket.  The instantiation is "lazy": the
     * packet is built from the PAP's DHCP options on first use and then reused.
     */
    public DhcpPacket getDhcp() {
        // With no PAP or no options, the packet is built from an empty option array.
        if (dhcp == null) {
            byte[] options = null;
            if (pap != null) {
                options = pap.getDhcpOptions();
            }
            if (options == null) {
                options = new byte[0];
            }
            dhcp = new DhcpPacketImpl(options);
        }
        return dhcp;
    }

    public String getPrimaryUserName() {
        if (pap == null) {
            return "";
        } else {
            String s = pap.getPrimaryUserName();
            return (s == null) ? "" : s;
        }
    }

    /**
     * Sets the service bundle for the user session associated
     * with the context.
     *
     * @param serviceBundle the name of the service bundle.
     */
    public void setServiceBundle(String serviceBundle) {
        this.serviceBundle = serviceBundle;
    }

    /**
     * Adds a RADIUS class value for the user session associated
     * with the context.
     *
     * @param radiusClass the value of the RADIUS class attribute.
     */
    public void addRadiusClass(String radiusClass) {
        if (radiusClasses == null) {
            radiusClasses = new ArrayList();
        }
        radiusClasses.add(radiusClass);
    }

    public void addReplyMessage(String replyMessage) {
        if (replyMessages == null) {
            replyMessages = new ArrayList();
        }
        replyMessages.add(replyMessage);
    }

    public List getReplyMessages() {
        if (replyMessages == null) {
            replyMessages = new ArrayList();
        }
        return replyMessages;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Returns only the first service added, or null if none has been added.
     */
    public String getLoadServices() {
        String str = null;

        if (loadServices != null) {
            str = (String) loadServices.get(0);
        }

        return (str);
    }

    /**
     * Adds a load services string.
     *
     * @param service can be called multiple times to add load services
     */
    public synchronized void setLoadServices(String service) {
        if (service == null) {
            return;
        }

        if (loadServices == null) {
            loadServices = new ArrayList();
        }

        loadServices.add(service);
    }

    /**
     * This method will parse all the load services, and store it in a
     * String so that get loadSubscription can give the parsed output back
     */
    public synchronized String getLoadSubscriptions() {
        resolveLoadSubscriptions();
        return loadSubscriptions;
    }

    /**
     * This method will parse all the load services, and store it in a
     * String so that get autoSubscription can give the parsed output back
     */
    public synchronized String getAutoSubscriptions() {
        resolveAutoSubscriptions();
        return autoSubscriptions;
    }

    /**
     * This is an internal helper method to check if services have been parsed
     * or not. If not then parse all the service and store it in a string.
     */
    private final void resolveLoadSubscriptions() {
        // The parsed result is cached once it is non-null, so services added afterwards are not
        // parsed again. Each parser call receives the result accumulated so far.
        if ((loadServices == null) || (loadServices.isEmpty()))
            return;

        // if services have been parsed then return
        if (loadSubscriptions != null)
            return;

        // parse services
        for (Iterator i = loadServices.iterator(); i.hasNext(); ) {
            loadSubscriptions = SubscriptionParser.getInstance().parseLoadSubscriptions((String)
                            i.next(),
                    loadSubscriptions);
        }
    }

    /**
     * This is an internal helper method to check if services have been parsed
     * or not. If not then parse all the service and store it in a string.
     */
    private final void resolveAutoSubscriptions() {
        // Same caching rule as resolveLoadSubscriptions(), kept in a separate cache.
        if ((loadServices == null) || (loadServices.isEmpty()))
            return;

        // if services have been parsed then return
        if (autoSubscriptions != null)
            return;

        // parse services
        for (Iterator i = loadServices.iterator(); i.hasNext(); ) {
            autoSubscriptions = SubscriptionParser.getInstance().parseAutoSubscriptions((String)
                            i.next(),
                    autoSubscriptions);
        }
    }

    /**
     * Set property string
     */
    public synchronized void setProperty(String str) {
        if (str != null && str.length() > 0)
            properties.add(str);
    }

    /**
     * Returns a list of properties
     */
    public Set getProperty() {
        return properties;
    }

    /**
     * Set substitution string
     */
    public synchronized void setSubstitution(String str) {
        if (str != null && str.length() > 0)
            substitutions.add(str);
    }

    /**
     * Returns a list of substitution strings
     */
    public List getSubstitution() {
        return substitutions;
    }

    /**
     * Parse the input to extend to the next 24 hour period.
     */
    private final synchronized String expandTimeOfDay(String input) {
        // The first 11 characters of the formatted current time are the "yyyy-MM-dd'T'" date
        // prefix.
        String dateStr = formatDate(zonedFormat, new Date()).substring(0, 11);

        Date then = null;

        try {
            then = parseDate(zonedFormat, dateStr + input);
        } catch (ParseException pe) {
            try {
                then = parseDate(plainFormat, dateStr + input);
            } catch (ParseException pe2) {
                return null;
            }
        }

        String now;
        // If the time equals the current millisecond or is already past, it is placed on the next
        // calendar day.
        if (then.getTime() > System.currentTimeMillis()) {
            now = dateStr + input;
        } else { // Doesn't occur until tomorrow
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DATE, 1);
            // These date fields are not zero-padded.
            String year = Integer.toString(calendar.get(Calendar.YEAR));
            String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
            String day = Integer.toString(calendar.get(Calendar.DATE));

            now = year + '-' + month + '-' + day + 'T' + input;
        }

        return now;
    }

    /**
     * Removes the colon from a trailing zone offset so the "Z" pattern can parse it; for example
     * "18:30:00+02:00" becomes "18:30:00+0200". Input with no zone offset is returned unchanged.
     */
    private final synchronized String stripTimezoneColon(String input) {
        String result = "";

        // "+" indicates timezone specification
        int timezoneIndex = input.indexOf("+");

        if (timezoneIndex == -1) {
            // "-" could indicate timezone specification
            timezoneIndex = input.lastIndexOf("-");

            // but it could also indicate date
            // yyyy-MM-dd'T'HH:mm:ss[Z]
            // 01234567890123456789012
            if (timezoneIndex == 7) {
                timezoneIndex = -1;
            }  // "-" indicates date, not timezone
        }

        if (timezoneIndex != -1) {
            // parse timeZoneStr; colon position relative to the timezone start
            int colonIndex = input.substring(timezoneIndex).indexOf(":");

            if ((colonIndex != -1) && (input.length() > timezoneIndex + colonIndex)) {
                result = input.substring(0, timezoneIndex + colonIndex) +
                        input.substring(timezoneIndex + colonIndex + 1);
            } else {
                result = input;
            } // no timezone specified so we can just return input
        } else {
            result = input;
        } // no timezone specified so we can just return input

        return result;
    }

    public synchronized void setTerminateTime(String input) {
        if ((input == null) || (input.length() == 0))
            return;

        // convert timezone string to join timezone strings of style
        // -05:00 to -0500 for example
        String termTimeStr = stripTimezoneColon(input);

        // pre-parse input check if the input is an expiration time
        // or is scheduled to occur on the next day.
        if (termTimeStr.indexOf(":") <= 2) {
            if ((termTimeStr = expandTimeOfDay(termTimeStr)) == null)
                return;
        }

        Date termTimeDate = null;

        // first let's try parsing for timezone
        try {
            termTimeDate = parseDate(zonedFormat, termTimeStr);
            // Across calls only the earliest parsed time is kept. Input that is empty or cannot be
            // parsed is ignored.
            if (terminateTime == null) {
                // has a timezone and first time
                terminateTime = termTimeDate;
            } else if (termTimeDate.compareTo(terminateTime) < 0) {
                // set terminateTime if termTimeDate
                // is smaller than terminateTime
                terminateTime = termTimeDate;
            }
        }
        // But if no timezone appears, try parsing without
        catch (ParseException pe) {
            try {
                termTimeDate = parseDate(plainFormat, termTimeStr);
                if (terminateTime == null) {
                    // has no timezone and first time
                    terminateTime = termTimeDate;
                } else if (termTimeDate.compareTo(terminateTime) < 0) {
                    // set terminateTime if termTimeDate
                    // is smaller than terminateTime
                    terminateTime = termTimeDate;
                }
            } catch (ParseException pe2) {
            }
        }
    }

    public Date getTerminateTime() {
        return terminateTime;
    }

    public synchronized void setAcctInterimTime(int acctInterimTime) {
        // -1 means unset. Otherwise only a smaller interval replaces the stored one.
        if ((this.acctInterimTime == -1) || (acctInterimTime < this.acctInterimTime)) {
            this.acctInterimTime = acctInterimTime;
        }
    }

    public int getAcctInterimTime() {
        return acctInterimTime;
    }

    /**
     * Looks up the retailer in the user database by domain name and virtual
     * router name. Returns the retailer's DN, or an empty string if none is found.
     */
    private final String lookupRetailerDn(String domainName, String virtualRouterName) {
        DN dn = null;

        // Return an empty string if no access manager is available.
        AccessManager accessManager = AccessManager.getAccessManager();
        if (accessManager == null) {
            return "";
        }

        UserPluginConfig retailer = accessManager.getUserDB().getRetailer(domainName, virtualRouterName);
        if (retailer != null) {
            dn = retailer.getDn();
        }

        if (dn == null) {
            return "";
        } else {
            return dn.toString();
        }
    }

    /**
     * Calling getRetailerDn() and getDhcp() here runs the lookup and builds the packet, then
     * caches both.
     */
    public String toString() {
        return "loginType=" + getLoginType() + ", " +
                "loginName=" + getLoginName() + ", " +
                "userName=" + getUserName() + ", " +
                "domainName=" + getDomainName() + ", " +
                "serviceBundle=" + getServiceBundle() + ", " +
                "radiusClass=" + getRadiusClass() + ", " +
                "userIp=" + getUserIp().getHostAddress() + ", " +
                "virtualRouterName=" + getVirtualRouterName() + ", " +
                "interfaceName=" + getInterfaceName() + ", " +
                "ifAlias=" + getIfAlias() + ", " +
                "ifDesc=" + getIfDesc() + ", " +
                "nasPortId=" + getNasPortId() + ", " +
                "macAddress=" + getMacAddress() + ", " +
                "retailerDn=" + getRetailerDn() + ", " +
                "nasIp=" + getNasIp().getHostAddress() + ", " +
                "dhcp=" + getDhcp() + ", " +
                "primaryUserName=" + getPrimaryUserName();
    }

    /**
     * A shallow copy: pap, icc, dhcp, userIp and retailerDn are shared with the original. Login,
     * subscription and limit state is reset, and properties and substitutions get new collections
     * so the copy does not add to the original's.
     */
    public Object clone() {
        try {
            UCCImpl copy = (UCCImpl) super.clone();
            // Clearing the login name also re-derives userName and domainName from null.
            copy.setLoginName(null);
            // Values below are reset rather than copied
            copy.loadSubscriptions = null;
            copy.autoSubscriptions = null;
            copy.loadServices = null;
            copy.serviceBundle = null;
            copy.radiusClasses = null;
            copy.replyMessages = null;
            copy.sessionTimeout = -1;
            copy.acctInterimTime = -1;
            copy.properties = new HashSet();
            copy.substitutions = new ArrayList();
            copy.terminateTime = null;

            return copy;
        } catch (CloneNotSupportedException impossible) {
            return null;
        }
    }

    /**
     * The no-arg constructor runs first, so fields not read here keep the values set by
     * resetFields(). The body is a nested object stream with a byte length in front, so the
     * version and length can be read before it.
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        int formatVersion = in.readInt();
        byte[] buf = new byte[in.readInt()];
        in.readFully(buf);
        ObjectInput oin = new ObjectInputStream(new ByteArrayInputStream(buf));
        int n;
        int ip = 0;

        if (formatVersion >= 1) {
            loginType = oin.readUTF();
            loginName = oin.readUTF();
            userName = LoginNameParser.getInstance().parseUserName(loginName);
            domainName = LoginNameParser.getInstance().parseDomainName(loginName);
            serviceBundle = oin.readUTF();
            // This int is used only when formatVersion is 1. For version 2 the full address read
            // later replaces it.
            ip = oin.readInt();
            n = oin.readInt();
            radiusClasses = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                radiusClasses.add(oin.readUTF());
            }
            n = oin.readInt();
            replyMessages = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                replyMessages.add(oin.readUTF());
            }
        }
        if (formatVersion >= 2) {
            // The length is stored in one byte; 4 or 16 for IPv4 or IPv6.
            byte[] addr = new byte[oin.readByte()];
            oin.readFully(addr);
            userIp = IpAddressUtil.getInetAddress(addr);
        } else {
            userIp = IpAddressUtil.getInetAddress(ip);
        }

        oin.close();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ObjectOutput oout = new ObjectOutputStream(buf);
        oout.writeUTF(getLoginType());
        oout.writeUTF(getLoginName());
        oout.writeUTF(getServiceBundle());
        // The field order must match readExternal(): strings, a 4-byte slot, the two counted
        // lists, then the length-prefixed address.
        byte[] addr = userIp.getAddress();
        // Either branch writes exactly 4 bytes, so version-1 readers can still readInt() here.
        // Non-IPv4 addresses only round-trip through the trailing address.
        if (addr.length == 4) {
            oout.write(addr);
        } else {
            // Fake a value to write for backward compatibility.
            oout.writeInt(0);
        }
        List vs;
        vs = getRadiusClass();
        oout.writeInt(vs.size());
        for (Iterator it = vs.iterator(); it.hasNext(); ) {
            oout.writeUTF((String) it.next());
        }
        vs = getReplyMessages();
        oout.writeInt(vs.size());
        for (Iterator it = vs.iterator(); it.hasNext(); ) {
            oout.writeUTF((String) it.next());
        }
        oout.writeByte(addr.length);
        oout.write(addr);
        oout.close();

        // The version goes outside the nested buffer so a reader can branch on it before parsing
        // the body.
        out.writeInt(formatVersion);
        out.writeInt(buf.size());
        out.write(buf.toByteArray());
    }

    /**
     * -1 marks sessionTimeout and acctInterimTime as unset. properties and substitutions must be
     * non-null, because setProperty() and setSubstitution() add to them without checking.
     */
    private final void resetFields() {
        sessionTimeout = -1;
        userIp = IpAddressUtil.UNKNOWN_INET_ADDRESS;
        loadSubscriptions = null;
        autoSubscriptions = null;
        loadServices = null;
        acctInterimTime = -1;
        properties = new HashSet();
        substitutions = new ArrayList();
        terminateTime = null;
    }

    public UCCImpl() {
        resetFields();
    }

    /**
     * @param loginType the login type
     */
    public UCCImpl(String loginType) {
        resetFields();
        this.loginType = loginType;
    }

    /**
     * Create an instance from the given PAP.
     *
     * @param loginType     the login type
     * @param sapLciBinding the PAP binding to associate with this context
     */
    public UCCImpl(String loginType, SapLciBinding sapLciBinding) {
        this(loginType);
        setPAP(sapLciBinding);
    }
}
