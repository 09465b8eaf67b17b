/*
 * Holds a RADIUS attribute dictionary made of two parts: class-wide static tables of standard
 * attributes and of two vendors' vendor-specific attributes, filled once by the static
 * initializer, and a per-instance table filled through addAttribute. Lookups by name or by type
 * byte try the static tables first and only then the instance's Hashtable, so an instance entry
 * never shadows a built-in one under the same name or type. Vendor-specific entries sit in a
 * separate map keyed by attribute name followed by the decimal vendor ID, because their type bytes
 * reuse the numbers of standard attributes. Static helpers translate between value-type codes and
 * their names, turn action keywords into OR-ed ACT_ bit masks, and turn packet codes into display
 * names.
 */
package net.jalnero.smgt.sae.radius;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import net.jalnero.smgt.sae.util.CIHashMap;

/**
 * Built through RadiusDict(String). The instance methods getAttrID, getAttrType, getVendorType and
 * getContentType read the shared static maps, and some also read this instance's table, so callers
 * need an instance even when they only ask about built-in attributes.
 */
public class RadiusDict {
    // Attribute types: IDs for the attributes as per RFC 2138, ei RFC 2865

    public static final byte TYPE_USER_NAME = 1;
    /**
     * The TYPE_ constants are the attribute type bytes registered below. Every one is at most 88,
     * so each fits a signed byte without wrapping, and none equals the -1 that the lookup methods
     * return for a miss.
     */
    public static final byte TYPE_USER_PASSWORD = 2;
    public static final byte TYPE_CHAP_PASSWORD = 3;
    public static final byte TYPE_NAS_IP_ADDRESS = 4;
    public static final byte TYPE_NAS_PORT = 5;
    public static final byte TYPE_SERVICE_TYPE = 6;
    public static final byte TYPE_FRAMED_PROTOCOL = 7;
    public static final byte TYPE_FRAMED_IP_ADDRESS = 8;
    public static final byte TYPE_FRAMED_IP_NETMASK = 9;
    public static final byte TYPE_FRAMED_ROUTING = 10;
    public static final byte TYPE_FILTER_ID = 11;
    public static final byte TYPE_FRAMED_MTU = 12;
    public static final byte TYPE_FRAMED_COMPRESSION = 13;
    public static final byte TYPE_LOGIN_IP_HOST = 14;
    public static final byte TYPE_LOGIN_SERVICE = 15;
    public static final byte TYPE_LOGIN_TCP_PORT = 16;
    public static final byte TYPE_REPLY_MESSAGE = 18;
    public static final byte TYPE_CALLBACK_NUMBER = 19;
    public static final byte TYPE_CALBACK_ID = 20;
    public static final byte TYPE_FRAMED_ROUTE = 22;
    public static final byte TYPE_FRAMED_IPX_NETWORK = 23;
    public static final byte TYPE_STATE = 24;
    public static final byte TYPE_CLASS = 25;
    /**
     * Registered below as a single STRING entry. The individual attributes carried inside it are
     * resolved through vsaAttributeListByName together with a vendor ID instead.
     */
    public static final byte TYPE_VENDOR_SPECIFIC = 26;
    public static final byte TYPE_SESSION_TIMEOUT = 27;
    public static final byte TYPE_IDLE_TIMEOUT = 28;
    public static final byte TYPE_TERMINATION_ACTION = 29;
    public static final byte TYPE_CALLED_STATION_ID = 30;
    public static final byte TYPE_CALLING_STATION_ID = 31;
    public static final byte TYPE_NAS_IDENTIFIER = 32;
    public static final byte TYPE_PROXY_STATE = 33;
    public static final byte TYPE_LOGIN_LAT_SERVICE = 34;
    public static final byte TYPE_LOGIN_LAT_NOTE = 35;
    public static final byte TYPE_LOGIN_LAT_GROUP = 36;
    public static final byte TYPE_FRAMED_APPLETALK_LINK = 37;
    public static final byte TYPE_FRAMED_APPLETALK_NETWORK = 38;
    public static final byte TYPE_FRAMED_APPLETALK_ZONE = 39;
    public static final byte TYPE_ACCT_STATUS_TYPE = 40;
    public static final byte TYPE_ACCT_DELAY_TIME = 41;
    public static final byte TYPE_ACCT_INPUT_OCTETS = 42;
    public static final byte TYPE_ACCT_OUTPUT_OCTETS = 43;
    public static final byte TYPE_ACCT_SESSION_ID = 44;
    public static final byte TYPE_ACCT_AUTHENTIC = 45;
    public static final byte TYPE_ACCT_SESSION_TIME = 46;
    public static final byte TYPE_ACCT_INPUT_PACKETS = 47;
    public static final byte TYPE_ACCT_OUTPUT_PACKETS = 48;
    public static final byte TYPE_ACCT_TERMINATE_CAUSE = 49;
    public static final byte TYPE_ACCT_MULTI_SESSION_ID = 50;
    public static final byte TYPE_ACCT_LINK_COUNT = 51;
    public static final byte TYPE_ACCT_INPUT_GIGAWORDS = 52;
    public static final byte TYPE_ACCT_OUTPUT_GIGAWORDS = 53;
    public static final byte TYPE_EVENT_TIME = 55;
    public static final byte TYPE_CHAP_CHALLENGE = 60;
    public static final byte TYPE_NAS_PORT_TYPE = 61;
    public static final byte TYPE_PORT_LIMIT = 62;
    public static final byte TYPE_LOGIN_LAT_PORT = 63;
    public static final byte TYPE_NAS_PORT_ID = 87;
    public static final byte TYPE_FRAMED_POOL = 88;

