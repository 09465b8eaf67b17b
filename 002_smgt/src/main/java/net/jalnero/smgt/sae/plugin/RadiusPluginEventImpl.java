/*
 * Adapts one PluginEvent to the RadiusPluginEvent interface. Fields that every PluginEvent
 * declares are forwarded directly. Fields that only some event subtypes carry go through
 * instanceof chains that cast to the first matching subtype and call its getter or setter. The
 * order of each chain decides which subtype wins if an event matches more than one test. The local
 * NAS address and identifier are kept in the wrapper, not read from the event, and are fixed by
 * the constructor. Setters write into the wrapped event, so their effects are seen by whoever
 * holds getEvent().
 */
package net.jalnero.smgt.sae.plugin;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

import net.jalnero.smgt.sae.radiuslib.RadiusPluginEvent;

// Exposes a wrapped PluginEvent through the RadiusPluginEvent interface.
// Getters that do not apply to the wrapped event type return null or -1;
// setters that do not apply return false.

public class RadiusPluginEventImpl  implements RadiusPluginEvent  {

    /**
     * Both local NAS values are whatever the constructor received and need not match getNasIp or
     * getNasInetAddress, which are read from the wrapped event.
     */
    public long getLocalNasIp() { return localNasIp; }
    public String getLocalNasId() { return localNasId; }
    /**
     * Only TrackingPluginEvent and anything assignable to it carry an authenticated user id here;
     * for example, an AuthPluginEvent that is not a tracking event yields null.
     */
    public String getAuthUserId()
    {
       if (event instanceof TrackingPluginEvent) {
         return ((TrackingPluginEvent)event).getAuthUserId();
       }
			return null;
    }

    /**
     * This group forwards with no type test, so it works for every PluginEvent. The wrapped event
     * must be non-null, or each of these calls throws NullPointerException.
     */
    public String getHostName() { return event.getHostName(); }
    public String getRouterName() { return event.getRouterName(); }
    public String getInterfaceName() { return event.getInterfaceName(); }
    public String getInterfaceAlias() { return event.getInterfaceAlias(); }
    public String getInterfaceDescr() { return event.getInterfaceDescr(); }
    public long getInterfaceSpeed() { return event.getInterfaceSpeed(); }
    public String getPortId() { return event.getPortId(); }
    public long getNasPort() { return event.getNasPort(); }
    public String getIfRadiusClass() { return event.getIfRadiusClass(); }
    public String getServiceBundle() { return event.getServiceBundle(); }
    public long getUserIpAddress() { return event.getUserIpAddress(); }
    public String getLoginName()
    {
				return event.getLoginName();
    }

    /**
     * The login id is available only from AuthPluginEvent; getLoginName above comes from the base
     * event and is available for all types.
     */
    public String getLoginId()
    {
       if (event instanceof AuthPluginEvent) {
         return ((AuthPluginEvent)event).getLoginId();
       }
			return null;
    }

    public String[] getRadiusClass()
    { String[] ret = null;
       // TrackingPluginEvent is tested first, so an event that is also a ServiceAuthPluginEvent
       // reports the tracking class list.
       if (event instanceof TrackingPluginEvent)
         ret = ((TrackingPluginEvent)event).getRadiusClass();
       else if(event instanceof ServiceAuthPluginEvent)
         ret = ((ServiceAuthPluginEvent)event).getRadiusClass();

       // A null from the event, or a type outside both branches, becomes an empty array. Callers
       // and getRadiusClassRaw can then loop without a null check; for example, a
       // DhcpAuthPluginEvent gives length 0.
       ret = null != ret ? ret : new String[0];

       return ret;
    }

