/*
 * Turns one tracking plugin event into per-attribute text values for CSV-style output. The
 * constructor takes the event, a type index (start, stop or interim) and a NAS id. It stores the
 * event in whichever typed fields match its runtime class, so later lookups test which fields are
 * non-null. A static initializer reflects over PluginAttribute's public fields to build a
 * name-to-attribute map shared by all instances. getAttributeValue resolves a name through that
 * map and switches on the attribute's numeric value to pick a getter, passing most string results
 * through quoteForCsv.
 */
package net.jalnero.smgt.sae.plugin;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;

class TrackingPluginEventWrapper {

   /**
    * Shared by all instances and filled only by the static initializer: maps each public
    * PluginAttribute field name not starting with "_" to that field's value, which
    * getAttributeValue casts to PluginAttribute.
    */
   private static Map attributesByName = new HashMap();
   /**
    * Set from eventTypeNames in the constructor, so it holds "start", "stop" or "interim" and is
    * returned unquoted for the STATUS name.
    */
   private String statusType;
   private String nasId;
   /**
    * Always the constructor's event; the typed fields below alias it only when its runtime class
    * matches the requested type, and stay null otherwise.
    */
   private PluginEvent event;
   private StartServiceTrackingPluginEvent startServiceEvent;
   private InterimServiceTrackingPluginEvent interimServiceEvent;
   private StopServiceTrackingPluginEvent stopServiceEvent;
   private StartInterfaceTrackingPluginEvent startInterfaceEvent;
   private InterimInterfaceTrackingPluginEvent interimInterfaceEvent;
   private StopInterfaceTrackingPluginEvent stopInterfaceEvent;
   private StartUserTrackingPluginEvent startUserEvent;
   private InterimUserTrackingPluginEvent interimUserEvent;
   private StopUserTrackingPluginEvent stopUserEvent;
   private InterimTrackingPluginEvent interimEvent;
   private StopTrackingPluginEvent stopEvent;
   private InterfaceTrackingPluginEvent interfaceEvent;
   private TrackingPluginEvent trackingEvent;
   private RksTrackingPluginEvent rksEvent;

   /**
    * These values index eventTypeNames; the constructor reads eventTypeNames[type], so any other
    * value throws ArrayIndexOutOfBoundsException.
    */
   final static int START_TYPE = 0;
   final static int STOP_TYPE = 1;
   final static int INTERIM_TYPE = 2;

   private final static String[] eventTypeNames = {
       "start",
       "stop",
       "interim",
   };

   static Class pluginAttributeClass;

    static
    {
      // The array type name is loaded and loadClass(..., false) returns its component type, so cls
      // ends up as PluginAttribute itself; this load is outside the try, so a missing class makes
      // class initialization fail with NoClassDefFoundError.
      Class cls = pluginAttributeClass;
      if (cls == null)
        cls = pluginAttributeClass = loadClass("[Lnet.jalnero.smgt.sae.sspPlugin.PluginAttribute;", false);
      // getFields returns only public fields, inherited ones included; each is read and, unless
      // its name starts with "_", stored under that name.
      Field fields[] = cls.getFields(); 
      for (int i = 0; i < fields.length; i++) {
        // Any Throwable from reading a field is swallowed, so that field is simply left out of the
        // map.
        try {
           String name = fields[i].getName(); 
           Field field = fields[i];
           Class attributeClass = pluginAttributeClass;
           if (attributeClass == null)
             attributeClass = pluginAttributeClass = loadClass("[Lnet.jalnero.smgt.sae.sspPlugin.PluginAttribute;", false);
           // For a static field the argument to get is ignored; for an instance field the Class
           // object is not a PluginAttribute instance, so get throws IllegalArgumentException and
           // the catch skips that field.
           Object attr = field.get(attributeClass);
           if (!name.startsWith("_")) { 
	     attributesByName.put(name, attr); 
           }
         } catch (Throwable e) {} 
      } 
    }