    // Value types:
    public static final byte VALUETYPE_INTEGER = 1;
    /**
     * Together with VALUETYPE_INTEGER above, these codes are passed as the third
     * RadiusAttributeType constructor argument of every built-in entry, and they are what
     * stringToContenttype and contenttypeToString translate. Both of those methods use 0 to mean
     * no known type.
     */
    public static final byte VALUETYPE_STRING = 2;
    public static final byte VALUETYPE_IPADDRESS = 3;
    public static final byte VALUETYPE_DATE = 4;
    public static final byte VALUETYPE_TEXT = 5;
    public static final byte VALUETYPE_HEXADECIMAL = 6;

    //Acct-Terminate-Cause :
    public static final int TERMINATE_CAUSE_UNDEFINED = 0;
    /**
     * These int codes, starting from TERMINATE_CAUSE_UNDEFINED = 0 above, are values of the
     * ACCT-TERMINATE-CAUSE attribute, which the dictionary registers as VALUETYPE_INTEGER. Nothing
     * in this class converts between these codes and names.
     */
    public static final int USER_REQUEST = 1;
    public static final int LOST_CARRIER = 2;
    public static final int LOST_SERVICE = 3;
    public static final int IDLE_TIMEOUT = 4;
    public static final int SESSION_TIMEOUT = 5;
    public static final int ADMIN_RESET = 6;
    public static final int ADMIN_REBOOT = 7;
    public static final int PORT_ERROR = 8;
    public static final int NAS_ERROR = 9;
    public static final int NAS_REQUEST = 10;
    public static final int NAS_REBOOT = 11;
    public static final int PORT_UNNEEDED = 12;
    public static final int PORT_PREEMPTED = 13;
    public static final int PORT_SUSPENDED = 14;
    public static final int SERVICE_UNAVAILABLE = 15;
    public static final int CALLBACK = 16;
    public static final int USER_ERROR = 17;
    public static final int HOST_REQUEST = 18;

    // Vendor Specific Attributes:
    public static final int VSA_UNISPHERE                 = 4874;
    /**
     * Attribute type bytes within vendor VSA_UNISPHERE. They only mean something together with
     * that vendor ID, and the trailing hex comments give the same values in base 16.
     */
    public static final byte VIRTUAL_ROUTER_NAME          = 1;
    public static final byte ADDRESS_POOL_NAME            = 2;
    public static final byte UNISPHERE_SERVICE_BUNDLE     = 31;   // 0x1f
    public static final byte SDX_SERVICE_NAME             = 49;   // 0x31
    public static final byte SDX_SESSION_VOLUME_QUOTA     = 50;   // 0x32
    public static final byte UNISPHERE_LI_ACTION           = 58;   // 0x3a
    public static final byte UNISPHERE_MED_DEV_HANDLE     = 59;   // 0x3b
    public static final byte UNISPHERE_MED_IP_ADDRESS     = 60;   // 0x3c
    public static final byte UNISPHERE_MED_PORT_NUMBER    = 61;   // 0x3d
    
    /**
     * Vendor ID for the attribute bytes 1 to 11 that follow. These repeat standard numbers such as
     * TYPE_USER_NAME = 1, so they are looked up only through the name-plus-vendor key of
     * vsaAttributeListByName and never through attributeListByType.
     */
    public static final int WISPR                         = 14122;
    public static final byte LOCATION_ID                  = 1;
    public static final byte LOCATION_NAME                = 2;
    public static final byte LOGOFF_URL                   = 3;
    public static final byte REDIRECTION_URL              = 4;
    public static final byte BANDWIDTH_MIN_UP             = 5;
    public static final byte BANDWIDTH_MIN_DOWN           = 6;
    public static final byte BANDWIDTH_MAX_UP             = 7;
    public static final byte BANDWIDTH_MAX_DOWN           = 8;
    public static final byte SESSION_TERMINATE_TIME       = 9;
    public static final byte SESSION_TERMINATE_END_OF_DAY = 10;
    public static final byte BILLING_CLASS_OF_SERVICE     = 11;

    //context variables :
    public static final byte CALLINGSTATIONID_NOUSE       = 0;
    public static final byte CALLINGSTATIONID_MACADDRESS  = 1;

/**
 * Standard attributes keyed by their uppercase name. The map is public, static and mutable, so any
 * code in the program can add to or change it, and every RadiusDict instance sees the change.
 */
public static CIHashMap attributeListByName = new CIHashMap();
/**
 * Vendor-specific attributes keyed by name concatenated with the decimal vendor ID, e.g.
 * "VIRTUAL-ROUTER-NAME" with 4874 gives "VIRTUAL-ROUTER-NAME4874". getVendorType and
 * getContentType rebuild keys the same way, so both sides must keep this exact format, with no
 * separator.
 */
public static CIHashMap vsaAttributeListByName = new CIHashMap();
/**
 * The same standard entries keyed by their type as a Byte. Byte keys compare by value, so a fresh
 * new Byte(type) at lookup time finds the entry put here. No vendor-specific entries are stored in
 * this map.
 */
public static HashMap attributeListByType = new HashMap();

// fill with package default dictionaries