    /**
     * Builds one byte array per class string through getRadiusClass, so the result is empty rather
     * than null when no classes apply. ISO-8859-1 maps each char 0 to 255 to one byte of the same
     * value, so "Ab" becomes {0x41, 0x62}. Chars above 255 become the charset's replacement byte.
     * A null element in the string array would throw NullPointerException.
     */
    public byte[][] getRadiusClassRaw()
    {
       String[] strs = getRadiusClass();
       byte[][] barray = new byte[strs.length][];
       for(int i = 0; i < strs.length; ++i) {
         try {
          // Each inner array is a fresh encoding of its string, so changing the returned bytes
          // does not change the strings.
          barray[i] = strs[i].getBytes("ISO-8859-1");
         } catch (UnsupportedEncodingException e) {
          // The Java platform is required to support ISO-8859-1, so this branch is not expected to
          // run; it is turned into an unchecked error so the method needs no throws clause.
          throw new AssertionError("ISO-8859-1 not available");
         }
       }
       return barray;
    }

    public String getAccountingId() { return event.getAccountingId(); }
    public String getUserDn() { return event.getUserDn(); }
    public long getEventTime() { return event.getEventTime(); }
    public long getEventTimeMillisecond()
    {
       return event.getEventTimeMillisecond();
    }
    public long getNasIp() { return event.getNasIp(); }
    public String getUserMacAddress() { return event.getUserMacAddress(); }

    /**
     * Like the class lists, a missing DHCP packet is normalised to a zero-length array, so callers
     * can test length instead of null.
     */
    public byte[] getDhcpPacket()
    { byte[] ret = event.getDhcpPacket();
       return null != ret ? ret : new byte[0];
    }
    public String getUserType() { return event.getUserType(); }

    public long getDownstreamBandwidth()
    {
       // Bandwidth applies to service authorisation and to the three service tracking phases; a
       // plain user tracking or user auth event falls through to -1.
       if (event instanceof ServiceAuthPluginEvent)
         return ((ServiceAuthPluginEvent)event).getDownstreamBandwidth();
       else if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getDownstreamBandwidth();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getDownstreamBandwidth();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getDownstreamBandwidth();
       return -1;
    }

    public long getUpstreamBandwidth()
    {
       // Uses the same type order as getDownstreamBandwidth, so the two values always come from
       // the same subtype.
       if (event instanceof ServiceAuthPluginEvent)
         return ((ServiceAuthPluginEvent)event).getUpstreamBandwidth();
       else if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getUpstreamBandwidth();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getUpstreamBandwidth();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getUpstreamBandwidth();
       return -1;
    }

    public long getInOctets()
    {
       // Traffic counters exist only on stop and interim service tracking events; a start event
       // has no counters yet and gets -1. The next three methods follow the same two-type rule.
       if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getInOctets();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getInOctets();
       return -1;
    }

    public long getOutOctets()
    {
       if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getOutOctets();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getOutOctets();
       return -1;
    }

    public long getInPackets()
    {
       if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getInPackets();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getInPackets();
       return -1;
    }

    public long getOutPackets()
    {
       if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getOutPackets();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getOutPackets();
       return -1;
    }

    public String getServiceName()
    {
       // Separate ifs rather than else-if, but each returns at once, so the first match still
       // wins. SubscriptionAuthPluginEvent is accepted here but not by getServiceScope, which
       // returns null for it.
       if (event instanceof ServiceAuthPluginEvent)
         return ((ServiceAuthPluginEvent)event).getServiceName();
       if (event instanceof SubscriptionAuthPluginEvent)
         return ((SubscriptionAuthPluginEvent)event).getServiceName();
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getServiceName();
       if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getServiceName();
       if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getServiceName();
       return null;
    }

    public String getServiceScope()
    {
       if (event instanceof ServiceAuthPluginEvent)
         return ((ServiceAuthPluginEvent)event).getServiceScope();
       else if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getServiceScope();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getServiceScope();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getServiceScope();

			return null;
    }

    public String getServiceSessionName()
    {
       // Session name, session tag, subscription name and the Aggr getters below all accept
       // exactly the three service tracking phases; every other event type gets null.
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getServiceSessionName();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getServiceSessionName();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getServiceSessionName();
			return null;
    }

    public String getServiceSessionTag()
    {
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getServiceSessionTag();
       else if (event instanceof StopServiceTrackingPluginEvent)
          return ((StopServiceTrackingPluginEvent)event).getServiceSessionTag();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getServiceSessionTag();
			return null;
    }

