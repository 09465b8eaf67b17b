package net.jalnero.smgt.sae.user;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * A service subscription of a user, backed by an attribute map.
 */
public class ServiceProfile implements Cloneable, Comparable {
    private static LogWriter log = LogWriter.getLogWriter("ServiceProfile", (byte) 50);

    public static final String STATE_SUBSCRIBED = "SUBSCRIBED";

    public static final String STATE_UNSUBSCRIBED = "UNSUBSCRIBED";

    public static final String STATE_HIDDEN = "HIDDEN";
    
    public static final String[] STATE_NAMES = {"Subscribed", "Unsubscribed", "Hidden"};

    public static final String ACTION_DEF_ACTION = "DEF_ACTION";

    public static final String ACTION_ACTIVATE_ON_LOGIN = "ACTIVATE_ON_LOGIN";

    public static final String ATTR_SERVICE_NAME = "serviceName";

    public static final String ATTR_SSP_STATE = "sspState";

    public static final String ATTR_SSP_ACTION = "sspAction";

    public static final String ATTR_SSP_TIMEOUT = "sspTimeOut";

    public static final String ATTR_DELETED = "deleted";

    public static final String ATTR_PARAMETER_SUBSTITUTION = "parameterSubstitution";

    public static final String ATTR_MODIFIERS_NAME = "modifiersName";

    public static final String ATTR_CREATORS_NAME = "creatorsName";

    public static final String ATTR_SUBSCRIBER_REF = "subscriberRef";

    public static final String ATTR_ACTIVATION_ORDER = "activationOrder";

    /**
     * Set by the constructor when a profile has no activation order; compareTo, equals and
     * hashCode all need this attribute present.
     */
    private static final Integer DEFAULT_ACTIVATION_ORDER = new Integer(10000);

    /* possible return values for compareSubscription() */
    public static final int COMPARE_EQUAL = 0;

    public static final int COMPARE_ACTIVATION_DIFFERS = 1;

    public static final int COMPARE_PARAMETERS_DIFFER = 2;

    public static final int COMPARE_RESERVED = 3;

    public static final int COMPARE_INCOMPARABLE = 4; // invalid objects as arguments

    public static final int COMPARE_SAME_STATE = 5;

    public static final int COMPARE_DEFAULT_PARAMS_DIFFER = 6;

    public static final int COMPARE_SUBSCRIBING = 7;

    public static final int COMPARE_UNSUBSCRIBING = 8;

    public static final int COMPARE_UNSUBSCRIBING_PARAMS_DIFFER = 9;

