package net.jalnero.smgt.lib.des;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.ldap.LdapContext;

/**
 * since createTimeStamp on different servers keep
 * different, we will record latest createTimeStamp/modifyTimeStamp
 * for different servers to avoid missing records
 */
class LatestTSAdmin {
    // the only instance for the classes under DES.
    private static LatestTSAdmin instance = new LatestTSAdmin();
    //this stored the latest timestamp(should be createtimestamp or modifytimestamp)
    //for a server to avoid duplicate events
    //map: ServerURL--LatestTSItem
    private Map serverLatestTSMap;


    static LatestTSAdmin getInstance() {
        return instance;
    }


    /**
     * Updates the latest timestamp shared by the given server URLs; if any URL
     * has no item yet, all URLs are mapped to the shared item.
     */
    synchronized void updateSharedLatestTS(List ldapURLs, boolean vlvSupport, long ts) {
        // All URLs in the list are treated as one group sharing a single item. If several already
        // have items, the last one found wins: A→X, B→Y with list [A,B,C] maps A, B and C to Y,
        // and X is dropped.
        boolean newItem = false;
        LatestTSItem latestTSItem = null;
        for (int i = 0; i < ldapURLs.size(); i++) {
            String serverURL = (String) ldapURLs.get(i);
            LatestTSItem foundItem = (LatestTSItem) serverLatestTSMap.get(serverURL);
            if (foundItem == null) {
                newItem = true;
            } else {
                latestTSItem = foundItem;
            }
        }
        //need to add a new LatestTSItem
        if (latestTSItem == null) {
            // vlvSupport only takes effect here; an existing item keeps its flag. With an empty
            // list the new item is built but never stored.
            latestTSItem = new LatestTSItem(vlvSupport, ts);
        } else {
            // updateTS only moves forward, so a smaller ts is ignored.
            latestTSItem.updateTS(ts);
        }
        if (newItem) {
            //remap urls to the latestTSItem
            for (int i = 0; i < ldapURLs.size(); i++) {
                String serverURL = (String) ldapURLs.get(i);
                serverLatestTSMap.put(serverURL, latestTSItem);
            }
        }
    }

    synchronized long getSharedLatestTS(String serverURL) {
        LatestTSItem latestTSItem = (LatestTSItem) serverLatestTSMap.get(serverURL);
        // -1 signals an unknown server URL; a known item never reports below 0.
        if (latestTSItem == null) return -1;
        return latestTSItem.getLatestTS();
    }


    long getSharedLatestTSWithRenew(String serverURL, LdapContext ctx, String bindDN, int staleTime, DESLogger logger) {
        LatestTSItem latestTSItem;
        synchronized (this) {
            latestTSItem = (LatestTSItem) serverLatestTSMap.get(serverURL);
        }
        if (latestTSItem == null) return -1;
        return latestTSItem.getLatestTS(ctx, bindDN, staleTime, logger);
    }


    private final void initMap() {
        serverLatestTSMap = new HashMap();
    }


    //the constructor is private since we don't want
    //people to construct this class
    private LatestTSAdmin() {
        initMap();
    }

    private static class LatestTSItem {
        private long latestTS; //latest timestamps for all events
        private long updateTime; //saved time when latestTS updated
        //tell whether VLV is supported or not
        boolean vlvSupported;

        //a specific lock used to keep renewals in getLatestTS from running concurrently
        private String renewLock;



        /**
         * obtain LatestTS for this item, if current latest is stale, try to recompute one by using vlvsearch
         * @return latestTS
         */
        long getLatestTS(LdapContext ctx, String bindDN, int staleTime, DESLogger logger) {
            //when latestTS much older, use VLV index to for the latest timestamp for the server
            synchronized (renewLock) {
                // staleTime is in milliseconds. An item created with ts ≤ 0 keeps updateTime 0 and
                // is stale at the first check. renewLock lets only one caller per item run the VLV
                // search. updateTS locks on the item itself, so it is not blocked while the search
                // runs.
                if (updateTime < System.currentTimeMillis() - staleTime && vlvSupported) {
                    logger.println(DESLogger.DEBUG, "renew stale latestTS");
                    //search the latest timestamps by using VLV sorting
                    long newvalue = getLatestTSWithVLV(ctx, bindDN, logger);
                    //maybe vlv access fails, it will return 0 in this case.
                    if (newvalue > 0) {
                        //need to sync with updateTS to update latestTS
                        synchronized (this) {
                            // Keeps latestTS monotonic even if updateTS raised it during the
                            // search. A VLV result of 0 leaves updateTime unchanged, so the next
                            // call retries.
                            if (newvalue > latestTS) {
                                latestTS = newvalue;
                            }
                            //update timestamp
                            updateTime = System.currentTimeMillis();
                        }
                    }
                }
                return latestTS;
            }
        }
        //just return the latest TS, no re-compute
        long getLatestTS() {
            return latestTS;
        }

        /**
         * Use VLV to obtain the highest create/modify timestamp.
         */
        private final long getLatestTSWithVLV(LdapContext ctx, String bindDN, DESLogger logger) {
            try {
                // Both timestamps are read separately and the larger is returned. Any failure
                // returns 0, which the caller treats as no result.
                long createTimestamp = EventRegistration.getTimestampWithVLV(ctx, "createtimestamp", bindDN);
                // Get highest modify timestamp (as long)

                long modifyTimestamp = EventRegistration.getTimestampWithVLV(ctx, "modifytimestamp", bindDN);
                // Return highest of timestamps
                return (modifyTimestamp > createTimestamp ? modifyTimestamp : createTimestamp);
            } catch (IOException e) {
                if (logger.isActive(DESLogger.ERROR)) {
                    logger.println(DESLogger.ERROR, "Cannot Set Ldap Controls. BER Encoding Error: " + e);
                }
                return 0;
            } catch (CommunicationException cmEx) {
                logger.println(DESLogger.INFO, "Cannot use vlv control to synchronize latestTimestamp: Directory server is down");
                return 0;
            } catch (ServiceUnavailableException svcEx) {
                logger.println(DESLogger.INFO, "Cannot use vlv control to synchronize latestTimestamp: Directory server is down");
                return 0;
            } catch (OperationNotSupportedException opEx) {
                //do nothing
                return 0;
            } catch (NamingException e) {
                if (logger.isActive(DESLogger.ERROR)) {
                    logger.println(DESLogger.ERROR, "Cannot use vlv control to synchronize latestTimestamp. Got exception: " + e.toString());
                }
                return 0;
            }
        }


        private final void initFields() {
            latestTS = 0;
            // new String gives each item a distinct lock object rather than a shared interned
            // literal.
            renewLock = new String("");
        }


        synchronized void updateTS(long ts) {
            if (ts > latestTS) {
                latestTS = ts;
                updateTime = System.currentTimeMillis();
            }
        }


        LatestTSItem(boolean _vlvSupported, long ts) {
            initFields();
            //set vlv flag
            vlvSupported = _vlvSupported;
            updateTS(ts);
        }
    }
}
