/*
 * Callbacks that report changes in the data held for a resolver, each naming the resolver's
 * NicServerInfo. The callbacks cover clearing, additions, deletions, modifications and the end of
 * an update. Implementors also report a server name.
 */
package net.jalnero.smgt.gateway.nic;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;

public interface DataChangeListener {
    public void clearObjects(NicServerInfo currentRealmResolver,
            boolean activeConnection);

    /**
     * Additions and deletions come in two forms, key/value pairs or plain data arrays;
     * modifications come only as pairs.
     */
    public void objectAdded(NicServerInfo currentRealmResolver,
            DataPair[] pairs, long timeToLive, boolean updated);

    public void objectAdded(NicServerInfo currentRealmResolver,
            NetworkData[] datum, long timeToLive, boolean updated);

    public void objectDeleted(NicServerInfo currentRealmResolver,
            DataPair[] pairs, boolean activeConnection);

    public void objectDeleted(NicServerInfo currentRealmResolver,
            NetworkData[] datum, boolean activeConnection);

    public void objectModified(NicServerInfo currentRealmResolver,
            DataPair[] pairs, long timeToLive, boolean updated);

    public void updateDone(NicServerInfo resolverInfo, boolean updateStatus,
            boolean occurredAlready);

    public String getServerName();
}
