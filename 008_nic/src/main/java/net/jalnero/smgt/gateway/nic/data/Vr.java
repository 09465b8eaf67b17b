/*
 * Names a virtual router on a router, parsed from and printed as vrName@routerName. An empty VR
 * name marks the undefined value, and fromString returns one shared undefined instance for null or
 * empty input. newInstance builds its own copy when a qualifier must be attached. A Vr matches an
 * Interface as an implicit key when both the router name and the VR name agree, ignoring case.
 */
package net.jalnero.smgt.gateway.nic.data;

/**
 *  This class wraps the fully qualifed VRs by their names.
 *
 *
 * The uniqueness of this type is decided by its fields exclusively.
 *
 */
public class Vr implements NetworkData {

    static final long serialVersionUID = 1267116832427405151L;

    private String qualifier;
    private String routerName;
    private String vrName;

    private static final Vr _UNDEFOBJ = new Vr();

    public boolean equals(Object o) {
        if (o == null)
            return false;

        try {
            Vr ovr = (Vr)o;
            // Both names must match exactly and the qualifier is ignored; hashCode sums the hashes
            // of the same two names.
            return vrName.equals(ovr.vrName) && routerName.equals(ovr.routerName);
        }
        catch (ClassCastException x) {
            return false;
        }
    }

    private static final Vr fromString(String aInitValue) {

        if (aInitValue == null || aInitValue.length() == 0) {
            return _UNDEFOBJ;
        }

        // Splits at the first '@', e.g. "vr1@r1" gives idx 3, VR name "vr1" and router "r1". An
        // idx below 1 rejects a missing '@' or an empty VR name, and an idx at the end rejects an
        // empty router name. Any later '@' stays in the router name.
        int idx = aInitValue.indexOf('@');

        if (idx<1||idx==aInitValue.length()-1) {
            throw new IllegalArgumentException("Ill-formatted VR name "+aInitValue+"; missing '@', Vr name or router name.");
        }

        Vr vr = new Vr();
        vr.vrName = aInitValue.substring(0,idx);
        vr.routerName = aInitValue.substring(idx+1);

        return vr;
    }

    public String getRouterName() {
        return routerName;
    }

    public final String getTypeName() {
        return qualifier == null ? "Vr" :
            new StringBuffer("Vr(").append(qualifier).append(')').toString();
    }

    public String getVirtualRouterName() {
        return vrName;
    }

    public int hashCode() {
        if (isUndefined())
            return 10;

        return vrName.hashCode()+routerName.hashCode();
    }

    public boolean isCollective() {
        return false;
    }

    public boolean isCompatibleType(NetworkData aKeyType) {
        return (aKeyType instanceof Interface );
    }

    public boolean isImplicitKey(NetworkData aKey) {

      try {
        if (aKey.isUndefined()||isUndefined()) return false;

        // A key of any other type fails this cast, and the catch reports it as no match.
        Interface intf = (Interface)aKey;

        if (!routerName.equalsIgnoreCase(intf.getRouterName()))
            return false;

        // Both comparisons ignore case, so VR names VR1 and vr1 on the same router match.
        if (!vrName.equalsIgnoreCase(intf.getVirtualRouterName()))
            return false;

        return true;
      } catch (ClassCastException x) {
          return false;
      }
    }

    public boolean isSortable() {
        return false;
    }

    public boolean isUndefined() {
        return "".equals(vrName);
    }

    public NetworkData newInstance(String aInitValue) {
        return newInstance(aInitValue, qualifier);
    }

    public NetworkData newInstance(String aInitValue, String aQualifier) {

        if (aQualifier == null) return fromString(aInitValue);

        Vr nd = aInitValue != null && aInitValue.length() > 0 ?
          fromString(aInitValue) : new Vr();

        nd.qualifier = aQualifier;
        return nd;
    }

    public String toString() {
        if (isUndefined())
            return getTypeName();

        return new StringBuffer().append(getTypeName()).append(':').append(stringForm()).toString();
    }

    public String stringForm() {
        // The undefined value prints an empty form rather than "@", and toString then shows only
        // the type name.
        if (isUndefined()) return "";

        return new StringBuffer().append(vrName).append('@').append(routerName).toString();
    }

    public String normalizedStringForm() {
        return stringForm();
    }

    public String getQualifier() {
        return qualifier;
    }

    private final void initUndefined() {
        routerName = "";
        vrName = "";
    }

    public Vr() {
        initUndefined();
    }
}
