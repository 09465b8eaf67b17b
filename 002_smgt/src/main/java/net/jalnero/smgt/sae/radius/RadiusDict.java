package net.jalnero.smgt.sae.radius;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import net.jalnero.smgt.sae.util.CIHashMap;

public class RadiusDict {
    // Attribute types: IDs for the attributes as per RFC 2138, ei RFC 2865

    public static final byte TYPE_USER_NAME = 1;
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
    public static final byte VALUETYPE_STRING = 2;
    public static final byte VALUETYPE_IPADDRESS = 3;
    public static final byte VALUETYPE_DATE = 4;
    public static final byte VALUETYPE_TEXT = 5;
    public static final byte VALUETYPE_HEXADECIMAL = 6;

    //Acct-Terminate-Cause :
    public static final int TERMINATE_CAUSE_UNDEFINED = 0;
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
    public static final byte VIRTUAL_ROUTER_NAME          = 1;
    public static final byte ADDRESS_POOL_NAME            = 2;
    public static final byte UNISPHERE_SERVICE_BUNDLE     = 31;   // 0x1f
    public static final byte SDX_SERVICE_NAME             = 49;   // 0x31
    public static final byte SDX_SESSION_VOLUME_QUOTA     = 50;   // 0x32
    public static final byte UNISPHERE_LI_ACTION           = 58;   // 0x3a
    public static final byte UNISPHERE_MED_DEV_HANDLE     = 59;   // 0x3b
    public static final byte UNISPHERE_MED_IP_ADDRESS     = 60;   // 0x3c
    public static final byte UNISPHERE_MED_PORT_NUMBER    = 61;   // 0x3d
    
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
 * These static tables are shared by every RadiusDict instance and filled once when the class
 * loads. Any change made through these public fields is seen by all instances.
 */
public static CIHashMap attributeListByName = new CIHashMap();
public static CIHashMap vsaAttributeListByName = new CIHashMap();
/**
 * Keyed by Byte attribute type, with the same RadiusAttributeType objects as attributeListByName.
 */
public static HashMap attributeListByType = new HashMap();

// fill with package default dictionaries

