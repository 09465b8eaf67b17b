/*
 * An immutable holder. Every constructor ends in the three-argument one, which replaces a null
 * capability with IPv4, so getInterfaceCapabilities never returns null. PolicyRegistryFactory
 * reads this capability to choose a registry.
 */
package net.jalnero.smgt.policy.meta;

/**
 * A router's type and version together with the capabilities of the interface
 * being provisioned.
 */
public class RouterInfoImpl implements RouterInfo {

    private final String routerType;
    private final String routerVersion;
    private final InterfaceCapabilities capabilities;

    public RouterInfoImpl(String routerType) {
        this(routerType, null, InterfaceCapabilities.IPV4);
    }

    /**
     * Copies the type and version from any RouterInfo and attaches the given capability.
     */
    public RouterInfoImpl(RouterInfo router, InterfaceCapabilities capabilities) {
        this(router.getRouterType(), router.getRouterVersion(), capabilities);
    }

    public RouterInfoImpl(String routerType, String routerVersion, InterfaceCapabilities capabilities) {
        this.routerType = routerType;
        this.routerVersion = routerVersion;
        this.capabilities = capabilities == null ? InterfaceCapabilities.IPV4 : capabilities;
    }

    public String getRouterType() {
        return routerType;
    }

    public String getRouterVersion() {
        return routerVersion;
    }

    public InterfaceCapabilities getInterfaceCapabilities() {
        return capabilities;
    }

    public String toString() {
        // E.g. "erx/null/ipv4" for a router given only its type.
        return routerType + '/' + routerVersion + '/' + capabilities;
    }
}