    public long getSessionTimeout()
    {
       // The casts widen the subtype values to long. TrackingPluginEvent is checked before the two
       // auth types, so a tracking event never reaches the auth branches.
       if (event instanceof TrackingPluginEvent)
         return (long)(((TrackingPluginEvent)event).getSessionTimeout());
       if (event instanceof UserAuthPluginEvent)
         return (long)(((UserAuthPluginEvent)event).getSessionTimeout());
       if (event instanceof ServiceAuthPluginEvent)
         return (long)(((ServiceAuthPluginEvent)event).getSessionTimeout());
       return -1;
    }

    public String getSubscriptionName()
    {
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getSubscriptionName();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getSubscriptionName();
			else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getSubscriptionName();
       return null;
    }

    public String getIfSessionId()
    {
       if (event instanceof TrackingPluginEvent) {
         return ((TrackingPluginEvent)event).getIfSessionId();
       }
			return null;
    }

    public String[] getUserRadiusClass()
    { String[] ret = null;
       // Same normalisation as getRadiusClass, but it reads the user's class list from service
       // tracking events only. A plain TrackingPluginEvent therefore gives an empty array here,
       // while getRadiusClass still returns its classes.
       if (event instanceof StartServiceTrackingPluginEvent)
         ret = ((StartServiceTrackingPluginEvent)event).getUserRadiusClass();
       else if (event instanceof StopServiceTrackingPluginEvent)
         ret = ((StopServiceTrackingPluginEvent)event).getUserRadiusClass();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         ret = ((InterimServiceTrackingPluginEvent)event).getUserRadiusClass();
       return null == ret ? new String[0] : ret;
    }

    public String getUserSessionId()
    {
       // The user session id links a service authorisation to its user; only
       // ServiceAuthPluginEvent exposes it.
       if (event instanceof ServiceAuthPluginEvent)
				 return ((ServiceAuthPluginEvent)event).getUserSessionId();
			return null;
    }

    public String getPrimaryUserName() { return event.getPrimaryUserName(); }

    public String getSessionId() { return event.getSessionId(); }

    public long getSessionTime()
    {
       // Session time is read from the user-level stop and interim tracking types, not the
       // service-level ones used by getInOctets, so the two families must not be confused when
       // adding cases.
       if (event instanceof StopTrackingPluginEvent)
         return (long)(((StopTrackingPluginEvent)event).getSessionTime());
      else if (event instanceof InterimTrackingPluginEvent)
         return (long)(((InterimTrackingPluginEvent)event).getSessionTime());
       return -1;
    }

    public long getTerminateCause()
    {
       if (event instanceof StopTrackingPluginEvent)
         return (long)(((StopTrackingPluginEvent)event).getTerminateCause());
       return -1; // default value if cause is not present
    }

    public String getUid()
    {
       // Uid, domain, retailer DN and password all come from AuthPluginEvent, which covers every
       // auth subtype that is assignable to it.
       if (event instanceof AuthPluginEvent)
         return ((AuthPluginEvent)event).getUid();
			return null;
    }

    public String getDomain()
    {
       if (event instanceof AuthPluginEvent)
         return ((AuthPluginEvent)event).getDomain();
       return null;
    }

    public String getRetailerDn()
    {
       if (event instanceof AuthPluginEvent)
         return ((AuthPluginEvent)event).getRetailerDn();
       return null;
    }

    public String getPassword()
    {
       if (event instanceof AuthPluginEvent)
         return ((AuthPluginEvent)event).getPassword();
       return null;
    }

    public long getIfIndex()
    {
       // The interface index is only defined for interface tracking events, so -1 marks every
       // other kind.
       if (event instanceof InterfaceTrackingPluginEvent)
				 return ((InterfaceTrackingPluginEvent)event).getIfIndex();
			 return -1;
    }

    public InetAddress getUserInetAddress() { return event.getUserInetAddress(); }
    public InetAddress getNasInetAddress() { return event.getNasInetAddress(); }

