/*
 * Defines a closed, integer-coded set of attribute kinds in the enum style used for IDL types.
 * Each kind is one shared PluginAttribute instance paired with a public int constant that holds
 * its code. The codes run without gaps from 0 to 90, and 90 is the closing PA_last marker. value()
 * turns an instance into its code, and from_int turns a code back into the shared instance or
 * throws BAD_PARAM for a code it does not know. IDLEntity makes the class serializable, so
 * readResolve sends each deserialized copy through from_int, and identity comparison with the
 * constants still works after a round trip.
 */
package net.jalnero.smgt.sae.sspPlugin;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

/**
 * The class is final, so no subclass can exist. That leaves the protected constructor reachable
 * only from this class and from classes in the same package. Everywhere else, the static
 * constants, from_int and deserialization are the only sources of instances.
 */
public final class PluginAttribute
    implements IDLEntity
{
    /**
     * Each attribute is declared as a pair. The underscored int is a compile-time constant, so it
     * can serve as a case label in from_int, and the instance on the next line is built from it.
     * Because the compiler inlines these ints, the instance fields get the right codes whatever
     * order the declarations appear in.
     */
    public static final int _PA_SSP_HOST = 0;
    /**
     * The instances are created once while the class initializes and are never replaced, since the
     * fields are final. Code that takes instances only from these fields, from_int or
     * deserialization can therefore compare them with ==.
     */
    public static final PluginAttribute PA_SSP_HOST = new PluginAttribute(_PA_SSP_HOST);
    public static final int _PA_ROUTER_NAME = 1;
    public static final PluginAttribute PA_ROUTER_NAME = new PluginAttribute(_PA_ROUTER_NAME);
    public static final int _PA_INTERFACE_NAME = 2;
    public static final PluginAttribute PA_INTERFACE_NAME = new PluginAttribute(_PA_INTERFACE_NAME);
    public static final int _PA_INTERFACE_ALIAS = 3;
    public static final PluginAttribute PA_INTERFACE_ALIAS = new PluginAttribute(_PA_INTERFACE_ALIAS);
    public static final int _PA_INTERFACE_DESCR = 4;
    public static final PluginAttribute PA_INTERFACE_DESCR = new PluginAttribute(_PA_INTERFACE_DESCR);
    public static final int _PA_PORT_ID = 5;
    public static final PluginAttribute PA_PORT_ID = new PluginAttribute(_PA_PORT_ID);
    public static final int _PA_USER_IP_ADDRESS = 6;
    public static final PluginAttribute PA_USER_IP_ADDRESS = new PluginAttribute(_PA_USER_IP_ADDRESS);
    public static final int _PA_LOGIN_NAME = 7;
    public static final PluginAttribute PA_LOGIN_NAME = new PluginAttribute(_PA_LOGIN_NAME);
    public static final int _PA_ACCOUNTING_ID = 8;
    public static final PluginAttribute PA_ACCOUNTING_ID = new PluginAttribute(_PA_ACCOUNTING_ID);
    public static final int _PA_AUTH_USER_ID = 9;
    public static final PluginAttribute PA_AUTH_USER_ID = new PluginAttribute(_PA_AUTH_USER_ID);
    public static final int _PA_IF_RADIUS_CLASS = 10;
    public static final PluginAttribute PA_IF_RADIUS_CLASS = new PluginAttribute(_PA_IF_RADIUS_CLASS);
    public static final int _PA_IF_SESSION_ID = 11;
    public static final PluginAttribute PA_IF_SESSION_ID = new PluginAttribute(_PA_IF_SESSION_ID);
    public static final int _PA_SERVICE_BUNDLE = 12;
    public static final PluginAttribute PA_SERVICE_BUNDLE = new PluginAttribute(_PA_SERVICE_BUNDLE);
    public static final int _PA_USER_DN = 13;
    public static final PluginAttribute PA_USER_DN = new PluginAttribute(_PA_USER_DN);
    public static final int _PA_UID = 14;
    public static final PluginAttribute PA_UID = new PluginAttribute(_PA_UID);
    public static final int _PA_DOMAIN = 15;
    public static final PluginAttribute PA_DOMAIN = new PluginAttribute(_PA_DOMAIN);
    public static final int _PA_RETAILER_DN = 16;
    public static final PluginAttribute PA_RETAILER_DN = new PluginAttribute(_PA_RETAILER_DN);
    public static final int _PA_PASSWORD = 17;
    public static final PluginAttribute PA_PASSWORD = new PluginAttribute(_PA_PASSWORD);
    public static final int _PA_SERVICE_NAME = 18;
    public static final PluginAttribute PA_SERVICE_NAME = new PluginAttribute(_PA_SERVICE_NAME);
    public static final int _PA_SERVICE_SCOPE = 19;
    public static final PluginAttribute PA_SERVICE_SCOPE = new PluginAttribute(_PA_SERVICE_SCOPE);
    public static final int _PA_RADIUS_CLASS = 20;
    public static final PluginAttribute PA_RADIUS_CLASS = new PluginAttribute(_PA_RADIUS_CLASS);
    public static final int _PA_EVENT_TIME = 21;
    public static final PluginAttribute PA_EVENT_TIME = new PluginAttribute(_PA_EVENT_TIME);
    public static final int _PA_SESSION_ID = 22;
    public static final PluginAttribute PA_SESSION_ID = new PluginAttribute(_PA_SESSION_ID);
    public static final int _PA_TERMINATE_CAUSE = 23;
    public static final PluginAttribute PA_TERMINATE_CAUSE = new PluginAttribute(_PA_TERMINATE_CAUSE);
    public static final int _PA_SESSION_TIME = 24;
    public static final PluginAttribute PA_SESSION_TIME = new PluginAttribute(_PA_SESSION_TIME);
    public static final int _PA_IN_OCTETS = 25;
    public static final PluginAttribute PA_IN_OCTETS = new PluginAttribute(_PA_IN_OCTETS);
    public static final int _PA_OUT_OCTETS = 26;
    public static final PluginAttribute PA_OUT_OCTETS = new PluginAttribute(_PA_OUT_OCTETS);
    public static final int _PA_IN_PACKETS = 27;
    public static final PluginAttribute PA_IN_PACKETS = new PluginAttribute(_PA_IN_PACKETS);
    public static final int _PA_OUT_PACKETS = 28;
    public static final PluginAttribute PA_OUT_PACKETS = new PluginAttribute(_PA_OUT_PACKETS);
    public static final int _PA_SESSION_TIMEOUT = 29;
    public static final PluginAttribute PA_SESSION_TIMEOUT = new PluginAttribute(_PA_SESSION_TIMEOUT);
    public static final int _PA_NAS_IP = 30;
    public static final PluginAttribute PA_NAS_IP = new PluginAttribute(_PA_NAS_IP);
    public static final int _PA_USER_MAC_ADDRESS = 31;
    public static final PluginAttribute PA_USER_MAC_ADDRESS = new PluginAttribute(_PA_USER_MAC_ADDRESS);
    public static final int _PA_DOWNSTREAM_BANDWIDTH = 32;
    public static final PluginAttribute PA_DOWNSTREAM_BANDWIDTH = new PluginAttribute(_PA_DOWNSTREAM_BANDWIDTH);
    public static final int _PA_UPSTREAM_BANDWIDTH = 33;
    public static final PluginAttribute PA_UPSTREAM_BANDWIDTH = new PluginAttribute(_PA_UPSTREAM_BANDWIDTH);
    public static final int _PA_REPLY_MESSAGE = 34;
    public static final PluginAttribute PA_REPLY_MESSAGE = new PluginAttribute(_PA_REPLY_MESSAGE);
    public static final int _PA_SERVICE_SESSION_NAME = 35;
    public static final PluginAttribute PA_SERVICE_SESSION_NAME = new PluginAttribute(_PA_SERVICE_SESSION_NAME);
    public static final int _PA_SERVICE_SESSION_TAG = 36;
    public static final PluginAttribute PA_SERVICE_SESSION_TAG = new PluginAttribute(_PA_SERVICE_SESSION_TAG);
    public static final int _PA_DHCP_PACKET = 37;
    public static final PluginAttribute PA_DHCP_PACKET = new PluginAttribute(_PA_DHCP_PACKET);
    public static final int _PA_USER_TYPE = 38;
    public static final PluginAttribute PA_USER_TYPE = new PluginAttribute(_PA_USER_TYPE);
    public static final int _PA_USER_RADIUS_CLASS = 39;
    public static final PluginAttribute PA_USER_RADIUS_CLASS = new PluginAttribute(_PA_USER_RADIUS_CLASS);
    public static final int _PA_USER_SESSION_ID = 40;
    public static final PluginAttribute PA_USER_SESSION_ID = new PluginAttribute(_PA_USER_SESSION_ID);
    public static final int _PA_PRIMARY_USER_NAME = 41;
    public static final PluginAttribute PA_PRIMARY_USER_NAME = new PluginAttribute(_PA_PRIMARY_USER_NAME);
    public static final int _PA_SESSION_VOLUME_QUOTA = 42;
    public static final PluginAttribute PA_SESSION_VOLUME_QUOTA = new PluginAttribute(_PA_SESSION_VOLUME_QUOTA);
    public static final int _PA_SUBSCRIPTION_NAME = 43;
    public static final PluginAttribute PA_SUBSCRIPTION_NAME = new PluginAttribute(_PA_SUBSCRIPTION_NAME);
    public static final int _PA_LOAD_SERVICES = 44;
    public static final PluginAttribute PA_LOAD_SERVICES = new PluginAttribute(_PA_LOAD_SERVICES);
    public static final int _PA_LOGIN_ID = 45;
    public static final PluginAttribute PA_LOGIN_ID = new PluginAttribute(_PA_LOGIN_ID);
    public static final int _PA_POOL_NAME = 46;
    public static final PluginAttribute PA_POOL_NAME = new PluginAttribute(_PA_POOL_NAME);
    public static final int _PA_AUTH_VIRTUAL_ROUTER_NAME = 47;
    public static final PluginAttribute PA_AUTH_VIRTUAL_ROUTER_NAME = new PluginAttribute(_PA_AUTH_VIRTUAL_ROUTER_NAME);
    public static final int _PA_IF_INDEX = 48;
    public static final PluginAttribute PA_IF_INDEX = new PluginAttribute(_PA_IF_INDEX);
    public static final int _PA_EVENT_TIME_MILLISECOND = 49;
    public static final PluginAttribute PA_EVENT_TIME_MILLISECOND = new PluginAttribute(_PA_EVENT_TIME_MILLISECOND);
    public static final int _PA_NAS_PORT = 50;
    public static final PluginAttribute PA_NAS_PORT = new PluginAttribute(_PA_NAS_PORT);
    public static final int _PA_OPERATIONAL = 51;
    public static final PluginAttribute PA_OPERATIONAL = new PluginAttribute(_PA_OPERATIONAL);
    public static final int _PA_IDLE_TIMEOUT = 52;
    public static final PluginAttribute PA_IDLE_TIMEOUT = new PluginAttribute(_PA_IDLE_TIMEOUT);
    public static final int _PA_USER_INET_ADDRESS = 53;
    public static final PluginAttribute PA_USER_INET_ADDRESS = new PluginAttribute(_PA_USER_INET_ADDRESS);
    public static final int _PA_NAS_INET_ADDRESS = 54;
    public static final PluginAttribute PA_NAS_INET_ADDRESS = new PluginAttribute(_PA_NAS_INET_ADDRESS);
    public static final int _PA_AGGR_SESSION_ID = 55;
    public static final PluginAttribute PA_AGGR_SESSION_ID = new PluginAttribute(_PA_AGGR_SESSION_ID);
    public static final int _PA_AGGR_LOGIN_NAME = 56;
    public static final PluginAttribute PA_AGGR_LOGIN_NAME = new PluginAttribute(_PA_AGGR_LOGIN_NAME);
    public static final int _PA_AGGR_USER_DN = 57;
    public static final PluginAttribute PA_AGGR_USER_DN = new PluginAttribute(_PA_AGGR_USER_DN);
    public static final int _PA_AGGR_USER_INET_ADDRESS = 58;
    public static final PluginAttribute PA_AGGR_USER_INET_ADDRESS = new PluginAttribute(_PA_AGGR_USER_INET_ADDRESS);
    public static final int _PA_AGGR_ACCOUNTING_ID = 59;
    public static final PluginAttribute PA_AGGR_ACCOUNTING_ID = new PluginAttribute(_PA_AGGR_ACCOUNTING_ID);
    public static final int _PA_AGGR_AUTH_USER_ID = 60;
    public static final PluginAttribute PA_AGGR_AUTH_USER_ID = new PluginAttribute(_PA_AGGR_AUTH_USER_ID);
    public static final int _PA_PROPERTY = 61;
    public static final PluginAttribute PA_PROPERTY = new PluginAttribute(_PA_PROPERTY);
    public static final int _PA_ACCT_INTERIM_TIME = 62;
    public static final PluginAttribute PA_ACCT_INTERIM_TIME = new PluginAttribute(_PA_ACCT_INTERIM_TIME);
    public static final int _PA_SUBSTITUTION = 63;
    public static final PluginAttribute PA_SUBSTITUTION = new PluginAttribute(_PA_SUBSTITUTION);
    
    /**
     * New attributes take the next free number. Renumbering an existing constant changes the int
     * that value() reports for it, so any code already stored or sent elsewhere would then decode
     * to a different attribute or be rejected.
     */
    public static final int _PA_TERMINATE_TIME = 64;
    public static final PluginAttribute PA_TERMINATE_TIME = new PluginAttribute(_PA_TERMINATE_TIME);
    
    public static final int _PA_ROUTER_TYPE = 65;
    public static final PluginAttribute PA_ROUTER_TYPE = new PluginAttribute(_PA_ROUTER_TYPE);
    /**
     * Codes 66, 67 and 68 follow on directly from 65. Each has its own case in from_int, like
     * every other code.
     */
    public static final int _PA_PCMM_REQUEST_TYPE = 66;
    public static final PluginAttribute PA_PCMM_REQUEST_TYPE = new PluginAttribute(_PA_PCMM_REQUEST_TYPE);
    public static final int _PA_PCMM_AM_ID = 67;
    public static final PluginAttribute PA_PCMM_AM_ID = new PluginAttribute(_PA_PCMM_AM_ID);
    public static final int _PA_PCMM_BC_ID = 68;
    public static final PluginAttribute PA_PCMM_BC_ID = new PluginAttribute(_PA_PCMM_BC_ID);
    
    // DSL service
    public static final int _PA_INTERFACE_SPEED = 69;
    /**
     * The group comment above covers codes 69 through 85. The grouping is only in the text;
     * from_int and value() treat these codes exactly like the rest.
     */
    public static final PluginAttribute PA_INTERFACE_SPEED = new PluginAttribute(_PA_INTERFACE_SPEED);
    public static final int _PA_ACCESS_MODE = 70;
    public static final PluginAttribute PA_ACCESS_MODE = new PluginAttribute(_PA_ACCESS_MODE);
    public static final int _PA_ACCESS_UPSTREAM_RATE = 71;
    public static final PluginAttribute PA_ACCESS_UPSTREAM_RATE = new PluginAttribute(_PA_ACCESS_UPSTREAM_RATE);
    public static final int _PA_ACCESS_DOWNSTREAM_RATE = 72;
    public static final PluginAttribute PA_ACCESS_DOWNSTREAM_RATE = new PluginAttribute(_PA_ACCESS_DOWNSTREAM_RATE);
    public static final int _PA_MIN_UPSTREAM_RATE = 73;
    public static final PluginAttribute PA_MIN_UPSTREAM_RATE = new PluginAttribute(_PA_MIN_UPSTREAM_RATE);
    public static final int _PA_MIN_DOWNSTREAM_RATE = 74;
    public static final PluginAttribute PA_MIN_DOWNSTREAM_RATE = new PluginAttribute(_PA_MIN_DOWNSTREAM_RATE);
    public static final int _PA_ATTAINABLE_UPSTREAM_RATE = 75;
    public static final PluginAttribute PA_ATTAINABLE_UPSTREAM_RATE = new PluginAttribute(_PA_ATTAINABLE_UPSTREAM_RATE);
    public static final int _PA_ATTAINABLE_DOWNSTREAM_RATE = 76;
    public static final PluginAttribute PA_ATTAINABLE_DOWNSTREAM_RATE = new PluginAttribute(_PA_ATTAINABLE_DOWNSTREAM_RATE);
    public static final int _PA_MAXIMUM_UPSTREAM_RATE = 77;
    public static final PluginAttribute PA_MAXIMUM_UPSTREAM_RATE = new PluginAttribute(_PA_MAXIMUM_UPSTREAM_RATE);
    public static final int _PA_MAXIMUM_DOWNSTREAM_RATE = 78;
    public static final PluginAttribute PA_MAXIMUM_DOWNSTREAM_RATE = new PluginAttribute(_PA_MAXIMUM_DOWNSTREAM_RATE);
    public static final int _PA_MINIMUM_LOW_POWER_UPSTREAM_RATE = 79;
    public static final PluginAttribute PA_MINIMUM_LOW_POWER_UPSTREAM_RATE = new PluginAttribute(_PA_MINIMUM_LOW_POWER_UPSTREAM_RATE);
    public static final int _PA_MINIMUM_LOW_POWER_DOWNSTREAM_RATE = 80;
    public static final PluginAttribute PA_MINIMUM_LOW_POWER_DOWNSTREAM_RATE = new PluginAttribute(_PA_MINIMUM_LOW_POWER_DOWNSTREAM_RATE);
    public static final int _PA_MAXIMUM_INTERLEAVING_UPSTREAM_DELAY = 81;
    public static final PluginAttribute PA_MAXIMUM_INTERLEAVING_UPSTREAM_DELAY = new PluginAttribute(_PA_MAXIMUM_INTERLEAVING_UPSTREAM_DELAY);
    public static final int _PA_ACTUAL_INTERLEAVING_UPSTREAM_DELAY = 82;
    public static final PluginAttribute PA_ACTUAL_INTERLEAVING_UPSTREAM_DELAY = new PluginAttribute(_PA_ACTUAL_INTERLEAVING_UPSTREAM_DELAY);
    public static final int _PA_MAXIMUM_INTERLEAVING_DOWNSTREAM_DELAY = 83;
    public static final PluginAttribute PA_MAXIMUM_INTERLEAVING_DOWNSTREAM_DELAY = new PluginAttribute(_PA_MAXIMUM_INTERLEAVING_DOWNSTREAM_DELAY);
    public static final int _PA_ACTUAL_INTERLEAVING_DOWNSTREAM_DELAY = 84;
    public static final PluginAttribute PA_ACTUAL_INTERLEAVING_DOWNSTREAM_DELAY = new PluginAttribute(_PA_ACTUAL_INTERLEAVING_DOWNSTREAM_DELAY);
    public static final int _PA_DSL_LINE_STAT = 85;
    public static final PluginAttribute PA_DSL_LINE_STAT = new PluginAttribute(_PA_DSL_LINE_STAT);
    
    /**
     * Code 86 sits between the DSL group and the LAC group and falls under neither comment.
     */
    public static final int _PA_USER_SESSION_HANDLE = 86;
    public static final PluginAttribute PA_USER_SESSION_HANDLE = new PluginAttribute(_PA_USER_SESSION_HANDLE);
    
    // LAC specific
    public static final int _PA_TUNNEL_ID = 87;
    /**
     * Codes 87 to 89 are the highest real attribute codes, and the marker below relies on sitting
     * one above them.
     */
    public static final PluginAttribute PA_TUNNEL_ID = new PluginAttribute(_PA_TUNNEL_ID);
    public static final int _PA_TUNNEL_SESSION_ID = 88;
    public static final PluginAttribute PA_TUNNEL_SESSION_ID = new PluginAttribute(_PA_TUNNEL_SESSION_ID);
    public static final int _PA_LAC_IP = 89;
    public static final PluginAttribute PA_LAC_IP = new PluginAttribute(_PA_LAC_IP);

    
    // internal mark
    public static final int _PA_last = 90;
    /**
     * PA_last holds 90, one above the highest attribute code. A count from 0 up to but excluding
     * _PA_last therefore visits codes 0 through 89, which is ninety attributes. It is still an
     * ordinary instance: from_int(90) returns it instead of throwing, and its value() is 90.
     * Adding an attribute after code 89 means giving it 90 and moving the marker to 91, so the
     * marker stays above every real code.
     */
    public static final PluginAttribute PA_last = new PluginAttribute(_PA_last);
    
    /**
     * Returns the code fixed at construction. For every constant X, from_int(X.value()) gives back
     * X itself. For example, PA_LOGIN_NAME.value() is 7 and from_int(7) returns PA_LOGIN_NAME.
     */
    public final int value()
    {
        return code;
    }
    
    /**
     * Maps a code back to its shared instance, with one case for each declared constant from 0
     * through 90. Any other int, such as -1 or 91, reaches the default branch and raises
     * org.omg.CORBA.BAD_PARAM. That is an unchecked exception, so callers that take codes from
     * outside input need to check the range or catch it. Adding a constant without adding its case
     * here makes from_int reject that constant's code, including during deserialization.
     */
    public static final PluginAttribute from_int(int value)
    {
        // The case labels are the underscored int constants, so those must stay compile-time
        // constants with literal values. If two constants shared a value, this switch would fail
        // to compile with a duplicate label, which keeps the codes unique.
        switch (value) {
            // from_int(0) matches this first case and returns PA_SSP_HOST. That is the same object
            // held in the static field; no new instance is created.
            case _PA_SSP_HOST:
                return PA_SSP_HOST;
            case _PA_ROUTER_NAME:
                return PA_ROUTER_NAME;
            case _PA_INTERFACE_NAME:
                return PA_INTERFACE_NAME;
            case _PA_INTERFACE_ALIAS:
                return PA_INTERFACE_ALIAS;
            case _PA_INTERFACE_DESCR:
                return PA_INTERFACE_DESCR;
            case _PA_PORT_ID:
                return PA_PORT_ID;
            case _PA_USER_IP_ADDRESS:
                return PA_USER_IP_ADDRESS;
            case _PA_LOGIN_NAME:
                return PA_LOGIN_NAME;
            case _PA_ACCOUNTING_ID:
                return PA_ACCOUNTING_ID;
            case _PA_AUTH_USER_ID:
                return PA_AUTH_USER_ID;
            case _PA_IF_RADIUS_CLASS:
                return PA_IF_RADIUS_CLASS;
            case _PA_IF_SESSION_ID:
                return PA_IF_SESSION_ID;
            case _PA_SERVICE_BUNDLE:
                return PA_SERVICE_BUNDLE;
            case _PA_USER_DN:
                return PA_USER_DN;
            case _PA_UID:
                return PA_UID;
            case _PA_DOMAIN:
                return PA_DOMAIN;
            case _PA_RETAILER_DN:
                return PA_RETAILER_DN;
            case _PA_PASSWORD:
                return PA_PASSWORD;
            case _PA_SERVICE_NAME:
                return PA_SERVICE_NAME;
            case _PA_SERVICE_SCOPE:
                return PA_SERVICE_SCOPE;
            case _PA_RADIUS_CLASS:
                return PA_RADIUS_CLASS;
            case _PA_EVENT_TIME:
                return PA_EVENT_TIME;
            case _PA_SESSION_ID:
                return PA_SESSION_ID;
            case _PA_TERMINATE_CAUSE:
                return PA_TERMINATE_CAUSE;
            case _PA_SESSION_TIME:
                return PA_SESSION_TIME;
            case _PA_IN_OCTETS:
                return PA_IN_OCTETS;
            case _PA_OUT_OCTETS:
                return PA_OUT_OCTETS;
            case _PA_IN_PACKETS:
                return PA_IN_PACKETS;
            case _PA_OUT_PACKETS:
                return PA_OUT_PACKETS;
            case _PA_SESSION_TIMEOUT:
                return PA_SESSION_TIMEOUT;
            case _PA_NAS_IP:
                return PA_NAS_IP;
            case _PA_USER_MAC_ADDRESS:
                return PA_USER_MAC_ADDRESS;
            case _PA_DOWNSTREAM_BANDWIDTH:
                return PA_DOWNSTREAM_BANDWIDTH;
            case _PA_UPSTREAM_BANDWIDTH:
                return PA_UPSTREAM_BANDWIDTH;
            case _PA_REPLY_MESSAGE:
                return PA_REPLY_MESSAGE;
            case _PA_SERVICE_SESSION_NAME:
                return PA_SERVICE_SESSION_NAME;
            case _PA_SERVICE_SESSION_TAG:
                return PA_SERVICE_SESSION_TAG;
            case _PA_DHCP_PACKET:
                return PA_DHCP_PACKET;
            case _PA_USER_TYPE:
                return PA_USER_TYPE;
            case _PA_USER_RADIUS_CLASS:
                return PA_USER_RADIUS_CLASS;
            case _PA_USER_SESSION_ID:
                return PA_USER_SESSION_ID;
            case _PA_PRIMARY_USER_NAME:
                return PA_PRIMARY_USER_NAME;
            case _PA_SESSION_VOLUME_QUOTA:
                return PA_SESSION_VOLUME_QUOTA;
            case _PA_SUBSCRIPTION_NAME:
                return PA_SUBSCRIPTION_NAME;
            case _PA_LOAD_SERVICES:
                return PA_LOAD_SERVICES;
            case _PA_LOGIN_ID:
                return PA_LOGIN_ID;
            case _PA_POOL_NAME:
                return PA_POOL_NAME;
            case _PA_AUTH_VIRTUAL_ROUTER_NAME:
                return PA_AUTH_VIRTUAL_ROUTER_NAME;
            case _PA_IF_INDEX:
                return PA_IF_INDEX;
            case _PA_EVENT_TIME_MILLISECOND:
                return PA_EVENT_TIME_MILLISECOND;
            case _PA_NAS_PORT:
                return PA_NAS_PORT;
            case _PA_OPERATIONAL:
                return PA_OPERATIONAL;
            case _PA_IDLE_TIMEOUT:
                return PA_IDLE_TIMEOUT;
            case _PA_USER_INET_ADDRESS:
                return PA_USER_INET_ADDRESS;
            case _PA_NAS_INET_ADDRESS:
                return PA_NAS_INET_ADDRESS;
            case _PA_AGGR_SESSION_ID:
                return PA_AGGR_SESSION_ID;
            case _PA_AGGR_LOGIN_NAME:
                return PA_AGGR_LOGIN_NAME;
            case _PA_AGGR_USER_DN:
                return PA_AGGR_USER_DN;
            case _PA_AGGR_USER_INET_ADDRESS:
                return PA_AGGR_USER_INET_ADDRESS;
            case _PA_AGGR_ACCOUNTING_ID:
                return PA_AGGR_ACCOUNTING_ID;
            case _PA_AGGR_AUTH_USER_ID:
                return PA_AGGR_AUTH_USER_ID;
            case _PA_PROPERTY:
                return PA_PROPERTY;
            case _PA_ACCT_INTERIM_TIME:
                return PA_ACCT_INTERIM_TIME;
            case _PA_SUBSTITUTION:
                return PA_SUBSTITUTION;
            case _PA_TERMINATE_TIME:
                return PA_TERMINATE_TIME;
            case _PA_ROUTER_TYPE:
                return PA_ROUTER_TYPE;
            case _PA_PCMM_REQUEST_TYPE:
                return PA_PCMM_REQUEST_TYPE;
            case _PA_PCMM_AM_ID:
                return PA_PCMM_AM_ID;
            case _PA_PCMM_BC_ID:
                return PA_PCMM_BC_ID;
            case _PA_INTERFACE_SPEED:
                return PA_INTERFACE_SPEED;
            case _PA_ACCESS_MODE:
                return PA_ACCESS_MODE;
            case _PA_ACCESS_UPSTREAM_RATE:
                return PA_ACCESS_UPSTREAM_RATE;
            case _PA_ACCESS_DOWNSTREAM_RATE:
                return PA_ACCESS_DOWNSTREAM_RATE;
            case _PA_MIN_UPSTREAM_RATE:
                return PA_MIN_UPSTREAM_RATE;
            case _PA_MIN_DOWNSTREAM_RATE:
                return PA_MIN_DOWNSTREAM_RATE;
            case _PA_ATTAINABLE_UPSTREAM_RATE:
                return PA_ATTAINABLE_UPSTREAM_RATE;
            case _PA_ATTAINABLE_DOWNSTREAM_RATE:
                return PA_ATTAINABLE_DOWNSTREAM_RATE;
            case _PA_MAXIMUM_UPSTREAM_RATE:
                return PA_MAXIMUM_UPSTREAM_RATE;
            case _PA_MAXIMUM_DOWNSTREAM_RATE:
                return PA_MAXIMUM_DOWNSTREAM_RATE;
            case _PA_MINIMUM_LOW_POWER_UPSTREAM_RATE:
                return PA_MINIMUM_LOW_POWER_UPSTREAM_RATE;
            case _PA_MINIMUM_LOW_POWER_DOWNSTREAM_RATE:
                return PA_MINIMUM_LOW_POWER_DOWNSTREAM_RATE;
            case _PA_MAXIMUM_INTERLEAVING_UPSTREAM_DELAY:
                return PA_MAXIMUM_INTERLEAVING_UPSTREAM_DELAY;
            case _PA_ACTUAL_INTERLEAVING_UPSTREAM_DELAY:
                return PA_ACTUAL_INTERLEAVING_UPSTREAM_DELAY;
            case _PA_MAXIMUM_INTERLEAVING_DOWNSTREAM_DELAY:
                return PA_MAXIMUM_INTERLEAVING_DOWNSTREAM_DELAY;
            case _PA_ACTUAL_INTERLEAVING_DOWNSTREAM_DELAY:
                return PA_ACTUAL_INTERLEAVING_DOWNSTREAM_DELAY;
            case _PA_DSL_LINE_STAT:
                return PA_DSL_LINE_STAT;
            case _PA_USER_SESSION_HANDLE:
                return PA_USER_SESSION_HANDLE;
            case _PA_TUNNEL_ID:
                return PA_TUNNEL_ID;
            case _PA_TUNNEL_SESSION_ID:
                return PA_TUNNEL_SESSION_ID;
            case _PA_LAC_IP:
                return PA_LAC_IP;
            // The marker code 90 is accepted here like any real attribute code.
            case _PA_last:
                return PA_last;
            default:
                // The exception is made with its no-argument constructor, so it carries nothing
                // about the rejected value. A caller that needs the bad code for diagnostics has
                // to record it before calling.
                throw new BAD_PARAM();
        }
    }
    
    /**
     * Java serialization calls this method, whatever its access level, after reading a
     * PluginAttribute from a stream, and uses the returned object in place of the copy it just
     * read. Passing the copy's code through from_int swaps the copy for the shared constant. After
     * a round trip, a deserialized PA_USER_DN is therefore == PA_USER_DN rather than a separate
     * object with the same code.
     */
    final Object readResolve()
        throws ObjectStreamException
    {
        // If the stream's code field is outside 0 to 90, from_int throws BAD_PARAM here. That is a
        // RuntimeException, not the declared ObjectStreamException, so it leaves the
        // object-reading call unchecked.
        return from_int(value());
    }
    
    /**
     * The constructor is the only caller.
     */
    private final void reset()
    {
        // -1 is a value no constant uses, so from_int would reject it with BAD_PARAM.
        this.code = -1; // invalid code
    }
    
    /**
     * The constructor stores the given code without any range check, so it depends on callers
     * passing one of the declared codes. An instance built with any other code would report that
     * code from value(), but it could not survive deserialization, because readResolve would find
     * no case for it.
     */
    protected PluginAttribute(int code)
    {
        // reset() runs first, and the assignment on the next line then replaces its -1. The stored
        // code therefore always ends up equal to the argument.
        reset();
        // After this line the code never changes, because nothing else in the class writes the
        // field.
        this.code = code;
    }
    
    /**
     * This field is written only in the constructor and read through value(). It is the only
     * instance field and is neither final nor transient, so serialization writes and reads it.
     * readResolve relies on it being restored before readResolve runs.
     */
    private int code;
}
