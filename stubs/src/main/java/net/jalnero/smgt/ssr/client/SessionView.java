/*
 * Holds device sessions in one shared map keyed by Arrays.toString of the session id, locked for
 * each read and write. An update keeps old attributes the new data lacks; a search finds the id by
 * key or any other attribute by scanning all sessions, then keeps only the named attributes, if
 * names are given.
 */
package net.jalnero.smgt.ssr.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SSR client library: the device sessions of the register. The register itself
 * (a database cluster) is replaced by one store shared by every client of this JVM.
 */
public class SessionView {

    static final String DEVICE_SESSION_ID = "device.devicesessionid";

    private final Map store;
    private final String[] attributeNames;

    SessionView(Map store, String[] attributeNames) {
        this.store = store;
        this.attributeNames = attributeNames;
    }

    public void createOrUpdateDeviceSession(SessionData data) throws SSRException {
        if (data.getDeviceSessionId() == null)
            throw new SSRException("No device session id");
        String key = key(data.getDeviceSessionId());
        synchronized (store) {
            SessionData old = (SessionData) store.get(key);
            if (old != null)
                for (Iterator it = old.getAttributes().iterator(); it.hasNext();) {
                    SSRAttribute a = (SSRAttribute) it.next();
                    if (data.getAttribute(a.getName()) == null)
                        data.addAttribute(a);
                }
            store.put(key, data);
        }
    }

    public void removeDeviceSession(byte[] deviceSessionId) throws SSRException {
        synchronized (store) {
            store.remove(key(deviceSessionId));
        }
    }

    /** The sessions whose key attribute (the device session id or any other) has its value. */
    public SearchResult getDeviceSessionsByKey(SSRAttribute key, SearchControls controls)
            throws SSRException {
        List found = new ArrayList();
        synchronized (store) {
            if (DEVICE_SESSION_ID.equals(key.getName())) {
                Object s = store.get(key(key.getByteArrayValue()));
                if (s != null)
                    found.add(s);
            } else {
                for (Iterator it = store.values().iterator(); it.hasNext();) {
                    SessionData s = (SessionData) it.next();
                    SSRAttribute a = s.getAttribute(key.getName());
                    if (a != null && a.sameValue(key))
                        found.add(s);
                }
            }
        }
        String[] names = controls != null && controls.attributeNames != null
                ? controls.attributeNames : attributeNames;
        if (names == null)
            return new SearchResult(found);
        List projected = new ArrayList();
        for (Iterator it = found.iterator(); it.hasNext();) {
            SessionData s = (SessionData) it.next();
            SessionData p = new SessionData(s.getDeviceSessionId());
            for (int i = 0; i < names.length; i++)
                if (s.getAttribute(names[i]) != null)
                    p.addAttribute(s.getAttribute(names[i]));
            projected.add(p);
        }
        return new SearchResult(projected);
    }

    private static String key(byte[] id) throws SSRException {
        if (id == null)
            throw new SSRException("No device session id");
        return Arrays.toString(id);
    }
}