    public String getAggrSessionId()
    {
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getAggrSessionId();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getAggrSessionId();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getAggrSessionId();
			return null;
    }

    public String getAggrLoginName()
    {
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getAggrLoginName();
       else if (event instanceof StopServiceTrackingPluginEvent)
          return ((StopServiceTrackingPluginEvent)event).getAggrLoginName();
       else if (event instanceof InterimServiceTrackingPluginEvent)
				 return ((InterimServiceTrackingPluginEvent)event).getAggrLoginName();
			return null;
    }

    public String getAggrUserDn()
    {
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getAggrUserDn();
      else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getAggrUserDn();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getAggrUserDn();
			return null;
    }

    public InetAddress getAggrUserInetAddress()
    {
       // The aggregate address is an InetAddress, so the not-applicable value is null rather than
       // -1.
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getAggrUserInetAddress();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getAggrUserInetAddress();
      else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getAggrUserInetAddress();
			return null;
    }

    public String getAggrAccountingId()
    {
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getAggrAccountingId();
      else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getAggrAccountingId();
       else if (event instanceof InterimServiceTrackingPluginEvent)
         return ((InterimServiceTrackingPluginEvent)event).getAggrAccountingId();
			return null;
    }

    public String getAggrAuthUserId()
    {
       if (event instanceof StartServiceTrackingPluginEvent)
         return ((StartServiceTrackingPluginEvent)event).getAggrAuthUserId();
       else if (event instanceof StopServiceTrackingPluginEvent)
         return ((StopServiceTrackingPluginEvent)event).getAggrAuthUserId();
	    else if (event instanceof InterimServiceTrackingPluginEvent)
				 return ((InterimServiceTrackingPluginEvent)event).getAggrAuthUserId();
			return null;
    }

		public long getInterimTime()
		{
				// Interim time and manager id come from any TrackingPluginEvent, whether user,
				// service or interface level.
				if (event instanceof TrackingPluginEvent)
                 return (long)(((TrackingPluginEvent)event).getInterimTime());
				return -1;
		}

		public String getManagerId()
		{
				if (event instanceof TrackingPluginEvent)
                 return ((TrackingPluginEvent)event).getManagerId();
				return null;
		}

    public long getOperational()
    {
       // Operational status is available only once a service session is running or ending, so a
       // start event gets -1.
       if(event instanceof StopServiceTrackingPluginEvent)
          return (long)(((StopServiceTrackingPluginEvent)event).getOperational());
       else if(event instanceof InterimServiceTrackingPluginEvent)
          return (long)(((InterimServiceTrackingPluginEvent)event).getOperational());
       else
          return -1;
    }