    static {

    // Each line pair below assigns this variable inside the name put and reuses it on the next
    // line, so the name map and the type map share one RadiusAttributeType object per attribute.
    // Swapping the two lines of a pair would file the previous attribute under the new type.
    RadiusAttributeType attribute;

    // Each key repeats the name given to the constructor. For example, getAttrID("USER-NAME")
    // resolves here to TYPE_USER_NAME = 1.
    attributeListByName.put("USER-NAME", attribute = new RadiusAttributeType ("USER-NAME", TYPE_USER_NAME, VALUETYPE_TEXT));
                attributeListByType.put( new Byte(TYPE_USER_NAME), attribute);
    attributeListByName.put ("USER-PASSWORD", attribute = new RadiusAttributeType ("USER-PASSWORD", TYPE_USER_PASSWORD, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_USER_PASSWORD), attribute);
    attributeListByName.put ("CHAP-PASSWORD", attribute = new RadiusAttributeType ("CHAP-PASSWORD", TYPE_CHAP_PASSWORD, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_CHAP_PASSWORD), attribute);
    attributeListByName.put ("NAS-IP-ADDRESS", attribute = new RadiusAttributeType ("NAS-IP-ADDRESS", TYPE_NAS_IP_ADDRESS, VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte(TYPE_NAS_IP_ADDRESS), attribute);
    attributeListByName.put ("NAS-PORT", attribute = new RadiusAttributeType ("NAS-PORT", TYPE_NAS_PORT, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_NAS_PORT), attribute);
    attributeListByName.put ("SERVICE-TYPE", attribute = new RadiusAttributeType ("SERVICE-TYPE", TYPE_SERVICE_TYPE, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_SERVICE_TYPE), attribute);
    attributeListByName.put ("FRAMED-PROTOCOL", attribute = new RadiusAttributeType ("FRAMED-PROTOCOL", TYPE_FRAMED_PROTOCOL, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_FRAMED_PROTOCOL), attribute);
    attributeListByName.put ("FRAMED-IP-ADDRESS", attribute = new RadiusAttributeType ("FRAMED-IP-ADDRESS", TYPE_FRAMED_IP_ADDRESS, VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte(TYPE_FRAMED_IP_ADDRESS), attribute);
    attributeListByName.put ("FRAMED-IP-NETMASK", attribute = new RadiusAttributeType ("FRAMED-IP-NETMASK", TYPE_FRAMED_IP_NETMASK, VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte(TYPE_FRAMED_IP_NETMASK), attribute);
    attributeListByName.put ("FRAMED-ROUTING", attribute = new RadiusAttributeType ("FRAMED-ROUTING", TYPE_FRAMED_ROUTING, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_FRAMED_ROUTING), attribute);
    attributeListByName.put ("FILTER-ID", attribute = new RadiusAttributeType ("FILTER-ID", TYPE_FILTER_ID, VALUETYPE_TEXT));
                attributeListByType.put( new Byte(TYPE_FILTER_ID), attribute);
    attributeListByName.put ("FRAMED-MTU", attribute = new RadiusAttributeType ("FRAMED-MTU", TYPE_FRAMED_MTU, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_FRAMED_MTU), attribute);
    attributeListByName.put ("FRAMED-COMPRESSION", attribute = new RadiusAttributeType ("FRAMED-COMPRESSION", TYPE_FRAMED_COMPRESSION, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_FRAMED_COMPRESSION), attribute);
    attributeListByName.put ("LOGIN-IP-HOST", attribute = new RadiusAttributeType ("LOGIN-IP-HOST", TYPE_LOGIN_IP_HOST, VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte(TYPE_LOGIN_IP_HOST), attribute);
    attributeListByName.put ("LOGIN-SERVICE", attribute = new RadiusAttributeType ("LOGIN-SERVICE", TYPE_LOGIN_SERVICE, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_LOGIN_SERVICE), attribute);
    attributeListByName.put ("LOGIN-TCP-PORT", attribute = new RadiusAttributeType ("LOGIN-TCP-PORT", TYPE_LOGIN_TCP_PORT, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_LOGIN_TCP_PORT), attribute);
    attributeListByName.put ("REPLY-MESSAGE", attribute = new RadiusAttributeType ("REPLY-MESSAGE", TYPE_REPLY_MESSAGE, VALUETYPE_TEXT));
                attributeListByType.put( new Byte(TYPE_REPLY_MESSAGE), attribute);
    attributeListByName.put ("CALLBACK-NUMBER", attribute = new RadiusAttributeType ("CALLBACK-NUMBER", TYPE_CALLBACK_NUMBER, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_CALLBACK_NUMBER), attribute);
    attributeListByName.put ("CALBACK-ID", attribute = new RadiusAttributeType ("CALBACK-ID", TYPE_CALBACK_ID, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_CALBACK_ID), attribute);
    attributeListByName.put ("FRAMED-ROUTE", attribute = new RadiusAttributeType ("FRAMED-ROUTE", TYPE_FRAMED_ROUTE, VALUETYPE_TEXT));
                attributeListByType.put( new Byte(TYPE_FRAMED_ROUTE), attribute);
    attributeListByName.put ("FRAMED-IPX-NETWORK", attribute = new RadiusAttributeType ("FRAMED-IPX-NETWORK", TYPE_FRAMED_IPX_NETWORK, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_FRAMED_IPX_NETWORK), attribute);
    attributeListByName.put ("STATE", attribute = new RadiusAttributeType ("STATE", TYPE_STATE, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_STATE), attribute);
    attributeListByName.put("CLASS", attribute = new RadiusAttributeType ("CLASS", TYPE_CLASS, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_CLASS), attribute);
    attributeListByName.put("VENDOR-SPECIFIC", attribute = new RadiusAttributeType ("VENDOR-SPECIFIC", TYPE_VENDOR_SPECIFIC, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_VENDOR_SPECIFIC), attribute);
    attributeListByName.put("SESSION-TIMEOUT", attribute = new RadiusAttributeType ("SESSION-TIMEOUT", TYPE_SESSION_TIMEOUT, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_SESSION_TIMEOUT), attribute);
    attributeListByName.put ("IDLE-TIMEOUT", attribute = new RadiusAttributeType ("IDLE-TIMEOUT", TYPE_IDLE_TIMEOUT, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_IDLE_TIMEOUT), attribute);
    attributeListByName.put("TERMINATION-ACTION", attribute = new RadiusAttributeType ("TERMINATION-ACTION", TYPE_TERMINATION_ACTION, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_TERMINATION_ACTION), attribute);
    attributeListByName.put("CALLED-STATION-ID", attribute = new RadiusAttributeType ("CALLED-STATION-ID", TYPE_CALLED_STATION_ID, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_CALLED_STATION_ID), attribute);
    attributeListByName.put("CALLING-STATION-ID", attribute = new RadiusAttributeType ("CALLING-STATION-ID", TYPE_CALLING_STATION_ID, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_CALLING_STATION_ID), attribute);
    attributeListByName.put ("NAS-IDENTIFIER", attribute = new RadiusAttributeType ("NAS-IDENTIFIER", TYPE_NAS_IDENTIFIER, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_NAS_IDENTIFIER), attribute);
    attributeListByName.put ("PROXY-STATE", attribute = new RadiusAttributeType ("PROXY-STATE", TYPE_PROXY_STATE, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_PROXY_STATE), attribute);
    attributeListByName.put ("LOGIN-LAT-SERVICE", attribute = new RadiusAttributeType ("LOGIN-LAT-SERVICE", TYPE_LOGIN_LAT_SERVICE, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_LOGIN_LAT_SERVICE), attribute);
    attributeListByName.put("LOGIN-LAT-NOTE", attribute = new RadiusAttributeType ("LOGIN-LAT-NOTE", TYPE_LOGIN_LAT_NOTE, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_LOGIN_LAT_NOTE), attribute);
    attributeListByName.put("LOGIN-LAT-GROUP", attribute = new RadiusAttributeType ("LOGIN-LAT-GROUP", TYPE_LOGIN_LAT_GROUP, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_LOGIN_LAT_GROUP), attribute);
    attributeListByName.put ("FRAMED-APPLETALK-LINK", attribute = new RadiusAttributeType ("FRAMED-APPLETALK-LINK", TYPE_FRAMED_APPLETALK_LINK, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_FRAMED_APPLETALK_LINK), attribute);
    attributeListByName.put("FRAMED-APPLETALK-NETWORK", attribute = new RadiusAttributeType ("FRAMED-APPLETALK-NETWORK", TYPE_FRAMED_APPLETALK_NETWORK, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_FRAMED_APPLETALK_NETWORK), attribute);
    attributeListByName.put("FRAMED-APPLETALK-ZONE", attribute = new RadiusAttributeType ("FRAMED-APPLETALK-ZONE", TYPE_FRAMED_APPLETALK_ZONE, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_FRAMED_APPLETALK_ZONE), attribute);
    attributeListByName.put ("ACCT-STATUS-TYPE", attribute = new RadiusAttributeType ("ACCT-STATUS-TYPE", TYPE_ACCT_STATUS_TYPE, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_STATUS_TYPE), attribute);
    attributeListByName.put("ACCT-DELAY-TIME", attribute = new RadiusAttributeType ("ACCT-DELAY-TIME", TYPE_ACCT_DELAY_TIME, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_DELAY_TIME), attribute);
    attributeListByName.put("ACCT-INPUT-OCTETS", attribute = new RadiusAttributeType ("ACCT-INPUT-OCTETS", TYPE_ACCT_INPUT_OCTETS, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_INPUT_OCTETS), attribute);
    attributeListByName.put( "ACCT-OUTPUT-OCTETS", attribute = new RadiusAttributeType ("ACCT-OUTPUT-OCTETS", TYPE_ACCT_OUTPUT_OCTETS, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_OUTPUT_OCTETS), attribute);
    attributeListByName.put("ACCT-SESSION-ID", attribute = new RadiusAttributeType ("ACCT-SESSION-ID", TYPE_ACCT_SESSION_ID, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_ACCT_SESSION_ID), attribute);
    attributeListByName.put("ACCT-AUTHENTIC", attribute = new RadiusAttributeType ("ACCT-AUTHENTIC", TYPE_ACCT_AUTHENTIC, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_AUTHENTIC), attribute);
    attributeListByName.put( "ACCT-SESSION-TIME", attribute = new RadiusAttributeType ("ACCT-SESSION-TIME", TYPE_ACCT_SESSION_TIME, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_SESSION_TIME), attribute);
    attributeListByName.put( "ACCT-INPUT-PACKETS",  attribute = new RadiusAttributeType ("ACCT-INPUT-PACKETS", TYPE_ACCT_INPUT_PACKETS, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_INPUT_PACKETS), attribute);
    attributeListByName.put( "ACCT-OUTPUT-PACKETS",  attribute = new RadiusAttributeType ("ACCT-OUTPUT-PACKETS", TYPE_ACCT_OUTPUT_PACKETS, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_OUTPUT_PACKETS), attribute);
    attributeListByName.put("ACCT-TERMINATE-CAUSE", attribute = new RadiusAttributeType ("ACCT-TERMINATE-CAUSE", TYPE_ACCT_TERMINATE_CAUSE, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_TERMINATE_CAUSE), attribute);
    attributeListByName.put("ACCT-MULTI-SESSION-ID", attribute = new RadiusAttributeType ("ACCT-MULTI-SESSION-ID", TYPE_ACCT_MULTI_SESSION_ID, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_ACCT_MULTI_SESSION_ID), attribute);
    attributeListByName.put("ACCT-LINK-COUNT", attribute = new RadiusAttributeType ("ACCT-LINK-COUNT", TYPE_ACCT_LINK_COUNT, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_LINK_COUNT), attribute);
    attributeListByName.put("ACCT-INPUT-GIGAWORDS", attribute = new RadiusAttributeType ("ACCT-INPUT-GIGAWORDS", TYPE_ACCT_INPUT_GIGAWORDS, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_INPUT_GIGAWORDS), attribute);
    attributeListByName.put("ACCT-OUTPUT-GIGAWORDS", attribute = new RadiusAttributeType ("ACCT-OUTPUT-GIGAWORDS", TYPE_ACCT_OUTPUT_GIGAWORDS, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_ACCT_OUTPUT_GIGAWORDS), attribute);
    attributeListByName.put("EVENT-TIME", attribute = new RadiusAttributeType ("EVENT-TIME", TYPE_EVENT_TIME, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_EVENT_TIME), attribute);
    attributeListByName.put("CHAP-CHALLENGE", attribute = new RadiusAttributeType ("CHAP-CHALLENGE", TYPE_CHAP_CHALLENGE, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_CHAP_CHALLENGE), attribute);
    attributeListByName.put ("NAS-PORT-TYPE", attribute = new RadiusAttributeType ("NAS-PORT-TYPE", TYPE_NAS_PORT_TYPE, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_NAS_PORT_TYPE), attribute);
    attributeListByName.put("PORT-LIMIT", attribute = new RadiusAttributeType ("PORT-LIMIT", TYPE_PORT_LIMIT, VALUETYPE_INTEGER));
                attributeListByType.put( new Byte(TYPE_PORT_LIMIT), attribute);
    attributeListByName.put("LOGIN-LAT-PORT", attribute = new RadiusAttributeType ("LOGIN-LAT-PORT", TYPE_LOGIN_LAT_PORT, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_LOGIN_LAT_PORT), attribute);
    attributeListByName.put("NAS-PORT-ID", attribute = new RadiusAttributeType ("NAS-PORT-ID", TYPE_NAS_PORT_ID, VALUETYPE_TEXT));
                attributeListByType.put( new Byte(TYPE_NAS_PORT_ID), attribute);
    // FRAMED-POOL, type 88, is the last standard entry and has the highest type byte in the table.
    attributeListByName.put("FRAMED-POOL", attribute = new RadiusAttributeType ("FRAMED-POOL", TYPE_FRAMED_POOL, VALUETYPE_STRING));
                attributeListByType.put( new Byte(TYPE_FRAMED_POOL), attribute);

    // fill wth vendor specific attributes
    vsaAttributeListByName.put(new StringBuffer().append("LOCATION-ID").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("LOCATION-ID", LOCATION_ID, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("LOCATION-NAME").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("LOCATION-NAME", LOCATION_NAME, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("LOGOFF-URL").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("LOGOFF-URL", LOGOFF_URL, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("REDIRECTION-URL").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("REDIRECTION-URL", REDIRECTION_URL, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MIN-UP").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MIN-UP", BANDWIDTH_MIN_UP, VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MIN-DOWN").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MIN-DOWN", BANDWIDTH_MIN_DOWN, VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MAX-UP").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MAX-UP", BANDWIDTH_MAX_UP, VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MAX-DOWN").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MAX-DOWN", BANDWIDTH_MAX_DOWN, VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("SESSION-TERMINATE-TIME").append(Integer.toString(WISPR)).toString(), attribute = new RadiusAttributeType ("SESSION-TERMINATE-TIME", SESSION_TERMINATE_TIME, VALUETYPE_STRING));

    // Second vendor group, using the same key scheme with VSA_UNISPHERE: "SERVICE-BUNDLE" gives
    // key "SERVICE-BUNDLE4874" and type byte 31. Some constant names differ from their key strings
    // (UNISPHERE_SERVICE_BUNDLE is stored under "SERVICE-BUNDLE"), so lookups must use the key
    // strings.
    vsaAttributeListByName.put(new StringBuffer().append("VIRTUAL-ROUTER-NAME").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("VIRTUAL-ROUTER-NAME", VIRTUAL_ROUTER_NAME, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("ADDRESS-POOL-NAME").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("ADDRESS-POOL-NAME", ADDRESS_POOL_NAME, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("SERVICE-BUNDLE").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("SERVICE-BUNDLE", UNISPHERE_SERVICE_BUNDLE, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("SDX-SERVICE-NAME").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("SDX-SERVICE-NAME", SDX_SERVICE_NAME, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("SDX-SESSION-VOLUME-QUOTA").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("SDX-SESSION-VOLUME-QUOTA", SDX_SESSION_VOLUME_QUOTA, VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-LI-ACTION").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-LI-ACTION", UNISPHERE_LI_ACTION, VALUETYPE_INTEGER));
    // The only built-in entry registered with VALUETYPE_HEXADECIMAL.
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-MED-DEV-HANDLE").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-MED-DEV-HANDLE", UNISPHERE_MED_DEV_HANDLE, VALUETYPE_HEXADECIMAL));
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-MED-IP-ADDRESS").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-MED-IP-ADDRESS", UNISPHERE_MED_IP_ADDRESS, VALUETYPE_IPADDRESS));
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-MED-PORT-NUMBER").append(Integer.toString(VSA_UNISPHERE)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-MED-PORT-NUMBER", UNISPHERE_MED_PORT_NUMBER, VALUETYPE_INTEGER));
    }
    /* accounting action type codes */
    public static final int ACT_AUTH = 1;               /* accounting for authentication */
    /**
     * Each ACT_ code is a distinct power of two, so getActionCode can OR several into one mask and
     * a single bit can be tested with &, e.g. (mask & ACT_STOP) != 0.
     */
    public static final int ACT_STOP = 2;               /* accounting stop (disconnect) */
    public static final int ACT_START = 4;              /* accounting start */
    public static final int ACT_ON = 8;                 /* accounting really on */
    public static final int ACT_OFF = 16;               /* accounting really off */
    public static final int ACT_AUTHRESP = 32;          /* accounting for authentication-response */
    public static final int ACT_USER = 256;             /* accounting for user radius CLIENT */
    public static final int ACT_SERVICE = 512;          /* accounting for service binding */
    public static final int ACT_DHCP = 1024;            /* accounting for DHCP subscribers */

    /**
     * Maps a case-insensitive action keyword to an OR of ACT_ bits by checking the keywords one
     * after another. Any unmatched word gives 0, meaning no action. Examples: "startstop" =
     * 2|4|512|256 = 774; "acct" = 4|2|8|16|256|512 = 798; "auth" = 1|256|512|1024 = 1793;
     * "svcresp" = 32|512 = 544.
     */
    public static int getActionCode (String actionName) {
        // actionName must not be null, because equalsIgnoreCase is called on it and would throw
        // NullPointerException. The keywords "on", "off" and "onoff" carry no user, service or
        // DHCP bit and yield only ACT_ON and/or ACT_OFF.
        if (actionName.equalsIgnoreCase("start"))
            return RadiusDict.ACT_START |  RadiusDict.ACT_SERVICE | RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("stop"))
        return RadiusDict.ACT_STOP |  RadiusDict.ACT_SERVICE | RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("startstop"))
        return RadiusDict.ACT_STOP |  RadiusDict.ACT_START | RadiusDict.ACT_SERVICE | RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("userstart"))
            return RadiusDict.ACT_START |  RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("userstop"))
        return RadiusDict.ACT_STOP |  RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("useracct"))
            return RadiusDict.ACT_STOP |  RadiusDict.ACT_START | RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("svcstart"))
            return RadiusDict.ACT_START |  RadiusDict.ACT_SERVICE;
        else if (actionName.equalsIgnoreCase("svcstop"))
        return RadiusDict.ACT_STOP |  RadiusDict.ACT_SERVICE;
        else if (actionName.equalsIgnoreCase("svcacct"))
            return RadiusDict.ACT_STOP |  RadiusDict.ACT_START | RadiusDict.ACT_SERVICE;
        else if (actionName.equalsIgnoreCase("on"))
            return RadiusDict.ACT_ON;
        else if (actionName.equalsIgnoreCase("off"))
            return RadiusDict.ACT_OFF;
        else if (actionName.equalsIgnoreCase("onoff"))
            return RadiusDict.ACT_ON | RadiusDict.ACT_OFF;
        else if (actionName.equalsIgnoreCase("acct"))
            return RadiusDict.ACT_START | RadiusDict.ACT_STOP | RadiusDict.ACT_ON | RadiusDict.ACT_OFF | RadiusDict.ACT_USER | RadiusDict.ACT_SERVICE ;
        else if (actionName.equalsIgnoreCase("auth"))
            return RadiusDict.ACT_AUTH | RadiusDict.ACT_USER | RadiusDict.ACT_SERVICE | RadiusDict.ACT_DHCP ;
        else if (actionName.equalsIgnoreCase("userauth"))
            return RadiusDict.ACT_AUTH | RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("svcauth"))
            return RadiusDict.ACT_AUTH | RadiusDict.ACT_SERVICE;
        else if (actionName.equalsIgnoreCase("dhcpauth"))
            return RadiusDict.ACT_AUTH | RadiusDict.ACT_DHCP;
        else if (actionName.equalsIgnoreCase("authresp"))
            return RadiusDict.ACT_AUTHRESP | RadiusDict.ACT_USER | RadiusDict.ACT_SERVICE | RadiusDict.ACT_DHCP ;
        else if (actionName.equalsIgnoreCase("userresp"))
            return RadiusDict.ACT_AUTHRESP | RadiusDict.ACT_USER;
        else if (actionName.equalsIgnoreCase("svcresp"))
            return RadiusDict.ACT_AUTHRESP | RadiusDict.ACT_SERVICE;
        else if (actionName.equalsIgnoreCase("dhcpresp"))
            return RadiusDict.ACT_AUTHRESP | RadiusDict.ACT_DHCP;
        else
            return 0 ;
    }

    /**
     * Turns a value-type code into the name that stringToContenttype accepts, so for these five
     * codes a round trip returns the same code, e.g. VALUETYPE_DATE -> "Time" -> VALUETYPE_DATE.
     */
    public static String contenttypeToString (byte type) {
        switch (type) {
        case VALUETYPE_INTEGER: return new String ("Integer");
        case VALUETYPE_STRING: return new String ("String");
        case VALUETYPE_TEXT: return new String ("Text");
        case VALUETYPE_DATE: return new String ("Time");
        case VALUETYPE_IPADDRESS: return new String ("Address");
        // Any other byte, including the 0 that stringToContenttype returns for an unknown name,
        // yields "unknown".
        default: return new String ("unknown");
        }
        }

    /**
     * Case-insensitive inverse of contenttypeToString that also accepts "Hex". It returns 0 for
     * null, empty or unknown names, and getContentType passes that 0 on unchanged.
     */
    public static byte stringToContenttype (String contentTypeName) {

        // Checked first because equalsIgnoreCase is called on the argument below.
        if (contentTypeName == null) {
            return (byte)0;
        }

        if (contentTypeName.equalsIgnoreCase("Integer"))
            return VALUETYPE_INTEGER;
        else if (contentTypeName.equalsIgnoreCase("String"))
            return VALUETYPE_STRING;
        else if (contentTypeName.equalsIgnoreCase("Address"))
            return VALUETYPE_IPADDRESS;
        else if (contentTypeName.equalsIgnoreCase("Time"))
            return VALUETYPE_DATE;
        else if(contentTypeName.equalsIgnoreCase("Text"))
            return VALUETYPE_TEXT;
        else if (contentTypeName.equalsIgnoreCase("Hex"))
            return VALUETYPE_HEXADECIMAL;
        else
            return (byte)0;
    }

    /**
     * Returns a display name for a RADIUS packet code. Only the eight codes 1 to 5 and 11 to 13
     * have names.
     */
    public static String codeToString (byte code)
    {
        // Because code is a byte, packet codes from 128 to 255 arrive as negative numbers and
        // always fall to the default branch.
        switch (code)
        {
            case 1: return "Access-Request";
            case 2: return "Access-Accept";
            case 3: return "Access-Reject";
            case 4: return "Accounting-Request";
            case 5: return "Accounting-Response";
            case 11: return "Access-Challenge";
            case 12: return "Status-Server";
            case 13: return "Status-Client";
            // Unmatched codes return the literal "unknown", the same text that contenttypeToString
            // uses.
            default: return "unknown";
        }
    }

    /**
     * Label passed to the constructor.
     */
    String dictionaryName;
    /**
     * Per-instance attributes added by addAttribute, keyed by name. Hashtable rejects null keys
     * and values, which is why findAttributeByName returns early on null.
     */
    Hashtable attributesByName = new Hashtable();

    /**
     * Stores an entry in this instance only, and a second call with the same name replaces the
     * first. The entry is not indexed by type, so findAttributeByType has to scan this table to
     * find it. It is never returned when a built-in attribute already has the same name or type.
     */
    public void addAttribute (byte type, String name, byte flags) {

        // The third argument lands in the same constructor position as the VALUETYPE_ code of the
        // built-in entries, and getAttrType later reads it back through getFlags.
        RadiusAttributeType attribute = new RadiusAttributeType(name, type, flags);
        attributesByName.put (name, attribute);
    }

    /**
     * Returns the type byte for a name, trying the built-ins and then this instance's entries. A
     * miss or a null name gives -1. Example: "ACCT-SESSION-ID" gives 44.
     */
    public byte getAttrID (String attr) {
        RadiusAttributeType attribute = findAttributeByName (attr);
        return (attribute==null) ? (byte)-1:attribute.getType();
    }

    /**
     * Returns the flags of the entry with this type byte, or -1 if there is none. For example, 8
     * finds FRAMED-IP-ADDRESS, built with VALUETYPE_IPADDRESS in that position.
     */
    public byte getAttrType (byte attr) {
        RadiusAttributeType attribute = findAttributeByType (attr);
        return (attribute==null) ? (byte)-1:attribute.getFlags();
    }

    /**
     * Same as the byte overload but locates the entry by name. "SESSION-TIMEOUT" finds the entry
     * built with VALUETYPE_INTEGER, and an unknown or null name gives -1.
     */
    public byte getAttrType (String attr) {
        RadiusAttributeType attribute = findAttributeByName (attr);
        return (attribute==null) ? (byte)-1:attribute.getFlags();
    }

    /**
     * Returns the first match for a type byte. The built-in Byte-keyed map is tried first, so a
     * user-defined attribute that reuses a standard type such as 1 is never returned. Only types
     * absent from the built-ins reach the linear scan.
     */
    private final RadiusAttributeType findAttributeByType (byte type) 
   {
        // first look in built in table
        RadiusAttributeType attribute = (RadiusAttributeType)attributeListByType.get(new Byte(type));
        if (attribute != null)
            return attribute;

        // now loop the attribute list and check each one's type.
        for (Enumeration e = attributesByName.elements();e.hasMoreElements();)
        {
            try {
                // A Hashtable enumerates in no fixed order, so if two instance entries share a
                // type, which one is returned is not fixed.
                attribute = (RadiusAttributeType)e.nextElement();
                if (attribute.getType() == type)
                    return attribute;
        } catch (NoSuchElementException es ) {
                // hasMoreElements is checked before each call, so this exit only guards against
                // nextElement running out. The loop then ends and null is returned.
                break;
        }
        }
        // null means the type is in neither table, and the public getters turn this into -1.
        return null;
    }

    /**
     * Looks up by name in the static map first and then in this instance's table, so a built-in
     * name always wins over an instance entry stored under the same key.
     */
    private final RadiusAttributeType findAttributeByName (String attrName)
    {
        // Hashtable.get throws NullPointerException on a null key, so null is answered here before
        // either map is touched.
        if (attrName == null)
            return null;

        // look in built in table first
        RadiusAttributeType attribute = (RadiusAttributeType)attributeListByName.get(attrName);
        if (attribute != null)
            return attribute;

        // not found there, now look in the user defined list
        return (RadiusAttributeType)attributesByName.get(attrName);
    }

    
    /**
     * Resolves a vendor given either as one of two keywords, matched case-insensitively, or as a
     * decimal number. The keywords give VSA_UNISPHERE or WISPR, and "9" gives 9. Any other text,
     * including null (equalsIgnoreCase on a literal is false for null), reaches Integer.valueOf
     * and throws NumberFormatException. The resulting Integer is unboxed to int.
     */
    public int getVendorId (String attr) throws NumberFormatException {
       if ("JUNIPER".equalsIgnoreCase(attr))
            return RadiusDict.VSA_UNISPHERE;
       else if ("WISPR".equalsIgnoreCase(attr))
            return RadiusDict.WISPR;
       else
           return Integer.valueOf(attr);
    }

    /**
     * Returns a vendor attribute's type byte, looked up under name plus vendor ID. If no such key
     * exists, the name itself is parsed as a number, so ("LOGOFF-URL", 14122) gives 3 and ("7",
     * 14122) gives 7.
     */
    public byte getVendorType (String attr, int vendor_id) throws NumberFormatException {
        // The key must be built exactly as in the static initializer: name, then the decimal ID,
        // with no separator. A vendor ID that the tables do not contain simply misses and falls
        // through to parsing.
        RadiusAttributeType attribute = (RadiusAttributeType)vsaAttributeListByName.get(new StringBuffer().append(attr).append(Integer.toString(vendor_id)).toString());
        // In the fallback, a non-numeric name throws NumberFormatException, and the parsed int is
        // narrowed to a byte, so "300" becomes 300 - 256 = 44.
        if (attribute != null)
            return attribute.getType();
        else 
           return (byte)Integer.valueOf(attr).intValue();
    }

    /**
     * Decides the value type for a vendor attribute. A null cType gives 0. An empty cType together
     * with a name asks vsaAttributeListByName for that entry's flags. Otherwise, or when that
     * lookup misses, cType is translated by stringToContenttype.
     */
    public byte getContentType (String cType, String attr, int vendor_id) {
        if (cType == null) 
            return 0;
        else if ("".equals(cType) && attr != null ) { 
             // Example: ("", "BANDWIDTH-MAX-UP", 14122) finds the entry built with
             // VALUETYPE_INTEGER and returns its flags. ("", "X", 14122) misses and ends at
             // stringToContenttype(""), which is 0.
             RadiusAttributeType attribute = (RadiusAttributeType)vsaAttributeListByName.get(new StringBuffer().append(attr).append(Integer.toString(vendor_id)).toString());
             if (attribute != null)
                 return attribute.getFlags();
        } 
        // A non-empty cType always decides, even when attr names a known vendor attribute. For
        // example, ("hex", "LOCATION-ID", 14122) gives VALUETYPE_HEXADECIMAL = 6 even though that
        // entry was built with VALUETYPE_STRING.
        return stringToContenttype(cType);    
    }

    /**
     * Only records the name. The instance table starts empty, and the static tables are already
     * filled by class initialization, so lookups of built-in attributes work immediately.
     */
    public RadiusDict(String dictName) {
        dictionaryName = dictName;
    }

}