    static {

    RadiusAttributeType attribute;

    // Each standard attribute is put into both static tables as one shared object. A new entry
    // needs both puts, and its literal type and value type should agree with the TYPE_* constant
    // of the same name.
    attributeListByName.put("USER-NAME", attribute = new RadiusAttributeType ("USER-NAME", (byte)1, (byte)VALUETYPE_TEXT));
                // Keys are Byte objects, so every lookup in this table must also use a Byte. An
                // Integer key with the same number is not equal and finds nothing.
                attributeListByType.put( new Byte((byte)1), attribute);
    attributeListByName.put ("USER-PASSWORD", attribute = new RadiusAttributeType ("USER-PASSWORD", (byte)2, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)2), attribute);
    attributeListByName.put ("CHAP-PASSWORD", attribute = new RadiusAttributeType ("CHAP-PASSWORD", (byte)3, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)3), attribute);
    attributeListByName.put ("NAS-IP-ADDRESS", attribute = new RadiusAttributeType ("NAS-IP-ADDRESS", (byte)4, (byte)VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte((byte)4), attribute);
    attributeListByName.put ("NAS-PORT", attribute = new RadiusAttributeType ("NAS-PORT", (byte)5, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)5), attribute);
    attributeListByName.put ("SERVICE-TYPE", attribute = new RadiusAttributeType ("SERVICE-TYPE", (byte)6, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)6), attribute);
    attributeListByName.put ("FRAMED-PROTOCOL", attribute = new RadiusAttributeType ("FRAMED-PROTOCOL", (byte)7, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)7), attribute);
    attributeListByName.put ("FRAMED-IP-ADDRESS", attribute = new RadiusAttributeType ("FRAMED-IP-ADDRESS", (byte)8, (byte)VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte((byte)8), attribute);
    attributeListByName.put ("FRAMED-IP-NETMASK", attribute = new RadiusAttributeType ("FRAMED-IP-NETMASK", (byte)9, (byte)VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte((byte)9), attribute);
    attributeListByName.put ("FRAMED-ROUTING", attribute = new RadiusAttributeType ("FRAMED-ROUTING", (byte)10, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)10), attribute);
    attributeListByName.put ("FILTER-ID", attribute = new RadiusAttributeType ("FILTER-ID", (byte)11, (byte)VALUETYPE_TEXT));
                attributeListByType.put( new Byte((byte)11), attribute);
    attributeListByName.put ("FRAMED-MTU", attribute = new RadiusAttributeType ("FRAMED-MTU", (byte)12, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)12), attribute);
    attributeListByName.put ("FRAMED-COMPRESSION", attribute = new RadiusAttributeType ("FRAMED-COMPRESSION", (byte)13, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)13), attribute);
    attributeListByName.put ("LOGIN-IP-HOST", attribute = new RadiusAttributeType ("LOGIN-IP-HOST", (byte)14, (byte)VALUETYPE_IPADDRESS));
                attributeListByType.put( new Byte((byte)14), attribute);
    attributeListByName.put ("LOGIN-SERVICE", attribute = new RadiusAttributeType ("LOGIN-SERVICE", (byte)15, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)15), attribute);
    attributeListByName.put ("LOGIN-TCP-PORT", attribute = new RadiusAttributeType ("LOGIN-TCP-PORT", (byte)16, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)16), attribute);
    attributeListByName.put ("REPLY-MESSAGE", attribute = new RadiusAttributeType ("REPLY-MESSAGE", (byte)18, (byte)VALUETYPE_TEXT));
                attributeListByType.put( new Byte((byte)18), attribute);
    attributeListByName.put ("CALLBACK-NUMBER", attribute = new RadiusAttributeType ("CALLBACK-NUMBER", (byte)19, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)19), attribute);
    attributeListByName.put ("CALBACK-ID", attribute = new RadiusAttributeType ("CALBACK-ID", (byte)20, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)20), attribute);
    attributeListByName.put ("FRAMED-ROUTE", attribute = new RadiusAttributeType ("FRAMED-ROUTE", (byte)22, (byte)VALUETYPE_TEXT));
                attributeListByType.put( new Byte((byte)22), attribute);
    attributeListByName.put ("FRAMED-IPX-NETWORK", attribute = new RadiusAttributeType ("FRAMED-IPX-NETWORK", (byte)23, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)23), attribute);
    attributeListByName.put ("STATE", attribute = new RadiusAttributeType ("STATE", (byte)24, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)24), attribute);
    attributeListByName.put("CLASS", attribute = new RadiusAttributeType ("CLASS", (byte)25, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)25), attribute);
    attributeListByName.put("VENDOR-SPECIFIC", attribute = new RadiusAttributeType ("VENDOR-SPECIFIC", (byte)26, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)26), attribute);
    attributeListByName.put("SESSION-TIMEOUT", attribute = new RadiusAttributeType ("SESSION-TIMEOUT", (byte)27, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)27), attribute);
    attributeListByName.put ("IDLE-TIMEOUT", attribute = new RadiusAttributeType ("IDLE-TIMEOUT", (byte)28, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)28), attribute);
    attributeListByName.put("TERMINATION-ACTION", attribute = new RadiusAttributeType ("TERMINATION-ACTION", (byte)29, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)29), attribute);
    attributeListByName.put("CALLED-STATION-ID", attribute = new RadiusAttributeType ("CALLED-STATION-ID", (byte)30, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)30), attribute);
    attributeListByName.put("CALLING-STATION-ID", attribute = new RadiusAttributeType ("CALLING-STATION-ID", (byte)31, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)31), attribute);
    attributeListByName.put ("NAS-IDENTIFIER", attribute = new RadiusAttributeType ("NAS-IDENTIFIER", (byte)32, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)32), attribute);
    attributeListByName.put ("PROXY-STATE", attribute = new RadiusAttributeType ("PROXY-STATE", (byte)33, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)33), attribute);
    attributeListByName.put ("LOGIN-LAT-SERVICE", attribute = new RadiusAttributeType ("LOGIN-LAT-SERVICE", (byte)34, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)34), attribute);
    attributeListByName.put("LOGIN-LAT-NOTE", attribute = new RadiusAttributeType ("LOGIN-LAT-NOTE", (byte)35, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)35), attribute);
    attributeListByName.put("LOGIN-LAT-GROUP", attribute = new RadiusAttributeType ("LOGIN-LAT-GROUP", (byte)36, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)36), attribute);
    attributeListByName.put ("FRAMED-APPLETALK-LINK", attribute = new RadiusAttributeType ("FRAMED-APPLETALK-LINK", (byte)37, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)37), attribute);
    attributeListByName.put("FRAMED-APPLETALK-NETWORK", attribute = new RadiusAttributeType ("FRAMED-APPLETALK-NETWORK", (byte)38, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)38), attribute);
    attributeListByName.put("FRAMED-APPLETALK-ZONE", attribute = new RadiusAttributeType ("FRAMED-APPLETALK-ZONE", (byte)39, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)39), attribute);
    attributeListByName.put ("ACCT-STATUS-TYPE", attribute = new RadiusAttributeType ("ACCT-STATUS-TYPE", (byte)40, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)40), attribute);
    attributeListByName.put("ACCT-DELAY-TIME", attribute = new RadiusAttributeType ("ACCT-DELAY-TIME", (byte)41, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)41), attribute);
    attributeListByName.put("ACCT-INPUT-OCTETS", attribute = new RadiusAttributeType ("ACCT-INPUT-OCTETS", (byte)42, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)42), attribute);
    attributeListByName.put( "ACCT-OUTPUT-OCTETS", attribute = new RadiusAttributeType ("ACCT-OUTPUT-OCTETS", (byte)43, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)43), attribute);
    attributeListByName.put("ACCT-SESSION-ID", attribute = new RadiusAttributeType ("ACCT-SESSION-ID", (byte)44, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)44), attribute);
    attributeListByName.put("ACCT-AUTHENTIC", attribute = new RadiusAttributeType ("ACCT-AUTHENTIC", (byte)45, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)45), attribute);
    attributeListByName.put( "ACCT-SESSION-TIME", attribute = new RadiusAttributeType ("ACCT-SESSION-TIME", (byte)46, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)46), attribute);
    attributeListByName.put( "ACCT-INPUT-PACKETS",  attribute = new RadiusAttributeType ("ACCT-INPUT-PACKETS", (byte)47, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)47), attribute);
    attributeListByName.put( "ACCT-OUTPUT-PACKETS",  attribute = new RadiusAttributeType ("ACCT-OUTPUT-PACKETS", (byte)48, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)48), attribute);
    attributeListByName.put("ACCT-TERMINATE-CAUSE", attribute = new RadiusAttributeType ("ACCT-TERMINATE-CAUSE", (byte)49, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)49), attribute);
    attributeListByName.put("ACCT-MULTI-SESSION-ID", attribute = new RadiusAttributeType ("ACCT-MULTI-SESSION-ID", (byte)50, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)50), attribute);
    attributeListByName.put("ACCT-LINK-COUNT", attribute = new RadiusAttributeType ("ACCT-LINK-COUNT", (byte)51, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)51), attribute);
    attributeListByName.put("ACCT-INPUT-GIGAWORDS", attribute = new RadiusAttributeType ("ACCT-INPUT-GIGAWORDS", (byte)52, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)52), attribute);
    attributeListByName.put("ACCT-OUTPUT-GIGAWORDS", attribute = new RadiusAttributeType ("ACCT-OUTPUT-GIGAWORDS", (byte)53, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)53), attribute);
    attributeListByName.put("EVENT-TIME", attribute = new RadiusAttributeType ("EVENT-TIME", (byte)55, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)55), attribute);
    attributeListByName.put("CHAP-CHALLENGE", attribute = new RadiusAttributeType ("CHAP-CHALLENGE", (byte)60, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)60), attribute);
    attributeListByName.put ("NAS-PORT-TYPE", attribute = new RadiusAttributeType ("NAS-PORT-TYPE", (byte)61, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)61), attribute);
    attributeListByName.put("PORT-LIMIT", attribute = new RadiusAttributeType ("PORT-LIMIT", (byte)62, (byte)VALUETYPE_INTEGER));
                attributeListByType.put( new Byte((byte)62), attribute);
    attributeListByName.put("LOGIN-LAT-PORT", attribute = new RadiusAttributeType ("LOGIN-LAT-PORT", (byte)63, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)63), attribute);
    attributeListByName.put("NAS-PORT-ID", attribute = new RadiusAttributeType ("NAS-PORT-ID", (byte)87, (byte)VALUETYPE_TEXT));
                attributeListByType.put( new Byte((byte)87), attribute);
    attributeListByName.put("FRAMED-POOL", attribute = new RadiusAttributeType ("FRAMED-POOL", (byte)88, (byte)VALUETYPE_STRING));
                attributeListByType.put( new Byte((byte)88), attribute);

    // fill wth vendor specific attributes
    vsaAttributeListByName.put(new StringBuffer().append("LOCATION-ID").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("LOCATION-ID", (byte)1, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("LOCATION-NAME").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("LOCATION-NAME", (byte)2, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("LOGOFF-URL").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("LOGOFF-URL", (byte)3, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("REDIRECTION-URL").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("REDIRECTION-URL", (byte)4, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MIN-UP").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MIN-UP", (byte)5, (byte)VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MIN-DOWN").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MIN-DOWN", (byte)6, (byte)VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MAX-UP").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MAX-UP", (byte)7, (byte)VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("BANDWIDTH-MAX-DOWN").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("BANDWIDTH-MAX-DOWN", (byte)8, (byte)VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("SESSION-TERMINATE-TIME").append(Integer.toString(14122)).toString(), attribute = new RadiusAttributeType ("SESSION-TERMINATE-TIME", (byte)9, (byte)VALUETYPE_STRING));

    vsaAttributeListByName.put(new StringBuffer().append("VIRTUAL-ROUTER-NAME").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("VIRTUAL-ROUTER-NAME", (byte)1, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("ADDRESS-POOL-NAME").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("ADDRESS-POOL-NAME", (byte)2, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("SERVICE-BUNDLE").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("SERVICE-BUNDLE", (byte)31, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("SDX-SERVICE-NAME").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("SDX-SERVICE-NAME", (byte)49, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("SDX-SESSION-VOLUME-QUOTA").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("SDX-SESSION-VOLUME-QUOTA", (byte)50, (byte)VALUETYPE_STRING));
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-LI-ACTION").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-LI-ACTION", (byte)58, (byte)VALUETYPE_INTEGER));
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-MED-DEV-HANDLE").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-MED-DEV-HANDLE", (byte)59, (byte)VALUETYPE_HEXADECIMAL));
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-MED-IP-ADDRESS").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-MED-IP-ADDRESS", (byte)60, (byte)VALUETYPE_IPADDRESS));
    vsaAttributeListByName.put(new StringBuffer().append("UNISPHERE-MED-PORT-NUMBER").append(Integer.toString(4874)).toString(), attribute = new RadiusAttributeType ("UNISPHERE-MED-PORT-NUMBER", (byte)61, (byte)VALUETYPE_INTEGER));
    }
    /* accounting action type codes */
    public static final int ACT_AUTH = 1;               /* accounting for authentication */
    public static final int ACT_STOP = 2;               /* accounting stop (disconnect) */
    public static final int ACT_START = 4;              /* accounting start */
    public static final int ACT_ON = 8;                 /* accounting really on */
    public static final int ACT_OFF = 16;               /* accounting really off */
    public static final int ACT_AUTHRESP = 32;          /* accounting for authentication-response */
    public static final int ACT_USER = 256;             /* accounting for user radius CLIENT */
    public static final int ACT_SERVICE = 512;          /* accounting for service binding */
    public static final int ACT_DHCP = 1024;            /* accounting for DHCP subscribers */

    /**
     * Maps an action keyword, in any letter case, to an OR of ACT_* bits, e.g. "startstop" gives
     * 2|4|256|512 = 774 and "auth" gives 1|256|512|1024 = 1793. An unknown word gives 0, and a
     * null argument throws NullPointerException.
     */
    public static int getActionCode (String actionName) {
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
     * These labels are the names that stringToContenttype accepts back. VALUETYPE_HEXADECIMAL has
     * no case here and comes out as "unknown".
     */
    public static String contenttypeToString (byte type) {
        switch (type) {
        case VALUETYPE_INTEGER: return new String ("Integer");
        case VALUETYPE_STRING: return new String ("String");
        case VALUETYPE_TEXT: return new String ("Text");
        case VALUETYPE_DATE: return new String ("Time");
        case VALUETYPE_IPADDRESS: return new String ("Address");
        default: return new String ("unknown");
        }
        }

    /**
     * Inverse of contenttypeToString, with "Hex" added. Returns 0 for null or an unmatched name,
     * and no VALUETYPE_* constant uses 0, so 0 means "no type".
     */
    public static byte stringToContenttype (String contentTypeName) {

        if (contentTypeName == null) {
            return (byte)0;
        }

        if (contentTypeName.equalsIgnoreCase("Integer"))
            return (byte)VALUETYPE_INTEGER;
        else if (contentTypeName.equalsIgnoreCase("String"))
            return (byte)VALUETYPE_STRING;
        else if (contentTypeName.equalsIgnoreCase("Address"))
            return (byte)VALUETYPE_IPADDRESS;
        else if (contentTypeName.equalsIgnoreCase("Time"))
            return (byte)VALUETYPE_DATE;
        else if(contentTypeName.equalsIgnoreCase("Text"))
            return (byte)VALUETYPE_TEXT;
        else if (contentTypeName.equalsIgnoreCase("Hex"))
            return (byte)VALUETYPE_HEXADECIMAL;
        else
            return (byte)0;
    }

    /**
     * Turns a RADIUS packet code into its name. Codes not listed give "unknown".
     */
    public static String codeToString (byte code)
    {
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
            default: return "unknown";
        }
    }

    String dictionaryName;
    /**
     * Attributes added to this instance with addAttribute. Every lookup consults them only after
     * the built-in tables.
     */
    Hashtable attributesByName = new Hashtable();

    /**
     * The third argument is stored as the attribute's flags. getAttrType returns it, so callers
     * pass a VALUETYPE_* code here. A second add with the same name replaces the first. A null
     * name or a null attribute throws, because Hashtable allows neither.
     */
    public void addAttribute (byte type, String name, byte flags) {

        RadiusAttributeType attribute = new RadiusAttributeType(name, type, flags);
        attributesByName.put (name, attribute);
    }

    /**
     * Returns -1 when the name is unknown or null. As a byte, -1 has the same bits as type 255.
     */
    public byte getAttrID (String attr) {
        RadiusAttributeType attribute = findAttributeByName (attr);
        return (attribute==null) ? (byte)-1:attribute.getType();
    }

    /**
     * Returns the VALUETYPE_* code stored for the type, or -1 when no attribute has that type.
     */
    public byte getAttrType (byte attr) {
        RadiusAttributeType attribute = findAttributeByType (attr);
        return (attribute==null) ? (byte)-1:attribute.getFlags();
    }

    /**
     * Same result as the byte overload, but looks the attribute up by name. It returns -1 for an
     * unknown or null name.
     */
    public byte getAttrType (String attr) {
        RadiusAttributeType attribute = findAttributeByName (attr);
        return (attribute==null) ? (byte)-1:attribute.getFlags();
    }

    /**
     * Built-in attributes are checked first. After that comes a linear scan of the attributes
     * added to this instance. If several added attributes share a type, the one returned depends
     * on Hashtable enumeration order.
     */
    private final RadiusAttributeType findAttributeByType (byte type) 
   {
        // first look in built in table
        RadiusAttributeType attribute = (RadiusAttributeType)attributeListByType.get(new Byte(type));
        // A built-in match returns at once, so an added attribute of the same type is never
        // reached.
        if (attribute != null)
            return attribute;

        // now loop the attribute list and check each one's type.
        for (Enumeration e = attributesByName.elements();e.hasMoreElements();)
        {
            // The catch ends the scan as if the enumeration were exhausted. The method then falls
            // through to return null.
            try {
                attribute = (RadiusAttributeType)e.nextElement();
                if (attribute.getType() == type)
                    return attribute;
        } catch (NoSuchElementException es ) {
                break;
        }
        }
        return null;
    }

    private final RadiusAttributeType findAttributeByName (String attrName)
    {
        // A null name is treated as not found, before any table is read.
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
     * The vendor keywords "JUNIPER" and "WISPR" match in any letter case. Anything else must be a
     * decimal number, and null or non-numeric text throws NumberFormatException.
     */
    public int getVendorId (String attr) throws NumberFormatException {
       if ("JUNIPER".equalsIgnoreCase(attr))
            return RadiusDict.VSA_UNISPHERE;
       else if ("WISPR".equalsIgnoreCase(attr))
            return RadiusDict.WISPR;
       else
           return Integer.valueOf(attr);
    }

    public byte getVendorType (String attr, int vendor_id) throws NumberFormatException {
        // The key is the attribute name followed directly by the decimal vendor id, e.g.
        // "SDX-SERVICE-NAME4874". It must be built exactly as the static block builds it. A null
        // attr becomes "null" plus the id.
        RadiusAttributeType attribute = (RadiusAttributeType)vsaAttributeListByName.get(new StringBuffer().append(attr).append(Integer.toString(vendor_id)).toString());
        if (attribute != null)
            return attribute.getType();
        else 
           return (byte)Integer.valueOf(attr).intValue();
    }

    public byte getContentType (String cType, String attr, int vendor_id) {
        if (cType == null) 
            return 0;
        else if ("".equals(cType) && attr != null ) { 
             RadiusAttributeType attribute = (RadiusAttributeType)vsaAttributeListByName.get(new StringBuffer().append(attr).append(Integer.toString(vendor_id)).toString());
             if (attribute != null)
                 return attribute.getFlags();
        } 
        // A non-empty cType always wins over the registered type. An empty cType with no match
        // reaches here and yields 0.
        return stringToContenttype(cType);    
    }

    /**
     * Only the name is stored. The static built-in tables are already filled, and this instance
     * starts with no added attributes.
     */
    public RadiusDict(String dictName) {
        dictionaryName = dictName;
    }

}
