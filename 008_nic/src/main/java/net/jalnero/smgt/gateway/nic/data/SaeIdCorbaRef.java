/*
 * Holds an SAE identity as an opaque object reference string, taken verbatim from the string form
 * with no parsing or validation. An empty reference marks the undefined instance, and fromString
 * returns one shared undefined object for null or empty input. When a qualifier is given,
 * newInstance builds its own copy, so the qualifier is never set on that shared object. The type
 * takes no part in key matching or sorting.
 */
package net.jalnero.smgt.gateway.nic.data;

/**
 * This class implements the SAE ID type using only the CORBA object
 * reference for the identity.
 *
 */
public class SaeIdCorbaRef implements NetworkData {

    static final long serialVersionUID = -2765778022963299232L;

    private String qualifier;
    private String objectRef;

    private static final SaeIdCorbaRef _UNDEFOBJ = new SaeIdCorbaRef();

    public boolean equals(Object o) {
        if (o == null)
            return false;

        try {
            SaeIdCorbaRef osae = (SaeIdCorbaRef)o;
            // All undefined instances equal each other and no defined one, which matches
            // hashCode's fixed 5 for undefined values.
            if (isUndefined()) {
                return osae.isUndefined();
            }
            if (osae.isUndefined()) return false;
            // The qualifier is ignored, so SaeId:ref and SaeId(q):ref compare equal.
            return objectRef.equals(osae.objectRef);
        }
        catch (ClassCastException x) {
            return false;
        }
    }

    public final String getTypeName() {
        return qualifier == null ? "SaeId" :
            new StringBuffer("SaeId(").append(qualifier).append(')').toString();
    }

    public int hashCode() {
        if (isUndefined())
            return 5;

        return objectRef.hashCode();
    }

    public boolean isCollective() {
        return false;
    }

    public boolean isCompatibleType(NetworkData aKeyType) {
        return false;
    }

    public boolean isImplicitKey(NetworkData aKey) {
        return false;
    }

    public boolean isSortable() {
        return false;
    }

    public boolean isUndefined() {
        return "".equals(objectRef);
    }

    public NetworkData newInstance(String aInitValue) {
        return newInstance(aInitValue, qualifier);
    }

    public NetworkData newInstance(String aInitValue, String aQualifier) {

        if (aQualifier == null) return fromString( aInitValue );

        SaeIdCorbaRef nd = aInitValue != null && aInitValue.length() > 0 ?
            fromString(aInitValue) : new SaeIdCorbaRef();

        nd.qualifier = aQualifier;
        return nd;
    }

    /**
     * An undefined value prints only the type name, e.g. SaeId(q) rather than SaeId(q): with an
     * empty suffix.
     */
    public String toString() {
        if (isUndefined())
            return getTypeName();

        return new StringBuffer().append(getTypeName()).append(':').append(stringForm()).toString();
    }

    public String stringForm() {
        return objectRef;
    }

    public String normalizedStringForm() {
        // The reference is kept exactly as given, so the normalized form is the same as
        // stringForm.
        return objectRef;
    }

    private static final SaeIdCorbaRef fromString(String aInitValue) {
        if (aInitValue == null || aInitValue.length() == 0) {
            return _UNDEFOBJ;
        }

        SaeIdCorbaRef ref = new SaeIdCorbaRef();
        ref.objectRef = aInitValue;
        return ref;
    }

    public String getReference() {
        return objectRef;
    }

    public String getQualifier() {
        return qualifier;
    }

    private final void initUndefined() {
        objectRef = "";
    }

    public SaeIdCorbaRef() {
        initUndefined();
    }
}