    /**
     * Names found in attributesByName win, so STATUS and NAS_ID are only handled here when no
     * public field has that name. Results from quoteForCsv are never null, because it maps null to
     * "", while the unquoted branches and the default can return null.
     */
    String getAttributeValue(String attrName) {
        PluginAttribute attr = (PluginAttribute)attributesByName.get(attrName);
        if (attr == null) {
            // Check for status message...
            if (attrName.equals("STATUS"))
                return statusType;
            if (attrName.equals("NAS_ID"))
                return quoteForCsv(nasId);
            return null;
        }
        // Each case picks a getter by the attribute's numeric value; values with no case fall to
        // default and yield null.
        switch (attr.value()) {
            case 0:
                return quoteForCsv(event.getHostName());
            case 1:
                return quoteForCsv(event.getRouterName());
            case 2:
                return quoteForCsv(event.getInterfaceName());
            case 3:
                return quoteForCsv(event.getInterfaceAlias());
            case 4:
                return quoteForCsv(event.getInterfaceDescr());
            case 5:
                return quoteForCsv(event.getPortId());
            case 6:
                return IpAddressUtil.getString(event.getUserIpAddress());
            case 7:
                return quoteForCsv(event.getLoginName());
            case 8:
                return quoteForCsv(event.getAccountingId());
            case 9:
                // trackingEvent is set only for service, user and Rks events, so interface events
                // give null here.
                return (trackingEvent != null) ? quoteForCsv(trackingEvent.getAuthUserId()) : null;
	    case 10:
		return quoteForCsv(event.getIfRadiusClass());
            case 11:
                return (trackingEvent != null) ? quoteForCsv(trackingEvent.getIfSessionId()) : null;
            case 12:
                return quoteForCsv(event.getServiceBundle());
            case 13:
                return quoteForCsv(event.getUserDn());
            case 15:
                return (trackingEvent != null) ? quoteForCsv(trackingEvent.getDomain()) : null;
            // The constructor sets at most one of the three service fields, so the start, interim,
            // stop order only decides which checks run first, never which value wins; user and
            // interface events give null.
            case 18:
                if (startServiceEvent != null)
                    return quoteForCsv(startServiceEvent.getServiceName());
                if (interimServiceEvent != null)
                    return quoteForCsv(interimServiceEvent.getServiceName());
                if (stopServiceEvent != null)
                    return quoteForCsv(stopServiceEvent.getServiceName());
                return null;
            case 19:
                if (startServiceEvent != null)
                    return quoteForCsv(startServiceEvent.getServiceScope());
                if (interimServiceEvent != null)
                    return quoteForCsv(interimServiceEvent.getServiceScope());
                if (stopServiceEvent != null)
                    return quoteForCsv(stopServiceEvent.getServiceScope());
                return null;
            case 20:
                return (trackingEvent != null) ? quoteForCsv(trackingEvent.getRadiusClass()) : null;
	    // Casting to long before multiplying keeps large second counts from overflowing int:
	    // 2,000,000,000 s times 1000 exceeds Integer.MAX_VALUE but fits in a long.
	    case 21:
                // The event time is in seconds, the Date constructor takes milliseconds
                Date eventDate = new Date((long)event.getEventTime() * 1000); 
                // Date.toString renders the instant in the JVM's default time zone.
                String s = eventDate.toString();
                return quoteForCsv(s);
            case 22:
                return quoteForCsv(event.getSessionId());
            case 23:
                if (stopEvent != null) {
                    // Only positive causes are printed; zero gives null, and a negative int, which
                    // unsignedToString would show as a large unsigned number, also gives null.
                    int cause = stopEvent.getTerminateCause();
                    if (cause > 0)
                        return unsignedToString(cause);
                }
                return null;
            // stopEvent and interimEvent are set on different constructor branches, so at most one
            // is non-null; start events give null.
            case 24:
                if (stopEvent != null)
                    return quoteForCsv(stopEvent.getSessionTime());
                if (interimEvent != null)
                    return quoteForCsv(interimEvent.getSessionTime());
                return null;
            // Counters are printed with Long.toString and not quoted; the interim and stop fields
            // for service and user events are mutually exclusive, so one branch at most can match,
            // and start or interface events give null.
            case 25:
                if (interimServiceEvent != null)
                    return Long.toString(interimServiceEvent.getInOctets());
                if (interimUserEvent != null)
                    return Long.toString(interimUserEvent.getInOctets());
                  if (stopServiceEvent != null)
                      return Long.toString(stopServiceEvent.getInOctets());
                  if (stopUserEvent != null)
                      return Long.toString(stopUserEvent.getInOctets());
                  return null;
            case 26:
                 if (interimServiceEvent != null)
                    return Long.toString(interimServiceEvent.getOutOctets());
                if (interimUserEvent != null)
                    return Long.toString(interimUserEvent.getOutOctets());
                  if (stopServiceEvent != null)
                      return Long.toString(stopServiceEvent.getOutOctets());
                  if (stopUserEvent != null)
                      return Long.toString(stopUserEvent.getOutOctets());
               return null;
            case 27:
                if (interimServiceEvent != null)
                    return Long.toString(interimServiceEvent.getInPackets());
                if (interimUserEvent != null)
                    return Long.toString(interimUserEvent.getInPackets());
		  if (stopServiceEvent != null)
		      return Long.toString(stopServiceEvent.getInPackets());
		  if (stopUserEvent != null)
		      return Long.toString(stopUserEvent.getInPackets());
		return null;
            case 28:
                if (interimServiceEvent != null)
                    return Long.toString(interimServiceEvent.getOutPackets());
                if (interimUserEvent != null)
                    return Long.toString(interimUserEvent.getOutPackets());
		  if (stopServiceEvent != null)
		      return Long.toString(stopServiceEvent.getOutPackets());
		  if (stopUserEvent != null)
		      return Long.toString(stopUserEvent.getOutPackets());
		return null;
            // Printed as unsigned, so an int of -1 shows as 4294967295.
            case 29:
                if (trackingEvent != null)
                    return unsignedToString(trackingEvent.getSessionTimeout());
                return null;
            // IP, MAC and user-type values in these cases bypass quoteForCsv, so they are not
            // quoted and a null passes through as null instead of "".
            case 30:
                return IpAddressUtil.getString(event.getNasIp());
            case 31:
                return event.getUserMacAddress();
            case 32:
                if (startServiceEvent != null)
                    return quoteForCsv(startServiceEvent.getDownstreamBandwidth());
                if (interimServiceEvent != null)
                    return quoteForCsv(interimServiceEvent.getDownstreamBandwidth());
                if (stopServiceEvent != null)
                    return quoteForCsv(stopServiceEvent.getDownstreamBandwidth());
                return null;
            case 33:
                if (startServiceEvent != null)
                    return quoteForCsv(startServiceEvent.getUpstreamBandwidth());
                if (interimServiceEvent != null)
                    return quoteForCsv(interimServiceEvent.getUpstreamBandwidth());
                if (stopServiceEvent != null)
                    return quoteForCsv(stopServiceEvent.getUpstreamBandwidth());
                return null;
            case 35:
		if (startServiceEvent != null)
		    return quoteForCsv(startServiceEvent.getServiceSessionName());
		if (interimServiceEvent != null)
		    return quoteForCsv(interimServiceEvent.getServiceSessionName());
		if (stopServiceEvent != null)
		    return quoteForCsv(stopServiceEvent.getServiceSessionName());
                return null;
            case 36:
		if (startServiceEvent != null)
		    return quoteForCsv(startServiceEvent.getServiceSessionTag());
		if (interimServiceEvent != null)
		    return quoteForCsv(interimServiceEvent.getServiceSessionTag());
		if (stopServiceEvent != null)
		    return quoteForCsv(stopServiceEvent.getServiceSessionTag());
                return null;
            case 38:
                return event.getUserType();
            case 39:
		if (startServiceEvent != null)
		    return quoteForCsv(startServiceEvent.getUserRadiusClass());
		if (interimServiceEvent != null)
		    return quoteForCsv(interimServiceEvent.getUserRadiusClass());
		if (stopServiceEvent != null)
		    return quoteForCsv(stopServiceEvent.getUserRadiusClass());
                return null;
            case 40:
		if (startServiceEvent != null)
		    return quoteForCsv(startServiceEvent.getUserSessionId());
		if (interimServiceEvent != null)
		    return quoteForCsv(interimServiceEvent.getUserSessionId());
		if (stopServiceEvent != null)
		    return quoteForCsv(stopServiceEvent.getUserSessionId());
                return null;
            case 41:
                return quoteForCsv(event.getPrimaryUserName());
            case 43:
		if (startServiceEvent != null)
		    return quoteForCsv(startServiceEvent.getSubscriptionName());
		if (interimServiceEvent != null)
		    return quoteForCsv(interimServiceEvent.getSubscriptionName());
		if (stopServiceEvent != null)
		    return quoteForCsv(stopServiceEvent.getSubscriptionName());
                return null;
            case 48:
                if (interfaceEvent != null)
                    return quoteForCsv(interfaceEvent.getIfIndex());
                return null;
            case 49:
                // Returned unquoted; a decimal digit string holds no quote or comma, so quoting
                // would not change it.
                return Long.toString(event.getEventTimeMillisecond());
            case 50:
                return quoteForCsv(event.getNasPort());
            case 51:
                // Only interim and stop service events carry this value; start events and all
                // others give null.
                if (interimServiceEvent != null)
		    return quoteForCsv(interimServiceEvent.getOperational());
		if (stopServiceEvent != null)
		    return quoteForCsv(stopServiceEvent.getOperational());
                return null;
            case 53:
		// Uses the InetAddress form; a null address yields null rather than "".
		InetAddress userAddr = event.getUserInetAddress();
		return (userAddr != null ? userAddr.getHostAddress() : null);
            case 54:
		InetAddress nasAddr = event.getNasInetAddress();
		return (nasAddr != null ? nasAddr.getHostAddress() : null);
            case 65:
                return quoteForCsv(event.getRouterType());
            case 66:
                // rksEvent is set only on the INTERIM_TYPE path, so these attributes are null for
                // start and stop events.
                return (rksEvent != null) ? quoteForCsv(rksEvent.getPcmmRequestType()) : null;
            case 67:
                return (rksEvent != null) ? quoteForCsv(rksEvent.getPcmmAmId()) : null;
            case 68:
                return (rksEvent != null) ? quoteForCsv(new String(rksEvent.getPcmmBcId())) : null;
            case 69:
                return Long.toString(event.getInterfaceSpeed());
            case 86:
                return quoteForCsv(event.getUserSessionHandle());

            default:
                return null;
        }
    }


