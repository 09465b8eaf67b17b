package net.jalnero.smgt.ssr.client;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SSR client library: a device session, keyed by its device session id, with its
 * attributes by name.
 */
public class SessionData {

    private final byte[] deviceSessionId;
    private final Map attributes = new LinkedHashMap();

    public SessionData(byte[] deviceSessionId) {
        this.deviceSessionId = deviceSessionId;
    }

    public byte[] getDeviceSessionId() { return deviceSessionId; }

    public void addAttribute(SSRAttribute a) { attributes.put(a.getName(), a); }

    public SSRAttribute getAttribute(String name) { return (SSRAttribute) attributes.get(name); }

    Collection getAttributes() { return attributes.values(); }
}