    /**
     * Held by reference: the constructor writes its defaults into the caller's map, and
     * setAttribute changes it too.
     */
    private Map attributes;

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Returns an unmodifiable view of the attributes.
     * 
     * @return an unmodifiable view of the attributes.
     */
    public Map getAttributesView() {
        return Collections.unmodifiableMap(attributes);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * Gets the multiple subscription suffix for this serviceProfile (null if the service is not
     * multiple subscription).
     * @return the suffix for the serviceName of this service profile, or null if not present. 
     */
    public String getMultipleSubscriptionSuffix() {
      // Text after the first delimiter; with a delimiter of ":", "video:2" gives "2". Requires a
      // service name attribute.
      int pos=((String)getAttribute(ATTR_SERVICE_NAME)).indexOf(UserSession.getMultipleSubscriptionDelimiter());
      if (pos>-1)
        return ((String)getAttribute(ATTR_SERVICE_NAME)).substring(pos+1);
      
      return null;
    }
    
    /**
     * Object.clone is shallow, so the clone shares the same attributes map and setAttribute on
     * either copy affects both.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException _e) {
            return null;
        }
    }

    /**
     * Compares this subscription's attributes with the ones from another subscription.
     * 
     * @param otherProfile
     *            the other subscription oject to compare with.
     * @return <code>COMPARE_EQUAL</code> if the subscriptions were equal;
     *         <code>COMPARE_ACTIVATION_DIFFERS</code> if the activation actions differed;
     *         <code>COMPARE_PARAMETERS_DIFFER</code> if the parmeters of this subscription
     *         differed from the ones from the other subscription;
     *         <code>COMPARE_INCOMPARABLE</code> if the other object is null or no ServiceProfile.
     */
    public int compareSubscription(Object otherProfile) {
        ServiceProfile sp;
        if (otherProfile == null)
            return COMPARE_INCOMPARABLE;

        try {
            sp = (ServiceProfile) otherProfile;
        } catch (ClassCastException _e) {
            return COMPARE_INCOMPARABLE;
        }

        boolean parametersDiffer = !valuesEqual(getAttribute(ATTR_PARAMETER_SUBSTITUTION), sp
                .getAttribute(ATTR_PARAMETER_SUBSTITUTION));

        // The checks run in this order and the first match wins. The result depends on which side
        // is "this": this DEF_ACTION against a subscribed ACTIVATE_ON_LOGIN compares only
        // parameters, while this ACTIVATE_ON_LOGIN against DEF_ACTION gives
        // COMPARE_ACTIVATION_DIFFERS whatever the states. Both profiles need sspAction and
        // sspState, which the constructor supplies.
        if (((String) getAttribute(ATTR_SSP_ACTION)).equalsIgnoreCase(ACTION_DEF_ACTION)
                && (((String) sp.getAttribute(ATTR_SSP_ACTION)).equalsIgnoreCase(ACTION_ACTIVATE_ON_LOGIN))
                && ((String) sp.getAttribute(ATTR_SSP_STATE)).equalsIgnoreCase(STATE_SUBSCRIBED)) {
            // only compare defaults
            if (parametersDiffer)
                return COMPARE_DEFAULT_PARAMS_DIFFER;
            return COMPARE_EQUAL;
        } else if (((String) getAttribute(ATTR_SSP_ACTION)).equalsIgnoreCase(ACTION_ACTIVATE_ON_LOGIN)
                && (((String) sp.getAttribute(ATTR_SSP_ACTION)).equalsIgnoreCase(ACTION_DEF_ACTION))) {
            return COMPARE_ACTIVATION_DIFFERS;
        } else if (!((String) getAttribute(ATTR_SSP_STATE))
                .equalsIgnoreCase(STATE_UNSUBSCRIBED)
                && ((String) sp.getAttribute(ATTR_SSP_STATE))
                        .equalsIgnoreCase(STATE_UNSUBSCRIBED)) {
            return COMPARE_SUBSCRIBING;
        } else if (((String) getAttribute(ATTR_SSP_STATE))
                .equalsIgnoreCase(STATE_UNSUBSCRIBED)) {
            // A HIDDEN other side is not treated as unsubscribing; it falls through to the
            // parameter check below.
            if (!((String) sp.getAttribute(ATTR_SSP_STATE))
                    .equalsIgnoreCase(STATE_UNSUBSCRIBED)
                    && !((String)sp.getAttribute(ATTR_SSP_STATE))
                            .equalsIgnoreCase(STATE_HIDDEN)) {
                if (parametersDiffer) {
                    return COMPARE_UNSUBSCRIBING_PARAMS_DIFFER;
                }
                return COMPARE_UNSUBSCRIBING;
            }
        }
        // all other: check only for parameter's changes.
        if (parametersDiffer)
            return COMPARE_PARAMETERS_DIFFER;
        return COMPARE_SAME_STATE;
    }

    /**
     * Compare two attribute or parameter values. Checks for in-equality of null, string arrays and
     * strings.
     * 
     * @param value1
     *            first value to compare.
     * @param value2
     *            second value to compare.
     * @return true if values are equal, false otherwise.
     */
    public static boolean valuesEqual(Object value1, Object value2) {
        // Null equals only null, and a String never equals a String[]. Arrays compare regardless
        // of order, so ["a","b"] equals ["b","a"]. Once both are non-null, values of any other
        // type count as equal.
        if (value1 == null)
            return (value2 == null);
        if (value2 == null)
            return false;

        if (value1 instanceof String) {
            if (value2 instanceof String)
                return value1.equals(value2);
            else
                return false;
        }
        if (value1 instanceof String[]) {
            if (value2 instanceof String[]) {
                String[] a1 = (String[]) value1;
                String[] a2 = (String[]) value2;
                if (a1.length != a2.length)
                    return false;
                // Sorts value2 in place, so the caller's array is reordered.
                Arrays.sort(a2);
                String[] sorted1 = a1.clone();
                Arrays.sort(sorted1);
                if (!Arrays.equals(sorted1, a2))
                    return false;
            } else
                return false;
        }
        return true;
    }

    /**
     * Creates the default attribute map for a service.
     * 
     * @param service
     *            service name this service is supposed to deliver.
     * @return the attribute map for this service.
     */
    public static Map createAttributes(String service) {
        // A null or empty name gives an empty map without defaults. A named service starts
        // SUBSCRIBED here, whereas the constructor defaults a missing state to UNSUBSCRIBED; the
        // activation order is added later by the constructor.
        Map attributes = new AttributeMap();
        if ((service != null) && (service.length() != 0)) {
            attributes.put(ATTR_SERVICE_NAME, service);
            attributes.put(ATTR_SSP_ACTION, ACTION_DEF_ACTION);
            attributes.put(ATTR_SSP_STATE, STATE_SUBSCRIBED);
            return attributes;
        }
        return attributes;
    }

    /**
     * Compares to instances of service profiles. Service profiles are sorted by activation order
     * (smaller activation order comes first), within services by service names.
     * 
     * @param o
     *            the object to compare with.
     * @return negative value if this object are before the other object, zero of the objects are
     *         equal, positive value if this object is after the other object.
     */
    public int compareTo(Object o) {
        // Orders by activation order, then by name: order 10 "b" sorts before order 10000 "a", and
        // with equal orders "a" sorts before "b". Both profiles need both attributes.
        ServiceProfile s1 = this;
        Integer a1 = (Integer) s1.getAttribute(ATTR_ACTIVATION_ORDER);
        ServiceProfile s2 = (ServiceProfile) o;
        Integer a2 = (Integer) s2.getAttribute(ATTR_ACTIVATION_ORDER);

        if (a1.intValue() == a2.intValue()) {
            return ((String) s1.getAttribute(ATTR_SERVICE_NAME)).compareTo((String) s2
                    .getAttribute(ATTR_SERVICE_NAME));
        }
        return a1.compareTo(a2);
    }

    /**
     * Only activation order and service name count, matching compareTo and hashCode; state, action
     * and parameters are ignored.
     */
    public boolean equals(Object o) {
        ServiceProfile s1 = this;
        int a1 = ((Integer) s1.getAttribute(ATTR_ACTIVATION_ORDER)).intValue();
        String n1 = (String) s1.getAttribute(ATTR_SERVICE_NAME);
        ServiceProfile s2;

        if (o == null)
            return false;
        try {
            s2 = (ServiceProfile) o;
        } catch (ClassCastException _e) {
            return false;
        }

        int a2 = ((Integer) s2.getAttribute(ATTR_ACTIVATION_ORDER)).intValue();
        String n2 = (String) s2.getAttribute(ATTR_SERVICE_NAME);

        return ((a1 == a2) && n1.equals(n2));
    }

    public String getServiceName() {
        return (String) attributes.get(ATTR_SERVICE_NAME);
    }

    /**
     * Built from the same two attributes as equals. Changing either one through setAttribute while
     * the profile is in a hash-based collection makes it unfindable there.
     */
    public int hashCode() {
        int result = 27;
        result = 7 * result + ((String) getAttribute(ATTR_SERVICE_NAME)).hashCode();
        result = 7 * result + ((Integer) getAttribute(ATTR_ACTIVATION_ORDER)).hashCode();
        return result;
    }

    public String toString() {
        return new StringBuffer().append("ServiceProfile for ").append(
                (String) attributes.get(ATTR_SERVICE_NAME)).append(" (").append(
                (String) getAttribute(ATTR_SSP_STATE)).append(", ").append(
                (String) getAttribute(ATTR_SSP_ACTION)).append(')').toString();
    }

    public synchronized void addSaeObject(SAEObjectXMLHelper xmlHelper, String dn) {
        // A copy, so the extra DN entry never enters the profile's own map.
        Map attribs = new HashMap();
        attribs.putAll(attributes);
        attribs.put("User profile LDAP DN", dn);
        xmlHelper.addSAEObject("Service Profile", attribs);
    }

    /**
     * Missing action becomes DEF_ACTION and missing state becomes UNSUBSCRIBED, each logged; a
     * missing order becomes 10000. Values are checked case-insensitively and stored as given, and
     * anything else throws SSG_Exception. A default already written into the caller's map stays
     * there if a later check throws.
     */
    public ServiceProfile(Map attributes) throws SSG_Exception {
        this.attributes = attributes;
        if (this.attributes.get(ATTR_SSP_ACTION) == null) {
            this.attributes.put(ATTR_SSP_ACTION, ACTION_DEF_ACTION);
            log.println(new StringBuffer().append("ServiceProfile without sspAction: ").append(
                    this.attributes.get("Distinguished-Name")).toString());
        } else if (!((String) this.attributes.get(ATTR_SSP_ACTION))
                .equalsIgnoreCase(ACTION_DEF_ACTION)
                && !((String) this.attributes.get(ATTR_SSP_ACTION))
                        .equalsIgnoreCase(ACTION_ACTIVATE_ON_LOGIN)) {
            throw new SSG_Exception(new StringBuffer().append("[").append(
                    (String) getAttribute(ATTR_SSP_ACTION)).append("] Invalid ServiceProfile action")
                    .toString());
        }
        if (this.attributes.get(ATTR_SSP_STATE) == null) {
            this.attributes.put(ATTR_SSP_STATE, STATE_UNSUBSCRIBED);
            log.println(new StringBuffer().append("ServiceProfile without sspState: ").append(
                    this.attributes.get("Distinguished-Name")).toString());
        } else if (!((String) this.attributes.get(ATTR_SSP_STATE))
                .equalsIgnoreCase(STATE_SUBSCRIBED)
                && !((String) this.attributes.get(ATTR_SSP_STATE))
                        .equalsIgnoreCase(STATE_UNSUBSCRIBED)
                && !((String) this.attributes.get(ATTR_SSP_STATE))
                        .equalsIgnoreCase(STATE_HIDDEN)) {
            throw new SSG_Exception(new StringBuffer().append("[").append(
                    (String) getAttribute(ATTR_SSP_STATE)).append("] Invalid ServiceProfile state")
                    .toString());
        }
        if (this.attributes.get(ATTR_ACTIVATION_ORDER) == null) {
            this.attributes.put(ATTR_ACTIVATION_ORDER, DEFAULT_ACTIVATION_ORDER);
        }
    }
}
