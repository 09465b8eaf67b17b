/*
 * Holds the per-login attributes of a user session, built from strings and exposed through
 * UserClassificationContext. Most string getters turn null into an empty string, and lists are
 * created lazily when first read or added to. Several values accumulate instead of being replaced.
 * Repeated load services collect and are parsed into load and auto subscriptions on first request,
 * properties and substitutions collect, and the terminate time and accounting interim time keep
 * the earliest or smallest value given. A terminate time may be a bare clock time, which is placed
 * on today's or tomorrow's date.
 */
package net.jalnero.smgt.sae.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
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

import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.plugin.SubscriptionParser;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.session.UserClassificationContext;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserPluginConfig;

public class UserSessionState
    implements UserClassificationContext
{

    private static final int DEFAULT_FLAG = 1;
    /**
     * Both formatters are static and shared by every instance. SimpleDateFormat is not
     * thread-safe, so setTerminateTime holds the ZONED_TIME_FORMAT lock while it and its helpers
     * use them. The zoned pattern needs a numeric offset such as +0530.
     */
    private static final SimpleDateFormat ZONED_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final SimpleDateFormat LOCAL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private String loginName;

    private String loginType;
    private String userName;
    private String domainName;
    private String serviceBundle;
    private List radiusClass;
    private List replyMessages;
    private int sessionTimeout;
    private String retailerDn;
    private InetAddress userIp;
    private String loadSubscriptions;
    private String autoSubscriptions;
    private List loadServices;
    private String virtualRouterName;
    private String interfaceName;
    private String ifAlias;
    private String ifDesc;
    private String nasPortId;
    private String interfaceType;
    private String macAddress;
    private UserType userType;
    private InetAddress nasIp;
    private DhcpPacket dhcp;
    private String primaryUserName;
    /**
     * A set, so a property given twice is kept once; substitution is a list and keeps duplicates
     * in insertion order.
     */
    private Set property;
    private List substitution;
    private Date terminateTime;
    private int acctInterimTime;

    public UserSessionState(String loginType, String loginName, String serviceBundle, 
            String radiusClassLine, String replyMessageLine,
            String retailerDn, String userIp, String loadSubscriptions, 
            String autoSubscriptions, String loadServices, String virtualRouterName, 
            String interfaceName, String ifAlias, String ifDesc, String macAddress, String userType, 
            String nasIp, String primaryUserName, String nasPortId, String interfaceType) throws UnknownHostException
    {
        // Defaults come first so that userIp and nasIp keep their unknown-address placeholders
        // when their strings are null or empty, and so that sessionTimeout and acctInterimTime
        // start at -1.
        initDefaults();

        this.loginType = loginType;

        // Goes through the setter so userName and domainName are parsed from the login name too.
        setLoginName(loginName);

        this.serviceBundle = serviceBundle;
        // A null or empty line leaves the field null; the getters create an empty list on demand.
        this.radiusClass = splitToList(radiusClassLine);
        this.replyMessages = splitToList(replyMessageLine);
        this.retailerDn = retailerDn;

        if (userIp != null && userIp.length() != 0) 
        {
            // getByName accepts a literal address or a host name it may resolve, and its
            // UnknownHostException leaves the constructor.
            this.userIp = InetAddress.getByName(userIp);
        }
        this.loadSubscriptions = loadSubscriptions;
        this.autoSubscriptions = autoSubscriptions;
        this.loadServices = splitToList(loadServices);

        this.virtualRouterName = virtualRouterName;
        this.interfaceName = interfaceName;
        this.ifAlias = ifAlias;
        this.ifDesc = ifDesc;
        this.macAddress = macAddress;
        this.userType = UserType.getByName(userType);
        if (nasIp != null && nasIp.length() != 0)
        {
            this.nasIp = InetAddress.getByName(nasIp);
        }
        this.primaryUserName = primaryUserName;

        this.nasPortId = nasPortId;
        this.interfaceType = interfaceType;
    }
    
    private final void initDefaults() 
    {
        sessionTimeout = -1;
        userIp = UserSession.UNKNOWN_INET_ADDRESS;
        this.loadSubscriptions = null;
        this.autoSubscriptions = null;
        this.loadServices = null;
        this.nasIp = IpAddressUtil.UNKNOWN_INET_ADDRESS;       
        this.property = new HashSet();
        this.substitution = new ArrayList();
        this.terminateTime = null;
        this.acctInterimTime = -1;
    }

    public String getLoginType()
    {
        return loginType == null ? "" : loginType;
    }

    public String getLoginName()
    {
        return loginName == null ? "" : loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
        // Both parts are derived here and cached, so changing the login name must go through this
        // method to keep them consistent.
        this.userName = LoginNameParser.getInstance().parseUserName(loginName);
        this.domainName = LoginNameParser.getInstance().parseDomainName(loginName);
    }

    public String getUserName()
    {
        return userName == null ? "" : userName;
    }

    public String getDomainName()
    {
        return domainName == null ? "" : domainName;
    }

    public String getServiceBundle()
    {
        return serviceBundle == null ? "" : serviceBundle;
    }

    /**
     * The internal list itself is returned, so a caller adding to it changes this session's RADIUS
     * classes.
     */
    public List getRadiusClass()
    {
        if (radiusClass == null)
        {
            radiusClass = new ArrayList();
        }
        return radiusClass;
    }

    public InetAddress getUserIp()
    {
        return userIp;
    }

    public void setUserIp(InetAddress userIp)
    {
        this.userIp = userIp;
    }

    public String getVirtualRouterName()
    {
        return virtualRouterName == null ? "" : virtualRouterName;
    }

    public String getInterfaceName()
    {
        return interfaceName == null ? "" : interfaceName;
    }

    public String getIfAlias()
    {
        return ifAlias == null ? "" : ifAlias;
    }

    public String getIfDesc()
    {
        return ifDesc == null ? "" : ifDesc;
    }

    public String getInterfaceType()
    {
        return interfaceType == null ? "" : interfaceType;
    }

    public String getNasPortId()
    {
        return nasPortId == null ? "" : nasPortId;
    }

    public String getMacAddress()
    {
        return macAddress == null ? "" : macAddress;
    }

    public UserType getUserType()
    {
        return userType;
    }

    public String getRetailerDn()
    {
        return retailerDn == null ? "" : retailerDn;
    }

    public InetAddress getNasIp()
    {
        return nasIp;
    }

    /**
     * Returns the stored DHCP packet, creating an empty packet if none is set.
     */
    public DhcpPacket getDhcp()
    {
        if (dhcp == null)
        {
            byte rawBytes[] = null;

            if (rawBytes == null)
            {
                rawBytes = new byte[0];
            }
            dhcp = new DhcpPacketImpl(rawBytes);
        }
        return dhcp;
    }

    public String getPrimaryUserName()
    {
        return primaryUserName == null ? "" : primaryUserName;
    }

    public void setServiceBundle(String serviceBundle)
    {
        this.serviceBundle = serviceBundle;
    }

    public void addRadiusClass(String radiusClass)
    {
        if (this.radiusClass == null)
        {
            this.radiusClass = new ArrayList();
        }
        this.radiusClass.add(radiusClass);
    }

    public void addReplyMessage(String replyMessage)
    {
        if (this.replyMessages == null)
        {
            this.replyMessages = new ArrayList();
        }
        this.replyMessages.add(replyMessage);
    }

    public List getReplyMessages()
    {
        if (this.replyMessages == null)
        {
            this.replyMessages = new ArrayList();
        }
        return this.replyMessages;
    }

    public void setSessionTimeout(int sessionTimeout)
    {
        this.sessionTimeout = sessionTimeout;
    }

    public int getSessionTimeout()
    {
        return sessionTimeout;
    }

    public String getLoadServices()
    {
        String rtn = null;
        // Only the first recorded load service is returned, even after setLoadServices has
        // appended more.
        if (this.loadServices != null) rtn = (String) this.loadServices.get(0);
        return rtn;
    }

    public synchronized void setLoadServices(String loadServices)
    {
    // Null is ignored; every other value, duplicates included, is appended and later feeds
    // subscription resolution.
    if (loadServices == null) return;
        if (this.loadServices == null)
        {
            this.loadServices = new ArrayList();
        }
        this.loadServices.add(loadServices);
    }

    /** This method will loop over all set load-service and parse out the load-subscriptions that
    have been set within those
    */
    public synchronized String getLoadSubscriptions()
    {
        // Subscriptions are resolved lazily from the load-services on first access
        resolveLoadSubscriptions();
        return loadSubscriptions; 
    }
    
    /** This method will loop over all set load-service and parse out the auto-subscriptions that
    have been set within those
    */
    public synchronized String getAutoSubscriptions() 
    { 
        // Subscriptions are resolved lazily from the load-services on first access
        resolveAutoSubscriptions();
        return autoSubscriptions ; 
    }

    /**
     * Resolve LoadSubscription string from 'deferred' state if possible and necessary
     */
    private final void resolveLoadSubscriptions()
    {
        // Resolution runs only while loadSubscriptions is null. A value given to the constructor
        // or produced earlier is returned unchanged, so load services appended after that are not
        // reflected. If the parser yields null, the next call tries again.
        if (this.loadServices == null || this.loadServices.isEmpty() == true) return;
        if (this.loadSubscriptions != null) return;

        Iterator iter = this.loadServices.iterator();
        while (iter.hasNext())
        {
            // Each load service is passed with the result so far, folding the list in order:
            // services A then B give parse(B, parse(A, null)).
            this.loadSubscriptions = SubscriptionParser.getInstance()
                                                       .parseLoadSubscriptions((String) iter.next(),
                                                                               this.loadSubscriptions);
        }
    }
    
    /**
     * Resolve AutoSubscription string from 'deferred' state if possible and necessary
     */
    private final void resolveAutoSubscriptions()
    {
        if (this.loadServices == null || this.loadServices.isEmpty() == true) return;
        if (this.autoSubscriptions != null) return;

        Iterator iter = this.loadServices.iterator();
        while (iter.hasNext())
        {
            this.autoSubscriptions = SubscriptionParser.getInstance()
                                                       .parseAutoSubscriptions((String) iter.next(),
                                                                               this.autoSubscriptions);
        }
    }

    public synchronized void setProperty(String property)
    {
        if (property != null && property.length() > 0)
        {
            this.property.add(property);
        }
    }
    
    public Set getProperty() 
    {  
        return this.property;
    }

    public synchronized void setSubstitution(String substitution)
    {
        if (substitution != null && substitution.length() > 0)
        {
            this.substitution.add(substitution);            
        }
    }

    public List getSubstitution() 
    {  
        return this.substitution;
    }

    /**
     * Puts a bare time onto a full date. The first 11 characters of the current zoned timestamp
     * give the yyyy-MM-ddT prefix, which is kept if that moment is still ahead; otherwise
     * tomorrow's date is used. Returns null when neither format parses, which makes
     * setTerminateTime ignore the value.
     */
    private final synchronized String normalizeTerminateTime(String aTime)
    {
        String year = null;
        String month = null;
        String day = null;
        String normalDate = null;

        // Get current time based on default timezone
        // Grab the yyyy-mm-ddT part
        String currentDateInfo = ZONED_TIME_FORMAT.format(new Date());
        String datePart = currentDateInfo.substring(0,11);

        ParseException invalidTime = null;
        Date termTime = null;

        // If this fails try even local time
        try
        {
            // The local format is tried only if the zoned one rejects the text, and invalidTime
            // stays set only when both fail.
            termTime = ZONED_TIME_FORMAT.parse(datePart + aTime);
        }
        catch (ParseException e)
        {
            invalidTime = e;

            try
            {
                termTime = LOCAL_TIME_FORMAT.parse(datePart + aTime);
                invalidTime = null;
            }
            catch (ParseException e2)
            {
                invalidTime = e2;
            }
        }
        if (invalidTime != null) return null;

        // A time already passed today means that clock time tomorrow: 01:00:00 given at 23:00
        // becomes the next day's 01:00:00.
        if (termTime.getTime() > System.currentTimeMillis())
        {
            // Use current day
            normalDate = datePart + aTime;
        }
        else
        {
            //Use next day based on default tz
            GregorianCalendar gregCal = new GregorianCalendar();
            gregCal.add(Calendar.DATE,1);

            year = Integer.toString(gregCal.get(Calendar.YEAR));
            // Calendar months are zero-based, hence the +1. Month and day are not zero-padded
            // here, unlike the prefix used for today.
            month = Integer.toString(gregCal.get(Calendar.MONTH)+1);
            day = Integer.toString(gregCal.get(Calendar.DAY_OF_MONTH));

            normalDate = year + '-'
                       + month + '-'
                       + day + 'T'
                       + aTime;
        }

        return normalDate;
    }

    /*
     * Convert format from [+-]xx:yy to [+-]xxyy so that our timestamp
     * formatters works.
     */
    private final synchronized String stripTimezoneColon(String aTime)
    {
        // Example: in 23:00:00+05:30 the plus is at index 8 and the colon is 3 characters later,
        // so index 11 is dropped, giving 23:00:00+0530.
        int timezoneStart = aTime.indexOf("+");

        // Handle case for day to year date formats: xx:xx:xx-yy:yy
        if (timezoneStart == -1)
        {
            timezoneStart = aTime.lastIndexOf("-");
            // Without a plus, the last minus is taken as a negative offset, except at index 7, the
            // dash after the month in a yyyy-MM-dd prefix, where the text has a date but no
            // offset.
            if(timezoneStart == 7)
            {
                timezoneStart = -1;
            }
        }

        if (timezoneStart == -1)
        {
            return aTime;
        }

        int colonIndex = aTime.substring(timezoneStart).indexOf(":");

        if (colonIndex == -1)
        {
            return aTime;
        }

        // We need to remove the colon that comes after plus or -
        if (aTime.length() > timezoneStart + colonIndex)
        {
            String newTime = new StringBuffer(aTime.substring(0, timezoneStart + colonIndex))
                              .append(aTime.substring(timezoneStart + colonIndex + 1)).toString();

            return newTime;
        }
        else
        {
            return aTime;
        }
    }

    /**
     * Null and empty values are ignored. A date-time or a bare time, with or without an offset,
     * replaces the stored time only when it is earlier.
     */
    public synchronized void setTerminateTime(String aTime)
    {
          if (aTime == null) return;
          if (aTime.length() == 0) return;

          // The formatters are shared by all sessions, so they are used under one common lock.
          synchronized (ZONED_TIME_FORMAT)
          {
          // Only allow earliest time
          String normalDate = stripTimezoneColon(aTime);
          ParseException invalidTime = null;

          // A first colon at index 2 or less means the text starts with a clock time rather than a
          // date. A bare time that cannot be parsed ends the call with no change.
          if (normalDate.indexOf(":") <= 2)
          {
              String nextDate = normalizeTerminateTime(normalDate);

              if (nextDate != null)
              {
                  normalDate = nextDate;
              }
              else
              {
                  return;
              }
          }

          Date termTime = null;
          // If this fails try even local time
          try
          {
              termTime = ZONED_TIME_FORMAT.parse(normalDate);
          }
          catch (ParseException e)
          {
              invalidTime = e;

              try
              {
                  termTime = LOCAL_TIME_FORMAT.parse(normalDate);
                  invalidTime = null;
              }
              catch (ParseException e2)
              {
                  invalidTime = e2;
              }
          }
          if (invalidTime != null) return;

          // The first valid time is always stored, and later ones replace it only when they are
          // earlier.
          if (this.terminateTime == null
                 || termTime.compareTo(this.terminateTime) < 0 ) this.terminateTime = termTime;
          }

          return;
    }

    public Date getTerminateTime()
    {
        return this.terminateTime;
    }

    public synchronized void setAcctInterimTime(int acctInterimTime)
    {
        // -1 means unset, so the first call stores its argument and later calls only lower it:
        // 600, then 300, then 900 leaves 300.
        if (this.acctInterimTime == -1
               || acctInterimTime < this.acctInterimTime) this.acctInterimTime = acctInterimTime;

        return;
    }

    public int getAcctInterimTime()
    {
        return this.acctInterimTime;
    }

    /**
     * Returns the retailer's DN from the global access manager as text, or an empty string when
     * there is no access manager, no retailer, or no DN.
     */
    private final String lookupRetailerDn(String domainName, String retailerName)
    {
      String rtn = null;
      DN dn = null;
      AccessManager accessManager = AccessManager.getAccessManager();
      UserPluginConfig uplugin = null;

      if (accessManager == null) return "";

      uplugin = accessManager.getUserDB()
                             .getRetailer(domainName, retailerName);

      if (uplugin != null) dn = uplugin.getDn();
      if (dn != null) rtn = dn.toString();

      return rtn == null ? "" : rtn;
    }

    public Object clone()
    {
        // TODO clean up this useless clone method.
        return null;
    }

    private final List splitToList(String aLine)
    {
        if (aLine == null) return null;
        if (aLine.length() == 0) return null;

        List rtn = null;
        // Splits on single spaces, so "a  b" yields a, an empty entry, and b. A string of only
        // spaces splits to an empty array, which leaves rtn null, and null is returned.
        String parts[] = aLine.split(" ");

        int i = parts.length;  
        if (i > 0) rtn = new ArrayList(i);

          for (int index = 0; index < i; index++) rtn.add(parts[index]);

        return rtn;
    }

    // No-op accessors
    public void setIcc(InterfaceClassificationContext aContext) {}
    public InterfaceClassificationContext getIcc() { return null;}
    public void setPAP(SapLciBinding aBinding) { return; }
}
