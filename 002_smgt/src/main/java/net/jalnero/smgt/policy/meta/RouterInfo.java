package net.jalnero.smgt.policy.meta;

/**
 * What the policy translation needs to know of a router: its type (the key of its
 * translation registry) and software version.
 */
public interface RouterInfo {

    String getRouterType();

    String getRouterVersion();
}