		// returns whether or not set was successful
    public boolean setServiceBundle(String value)
    { boolean ret = true;
       // A true result means only that the value was passed to a subtype that accepts it; nothing
       // here checks the value. The UserAuthPluginEvent branch comes first, so an event that
       // matches both types is set through it.
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setServiceBundle(value);
       else if (event instanceof DhcpAuthPluginEvent)
         ((DhcpAuthPluginEvent)event).setServiceBundle(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setRadiusClass(String value)
    { boolean ret = true;
       // The class is written as a single string, while getRadiusClass returns an array; how the
       // event turns one into the other is up to the event.
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setRadiusClass(value);
       else if (event instanceof ServiceAuthPluginEvent)
         ((ServiceAuthPluginEvent)event).setRadiusClass(value);
       else if (event instanceof DhcpAuthPluginEvent)
         ((DhcpAuthPluginEvent)event).setRadiusClass(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setSessionTimeout(long value)
    { boolean ret = true;
       // The long is narrowed with an int cast, which keeps the low 32 bits. 3000000000L arrives
       // as -1294967296, and 4294967297L arrives as 1. Callers should keep the value in int range.
       // setAcctInterimTime and setIdleTimeout narrow the same way.
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setSessionTimeout((int)value);
       else if (event instanceof ServiceAuthPluginEvent)
         ((ServiceAuthPluginEvent)event).setSessionTimeout((int)value);
       else
				 ret = false;
       return ret;
    }

    public boolean setLoadServices(String value)
    {
       boolean ret = true;
       // Only a user authorisation accepts services to load, so every other type returns false.
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setLoadServices(value);
       else
         ret = false;
       return ret;
    }

    public boolean setProperty(String value)
    { boolean ret = true;
       // Properties and substitutions are accepted by user and service authorisation but not by
       // DHCP authorisation.
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setProperty(value);
       else if (event instanceof ServiceAuthPluginEvent)
         ((ServiceAuthPluginEvent)event).setProperty(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setSubstitution(String value)
    { boolean ret = true;
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setSubstitution(value);
       else if (event instanceof ServiceAuthPluginEvent)
         ((ServiceAuthPluginEvent)event).setSubstitution(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setTerminateTime(String value)
    { boolean ret = true;
       // Terminate time is a string and is passed through as given; only user authorisation
       // accepts it.
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setTerminateTime(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setAcctInterimTime(long value)
    { boolean ret = true;
       if (event instanceof UserAuthPluginEvent)
         ((UserAuthPluginEvent)event).setAcctInterimTime((int)value);
       else if (event instanceof ServiceAuthPluginEvent)
         ((ServiceAuthPluginEvent)event).setAcctInterimTime((int)value);
       else
				 ret = false;
       return ret;
    }

    public boolean setSessionVolumeQuota(String value)
    { boolean ret = true;
       // A volume quota is per service session, so only ServiceAuthPluginEvent takes it.
       if (event instanceof ServiceAuthPluginEvent)
         ((ServiceAuthPluginEvent)event).setSessionVolumeQuota(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setIdleTimeout(long value)
    { boolean ret = true;
       if (event instanceof ServiceAuthPluginEvent)
         ((ServiceAuthPluginEvent)event).setIdleTimeout((int)value);
       else
				 ret = false;
       return ret;
    }

    public boolean setUserIpAddress(long value)
    { boolean ret = true;
       if (event instanceof DhcpAuthPluginEvent)
         ((DhcpAuthPluginEvent)event).setUserIpAddress((int)value);
       else
				 ret = false;
       return ret;
    }

    public boolean setPoolName(String value)
    { boolean ret = true;
       // Pool name and virtual router name are DHCP-specific, so only DhcpAuthPluginEvent accepts
       // them.
       if (event instanceof DhcpAuthPluginEvent)
         ((DhcpAuthPluginEvent)event).setPoolName(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setAuthVirtualRouterName(String value)
    { boolean ret = true;
       if (event instanceof DhcpAuthPluginEvent)
         ((DhcpAuthPluginEvent)event).setAuthVirtualRouterName(value);
       else
				 ret = false;
       return ret;
    }

    public boolean setReplyMessage(String value)
    { boolean ret = true;
       // The reply message is accepted by any AuthPluginEvent, which is the widest test of all the
       // setters.
       if (event instanceof AuthPluginEvent)
         ((AuthPluginEvent)event).setReplyMessage(value);
       else
				 ret = false;
       return ret;
    }

    /**
     * Returns the wrapped instance itself, so changes made through the setters are visible here,
     * and callers can use subtype methods the wrapper does not expose.
     */
    public PluginEvent getEvent() { return this.event; }

    /* PRIVATE */

    private PluginEvent event;
    /**
     * Stored apart from the event because PluginEvent provides only its own NAS address; these
     * hold the local side supplied by the creator.
     */
    private long localNasIp;
    private String localNasId;
	  /**
	   * Puts the local fields back to -1 and null; the constructor calls it before assigning its
	   * arguments.
	   */
	  private final void reset() {
     localNasIp = -1;
     localNasId = null;
		}

    /**
     * The event is stored without a null check or copy. Later calls read and write that same
     * object, so its owner shares every change. The NAS values are kept exactly as passed.
     */
    public RadiusPluginEventImpl(PluginEvent event, long nasIp, String nasId)
    {
       this.reset();
       this.event = event;
       localNasIp = nasIp;
       localNasId = nasId;
    }
}
