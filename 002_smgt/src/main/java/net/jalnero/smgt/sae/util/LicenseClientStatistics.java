/*
 * Holds the licence client's status, timing, server and request counters as final fields filled by
 * one pass over the management interface, so the values stay fixed however the client changes
 * later.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sysman.mi.LicenseClientMIOperations;

/**
 * Snapshot of the licence client's counters, read once at construction from its management
 * interface.
 */
public class LicenseClientStatistics
{
    private final Integer status;
    private final Integer lastRequestTime;
    private final Integer leaseExpireTime;
    private final String server;
    private final long requestsDenied;
    private final long licenses;
    private final long requests;
    private final long applicationType;
    private final long id;

    /**
     * mi must not be null; each of its methods is called once, in field order.
     */
    public LicenseClientStatistics(LicenseClientMIOperations mi)
    {
        // The status and both times are kept as Integer objects, the counters and id as primitive
        // long.
        status = Integer.valueOf(mi.status());
        lastRequestTime = Integer.valueOf(mi.lastRequestTime());
        leaseExpireTime = Integer.valueOf(mi.leaseExpireTime());
        server = mi.server();
        requestsDenied = mi.requestsDenied();
        licenses = mi.licenses();
        requests = mi.requests();
        // applicationType is read from the interface's type().
        applicationType = mi.type();
        id = mi.id();
    }

    public Integer getStatus() { return status; }
    public Integer getLastRequestTime() { return lastRequestTime; }
    public Integer getLeaseExpireTime() { return leaseExpireTime; }
    public String getServer() { return server; }
    public long getRequestsDenied() { return requestsDenied; }
    public long getLicenses() { return licenses; }
    public long getRequests() { return requests; }
    public long getApplicationType() { return applicationType; }
    public long getId() { return id; }
}
