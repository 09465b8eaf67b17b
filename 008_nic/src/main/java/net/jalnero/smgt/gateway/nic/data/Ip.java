package net.jalnero.smgt.gateway.nic.data;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.Base64;

/**
 * This type represents an IP network address in the client-side type set.
 */
public class Ip implements NetworkData {


    /** A BigInteger representing an undefined value -- instances whose ipAsBinary value 
     *  is equal to this represent UNDEFINED values.
     */
    private static final java.math.BigInteger UNDEFINED_VAL = new java.math.BigInteger("-1");
    
    /**
     * An instance representing the undefined value.
     */
    private static final Ip _UNDEFOBJ = new Ip();
    

    
    static final long serialVersionUID = 3992515195234308661L;
    // fields
    private String ipAddress;
    /**
     * Unsigned value of the address bytes, or UNDEFINED_VAL for an undefined instance. equals looks
     * at this field and the address family, and hashCode only at this field, so the qualifier never
     * affects equality.
     */
    private java.math.BigInteger ipAsBinary;
    private String qualifier;
    // constructors
    public Ip() {
        // Every instance starts undefined: empty text and the -1 marker, which no unsigned address
        // value can equal.
        initFields();
    }

    // methods
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // A non-Ip argument ends in the ClassCastException handler and yields false. Two undefined
        // instances are equal whatever their qualifiers.
        try {
            Ip oip = (Ip) o;
            return ipAsBinary.equals(oip.ipAsBinary)
                && (ipAddress.indexOf(':') < 0) == (oip.ipAddress.indexOf(':') < 0);
        }
        catch (ClassCastException x) {
        }
        return false;
    }

    /**
     * Creates an instance of this type from the specified String using the mechanics
     * specified in {@link #newInstance(String)}.
     *
     * @param aInitValue The string value to initialize this instance.
     * @return An instance of this type according to the specifications in <code>newInstance</code>.
     */
    private static final Ip fromString(String aInitValue) {
        // Null value is referenced by the empty string.
        if (aInitValue == null || aInitValue.length() == 0)
            return _UNDEFOBJ;
        try {
            Ip ip = new Ip();
            // inorder to support creating and backing up objects structures that has binary IP addresses in it
            // we need to use special BASE64 encoded binary IP addresses. These are not to be confused with
            // normal IP addresses.
            InetAddress add = null;
            // A "{BASE64}" prefix carries raw address bytes rather than text.
            // InetAddress.getByAddress accepts only 4 or 16 bytes; any other length raises
            // UnknownHostException, which is reported as IllegalArgumentException.
            if (aInitValue.startsWith("{BASE64}")) {
                int preLen = "{BASE64}".length();
                String valStr = aInitValue.substring(preLen, aInitValue.length());
                byte val[] = Base64.decode(valStr);
                add = InetAddress.getByAddress(val);
            } else {
                // getByName takes a literal address or a host name. A host name is resolved
                // through the name service, so this call can block, and it fails for unknown
                // names.
                add = InetAddress.getByName(aInitValue);
            }
            // The stored text is the address as InetAddress formats it, not the input string; a
            // host name input is replaced by its resolved address.
            ip.ipAddress = add.getHostAddress();
            ip.ipAsBinary = new java.math.BigInteger(1, add.getAddress());
            return ip;
        }
        catch (java.net.UnknownHostException x) {
            throw new IllegalArgumentException("Bad formatted IP address: " + x);
        }
    }

    /**
     * Returns the String representation of the IP address.
     *
     * @return The IP address in string format.
     */
    public String getAddress() {
        return this.ipAddress;
    }

    /**
     * Returns a binary representation of this IP address in the form of a
     * <code>java.math.BigInteger</code> instance.
     *
     * @return  This IP address as a binary value.
     */
    protected java.math.BigInteger getAddressAsBinary() {
        return this.ipAsBinary;
    }

    /**
     * Returns the generic type name by which this element is identified in the type
     * system.
     *
     * @return The generic name of this type.
     */
    public final String getTypeName() {
        return qualifier == null ? "Ip" : new StringBuffer("Ip(").append(qualifier).append(')').toString();
    }

    /**
     * Generates a hash code based on the binary representation of the IP address.
     *
     * @return The hash code value.
     * @see java.math.BigInteger#hashCode
     */
    public int hashCode() {
        return this.ipAsBinary.hashCode();
    }

    /**
     * Indicates whether this is a collective instance.
     *
     * @return <code>true</code> if this instance is collective;
     *         <code>false</code> otherwise.
     */
    public boolean isCollective() {
        return false;
    }

    /**
     * Indicates whether objects of this type can be used as keys of
     * objects of the given key type.
     *
     * @param aKeyType  The type against which to test this instance for key
     *                  type compatibility.
     * @return <code>true</code> if this instance can serve as a key of the
     *          given type; <code>false</code> otherwise.
     */
    public boolean isCompatibleType(NetworkData aKeyType) {
        return false;
    }

    /**
     * Indicates whether this instance represents a specification that is
     * considered an implicit key of another instance of the same type.<p>
     *
     *
     * It is not sufficient that two instances be of the same type to serve as keys
     * of one another. They must also satisfy a containment relationship. Therefore
     * 10.10.10.10 does not implicitly overlap with 20.0.0.1/24 even though both
     * are IP types (and even the same type). 10.10.10.10 represents an IP address and
     * 20.0.0.1/24 represents a network. However, if 20.0.0.1/24 were changed to
     * 10.0.0.1/24 then indeed 10.10.10.10 would represent a value whose identity
     * is implicitly linked to 10.0.0.1/24 on the basis of common network identity.
     *
     * @param aKey  The key value in question.
     * @return <code>false</code> in all cases.
     */
    public boolean isImplicitKey(NetworkData aKey) {
        return false;
    }

    /**
     * Defines the ordering dimension of all elements of this type. All elements
     * of a given type are always comparable. No order is guaranteed, and therefore
     * cannot exist, between elements of different types (even with the sample generic
     * type name).
     *
     * @return <code>true</code> if this type can be ordered against other values; <code>false</code> otherwise.
     */
    public boolean isSortable() {
        return false;
    }

    /**
     * Returns a boolean value indicating whether the current instance contains a
     * defined value. <code>NetworkData</code> objects are said to represent undefined
     * values whenever they represent null or non-existent values that are undefined
     * by the type system. An empty instance (such as one returned by a <code>newInstance</code>
     * call with a null argument) defines a null value and is always undefined. A NetworkData
     * object is also said to be undefined whenever the instance does not contain required
     * internal values with which to define its primary value.
     *
     * @return <code>true</code> if this value is undefined; <code>false</code> otherwise.
     */
    public boolean isUndefined() {
        // Value comparison against the -1 marker, so any instance set up by initFields and never
        // filled is undefined.
        return this.ipAsBinary.equals(UNDEFINED_VAL) ? true : false;
    }

    /**
     * This method is only used to defines objects of this type based on
     * user-level strings.
     *
     * @param aInitValue  A string from which this instance is to be defined.
     * @return A new instance of some <code>NetworkData</code> type corresponding to the given init value.
     */
    public NetworkData newInstance(String aInitValue) {
       // The new instance inherits this instance's qualifier.
       return newInstance(aInitValue, this.qualifier);
    }

    /**
     * Creates and initializes a new instance of this type using the contents of the given
     * String in so far as the string contains a valid human readable representation of the
     * data held by this type.<p>
     *
     *
     * If the String does not represent a valid value, an exception is raised. An empty value,
     * represented by the empty String or in some cases invalid String content may also define
     * an instance with a null value. Such instances will be marked as undefined.
     *
     * @param aInitValue    The string representation that serves as the seed for
     *                      this instance.
     * @param aQualifier  The type qualifier string associated to the object's type.
     * @return An instance of this type.
     */
    public NetworkData newInstance(String aInitValue, String aQualifier) {
        // Without a qualifier, empty input returns the shared undefined instance. With one, a
        // fresh instance is needed because the qualifier is written into the result, and writing
        // it into the shared instance would change it for every caller.
        if (aQualifier == null)
            return fromString(aInitValue);
        
        Ip nd = (aInitValue == null || aInitValue.length() <= 0) ? new Ip() : fromString(aInitValue);
        if (aQualifier != null) {
            nd.qualifier = aQualifier;
        }
        return nd;
    }

    /**
     * Returns the type name, followed by the value for defined instances.
     *
     * @return This type's name with any corresponding data as a String.
     */
    public String toString() {
        return isUndefined() ? getTypeName() : getTypeName() + ':' + this.stringForm();
    }

    /**
     * Returns the String representation of this type.
     *
     * @return This value as a String.
     */
    public String stringForm() {
        return this.ipAddress;
    }

    /**
     * Returns the normalized String form of this element. The method returns an empty
     * String for undefined values.
     *
     * @return This value as a String.
     */
    public String normalizedStringForm() {

        // Same as stringForm; undefined instances give the empty string set by initFields.
        return this.ipAddress;
    }

    public String getQualifier() {
        return qualifier;
    }


    // private methods
    private final void initFields() {
        this.ipAddress = "";
        this.ipAsBinary = UNDEFINED_VAL;
    }
}