    /**
     * Masking the widened long with 0xffffffffL drops the sign extension and keeps only the int's
     * 32 bits, so -1 becomes 4294967295 and 5 stays 5.
     */
    private static final String unsignedToString(int val) {
        // convert to long and then convert to string as an unsigned int
        long n = val & 0xffffffffl;
        return Long.toString(n);
    }
    
    /**
     * A null array gives null, which quoteForCsv then turns into "". Two or more values are
     * tab-joined, e.g. {"a","b"} becomes "a\tb"; a single value is returned as is. An empty array
     * reaches vals[0] and throws ArrayIndexOutOfBoundsException, so callers need at least one
     * element.
     */
    private static final String joinValues(String[] vals) {
        if (vals == null)
            return null;
        if (vals.length > 1) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < vals.length; i++) {
                if (i > 0)
                    buf.append("\t"); // delimited by tab
                buf.append(vals[i]);
            }
            return buf.toString();
        }
        return vals[0];
    }
    
    /** Multiple values are joined by tabs, then quoted as one string. */
    private final String quoteForCsv(String[] vals) {
        return quoteForCsv(joinValues(vals));
    }

    /**
     * Decimal text of an int never contains a quote or comma, so it comes back unchanged.
     */
    private final String quoteForCsv(int val) {
        return quoteForCsv(Integer.toString(val));
    }

    /**
     * Null becomes "". A string with a double quote gets every quote doubled and the whole value
     * wrapped, a string with a comma but no quote is just wrapped, and anything else is returned
     * as is. Trace: a"b gives an opening quote, a, a doubled quote, then b and a closing quote,
     * i.e. "a""b".
     */
    private final String quoteForCsv(String s) {
        if (s == null)
            return "";
        // Quote each quote with an immediately following quote
        StringBuffer buf = null;
        int qNdx;
        // ndx stays 0 because s itself is cut to the part after each quote found; qNdx is the
        // quote's position in the shortened s, and the loop ends when no quote remains.
        for (int ndx = 0; (qNdx = s.indexOf('"', ndx)) != -1; s = s.substring(qNdx+1)) {
            // The opening quote is written lazily, so strings without quotes never allocate the
            // buffer here.
            if (buf == null) {
                buf = new StringBuffer();
                buf.append("\"");
            }
            // Output the current string up to the quote
            buf.append(s.substring(0, qNdx)); 
            // Output the doubled quote
            buf.append("\"\"");
        }
        
        // A value with quotes is wrapped whether or not it also has commas, so the comma check
        // only runs when no quote was found.
        if (buf != null) {
            buf.append(s); // append remaining string
            buf.append("\"");
            s = buf.toString();
        } else {
            if (s.indexOf(',') != -1) {
                // quote whole string if it has a comma
                buf = new StringBuffer();
                buf.append("\"");
                buf.append(s);
                buf.append("\"");
                s = buf.toString();
            }
        }
        return s;
    }

    /**
     * Sets statusType, event and nasId for every event, then casts ev into the typed fields that
     * match both the type argument and its runtime class. If ev matches none of the classes for
     * its type, every typed field stays null and type-specific attributes resolve to null.
     */
    TrackingPluginEventWrapper(PluginEvent ev, int type, String thisNasId) {
        statusType = eventTypeNames[type];
        event = ev;
        nasId = thisNasId;
        // Start events set neither stopEvent nor interimEvent, so session time and counters are
        // null for them.
        if (type == START_TYPE) {
            if (ev instanceof StartServiceTrackingPluginEvent) {
                startServiceEvent = (StartServiceTrackingPluginEvent) ev;
                trackingEvent = startServiceEvent;
            } else if (ev instanceof StartInterfaceTrackingPluginEvent) {
                startInterfaceEvent = (StartInterfaceTrackingPluginEvent) ev;
                interfaceEvent = startInterfaceEvent;
            } else if (ev instanceof StartUserTrackingPluginEvent) {
                startUserEvent = (StartUserTrackingPluginEvent) ev;
                trackingEvent = startUserEvent;
            }
        } else if (type == STOP_TYPE) {
            // Every stop branch sets stopEvent, so terminate cause and session time work for
            // service, interface and user stops alike; interface stops set interfaceEvent instead
            // of trackingEvent.
            if (ev instanceof StopServiceTrackingPluginEvent) {
                stopServiceEvent = (StopServiceTrackingPluginEvent) ev;
                stopEvent = stopServiceEvent;
                trackingEvent = stopServiceEvent;
            } else if (ev instanceof StopInterfaceTrackingPluginEvent) {
                stopInterfaceEvent = (StopInterfaceTrackingPluginEvent) ev;
                stopEvent = stopInterfaceEvent;
                interfaceEvent = stopInterfaceEvent;
            } else if (ev instanceof StopUserTrackingPluginEvent) {
                stopUserEvent = (StopUserTrackingPluginEvent) ev;
                stopEvent = stopUserEvent;
                trackingEvent = stopUserEvent;
            } 
        } else if (type == INTERIM_TYPE) {
            if (ev instanceof InterimServiceTrackingPluginEvent) {
                interimServiceEvent = (InterimServiceTrackingPluginEvent) ev;
                interimEvent = interimServiceEvent;
                trackingEvent = interimServiceEvent;
            } else if (ev instanceof InterimInterfaceTrackingPluginEvent) {
                interimInterfaceEvent = (InterimInterfaceTrackingPluginEvent) ev;
                interimEvent = interimInterfaceEvent;
                interfaceEvent = interimInterfaceEvent;
            } else if (ev instanceof InterimUserTrackingPluginEvent) {
                interimUserEvent = (InterimUserTrackingPluginEvent) ev;
                interimEvent = interimUserEvent;
                trackingEvent = interimUserEvent;
	    } else if (ev instanceof RksTrackingPluginEvent) {
                rksEvent = (RksTrackingPluginEvent) ev;
                interimEvent = rksEvent;
                trackingEvent = rksEvent;
            }
        }
    }

   // Loads a class by name; for an array type name the element type is returned unless keepArrayType is set
   static Class loadClass(String className, boolean keepArrayType) {
   try {
       Class cls = Class.forName(className);
         // With keepArrayType false a non-array name yields null, since getComponentType returns
         // null for non-array classes.
         return keepArrayType ? cls : cls.getComponentType();
      } catch (ClassNotFoundException e)
      {
        // ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its
        // cause, so callers need no checked-exception handling.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
