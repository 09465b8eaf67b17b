/*
 * Wraps a router name as a NetworkData value, with an empty name marking the undefined instance.
 * Instances come from newInstance, which parses through fromString and attaches a qualifier when
 * one is given; the qualifier then shows in the type name and in toString. A router acts as an
 * implicit key for InterfaceId and Vr values whose router name matches, ignoring case.
 */
package net.jalnero.smgt.gateway.nic.data;

/**
 * This class represents the router obj as a network data.
 *
 *
 * The uniqueness of this type is decided by its fields exclusively.
 *
 */
public class Router implements NetworkData {

    static final long serialVersionUID = 6599780537466027774L;

    private String qualifier;
    private String routerName;

    /**
     * Shared undefined instance that fromString returns for null or empty input; newInstance never
     * sets a qualifier on it.
     */
    private static final Router _UNDEFOBJ = new Router();

    public boolean equals(Object o) {
        if (o == null)
            return false;

        try {
            Router ovr = (Router)o;
            // Only the router name is compared, so values that differ only in qualifier are equal,
            // e.g. Router:r1 and Router(x):r1.
            return routerName.equals(ovr.routerName);
        }
        catch (ClassCastException x) {
            return false;
        }
    }

    public String getRouterName() {
        return routerName;
    }

    public final String getTypeName() {
        return qualifier == null ? "Router" :
            new StringBuffer("Router(").append(qualifier).append(')').toString();
    }

    public int hashCode() {
        if (isUndefined())
            return 100;

        return routerName.hashCode();
    }

    public boolean isUndefined() {
        return "".equals(routerName);
    }

    public NetworkData newInstance(String aInitValue) {
        return newInstance(aInitValue,qualifier);
    }

    public NetworkData newInstance(String aInitValue, String aQualifier) {

        if (aQualifier == null) return fromString(aInitValue);

        // For empty input fromString would return the shared undefined instance, so a fresh Router
        // is built instead, keeping the qualifier assignment below off the shared object.
        Router nd = aInitValue != null && aInitValue.length() > 0 ?
          fromString(aInitValue) : new Router();

        nd.qualifier = aQualifier;
        return nd;
    }

    public String toString() {
        if (isUndefined())
            return getTypeName();

        return new StringBuffer().append(getTypeName()).append(':').append(stringForm()).toString();
    }

    private static final Router fromString(String aInitValue) {
        if (aInitValue == null || aInitValue.length() == 0) {
            return _UNDEFOBJ;
        }

        Router r = new Router();
        r.routerName = aInitValue;
        return r;
    }

    public boolean isCollective() {
        return false;
    }

    public boolean isCompatibleType(NetworkData aKeyType) {
        return (aKeyType instanceof InterfaceId || aKeyType instanceof Vr);
    }

    public boolean isImplicitKey(NetworkData aKey) {

      try {
        if (aKey.isUndefined()||isUndefined()) return false;

        String routerName = null;
        if (aKey instanceof InterfaceId) {
            routerName = ((InterfaceId) aKey).getRouterName();
        } else {
            // A key that is neither InterfaceId nor Vr fails this cast, and the catch below
            // reports it as no match.
            routerName = ((Vr) aKey).getRouterName();
        }
        if (!routerName.equalsIgnoreCase(this.routerName)) return false;
        return true;
      } catch (ClassCastException x) {
          return false;
      }
    }

    public boolean isSortable() {
        return false;
    }

    public String stringForm() {
        return routerName;
    }

    public String normalizedStringForm() {
        return routerName;
    }

    public String getQualifier() {
        return qualifier;
    }

    private final void initUndefined() {
        routerName = "";
    }

    public Router() {
        initUndefined();
    }
}
