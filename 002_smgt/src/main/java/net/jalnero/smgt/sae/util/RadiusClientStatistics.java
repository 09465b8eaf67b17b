/*
 * Copies the counters of an accounting peer, an authentication peer or both into fields that the
 * getters return unchanged. The constructor is the only writer: each non-null argument fills its
 * own group, ten accounting counters plus an address string, or twelve authentication counters
 * plus one; when both arguments are given both groups are filled, and when neither is, every field
 * stays null.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sysman.mi.AccRadiusPeerMIOperations;
import net.jalnero.smgt.sysman.mi.AuthRadiusPeerMIOperations;

/**
 * Snapshot of one RADIUS peer's client counters, read once at construction. Either the
 * accounting or the authentication peer is given; the counters of the other stay null, and so are
 * left out of the XML.
 */
public class RadiusClientStatistics
{
    /**
     * One address-and-port string per side; the side not given keeps null here like its counters.
     */
    private String accIpAndPort;
    private String authIpAndPort;
    /**
     * Every counter is an Integer rather than int so that the absent side reads null instead of a
     * misleading 0.
     */
    private Integer accClientRoundTripTime;
    private Integer accClientRequests;
    private Integer accClientRetransmissions;
    private Integer accClientResponses;
    private Integer accClientMalformedResponses;
    private Integer accClientBadAuthenticators;
    private Integer accClientPendingRequests;
    private Integer accClientTimeouts;
    private Integer accClientUnknownTypes;
    private Integer accClientPacketsDropped;
    /**
     * The authentication side counts access requests, accepts, rejects and challenges separately,
     * where the accounting side has single request and response counters.
     */
    private Integer authClientRoundTripTime;
    private Integer authClientAccessRequests;
    private Integer authClientAccessRetransmissions;
    private Integer authClientAccessAccepts;
    private Integer authClientAccessRejects;
    private Integer authClientAccessChallenges;
    private Integer authClientMalformedAccessResponses;
    private Integer authClientBadAuthenticators;
    private Integer authClientPendingRequests;
    private Integer authClientTimeouts;
    private Integer authClientUnknownTypes;
    private Integer authClientPacketsDropped;

    /**
     * The arguments are read only here; no reference to either peer is kept after construction.
     */
    public RadiusClientStatistics(AccRadiusPeerMIOperations acc, AuthRadiusPeerMIOperations auth)
    {
        if (acc != null) {
            accIpAndPort = acc.accServerAddress() + ':' + acc.accClientServerPortNumber();
            // Each value is read once and boxed; later changes on the peer do not reach this
            // object.
            accClientRoundTripTime = Integer.valueOf(acc.accClientRoundTripTime());
            accClientRequests = Integer.valueOf(acc.accClientRequests());
            accClientRetransmissions = Integer.valueOf(acc.accClientRetransmissions());
            accClientResponses = Integer.valueOf(acc.accClientResponses());
            accClientMalformedResponses = Integer.valueOf(acc.accClientMalformedResponses());
            accClientBadAuthenticators = Integer.valueOf(acc.accClientBadAuthenticators());
            accClientPendingRequests = Integer.valueOf(acc.accClientPendingRequests());
            accClientTimeouts = Integer.valueOf(acc.accClientTimeouts());
            accClientUnknownTypes = Integer.valueOf(acc.accClientUnknownTypes());
            accClientPacketsDropped = Integer.valueOf(acc.accClientPacketsDropped());
        }
        if (auth != null) {
            // Built the same way as the accounting address, from the authentication server address
            // and port.
            authIpAndPort = auth.authServerAddress() + ':' + auth.authClientServerPortNumber();
            authClientRoundTripTime = Integer.valueOf(auth.authClientRoundTripTime());
            authClientAccessRequests = Integer.valueOf(auth.authClientAccessRequests());
            authClientAccessRetransmissions = Integer.valueOf(auth.authClientAccessRetransmissions());
            authClientAccessAccepts = Integer.valueOf(auth.authClientAccessAccepts());
            authClientAccessRejects = Integer.valueOf(auth.authClientAccessRejects());
            authClientAccessChallenges = Integer.valueOf(auth.authClientAccessChallenges());
            authClientMalformedAccessResponses = Integer.valueOf(auth.authClientMalformedAccessResponses());
            authClientBadAuthenticators = Integer.valueOf(auth.authClientBadAuthenticators());
            authClientPendingRequests = Integer.valueOf(auth.authClientPendingRequests());
            authClientTimeouts = Integer.valueOf(auth.authClientTimeouts());
            authClientUnknownTypes = Integer.valueOf(auth.authClientUnknownTypes());
            authClientPacketsDropped = Integer.valueOf(auth.authClientPacketsDropped());
        }
    }

    /**
     * Both address getters can return null; check the side before formatting.
     */
    public String getAccIpAndPort() { return accIpAndPort; }
    public String getAuthIpAndPort() { return authIpAndPort; }
    /**
     * All counter getters return null for the side that was not given, so callers must test before
     * unboxing; with only the authentication peer given, getAccClientRequests() is null while
     * getAuthClientAccessRequests() holds the peer's count.
     */
    public Integer getAccClientRoundTripTime() { return accClientRoundTripTime; }
    public Integer getAccClientRequests() { return accClientRequests; }
    public Integer getAccClientRetransmissions() { return accClientRetransmissions; }
    public Integer getAccClientResponses() { return accClientResponses; }
    public Integer getAccClientMalformedResponses() { return accClientMalformedResponses; }
    public Integer getAccClientBadAuthenticators() { return accClientBadAuthenticators; }
    public Integer getAccClientPendingRequests() { return accClientPendingRequests; }
    public Integer getAccClientTimeouts() { return accClientTimeouts; }
    public Integer getAccClientUnknownTypes() { return accClientUnknownTypes; }
    public Integer getAccClientPacketsDropped() { return accClientPacketsDropped; }
    /**
     * The authentication getters mirror the accounting ones, one per field, in declaration order.
     */
    public Integer getAuthClientRoundTripTime() { return authClientRoundTripTime; }
    public Integer getAuthClientAccessRequests() { return authClientAccessRequests; }
    public Integer getAuthClientAccessRetransmissions() { return authClientAccessRetransmissions; }
    public Integer getAuthClientAccessAccepts() { return authClientAccessAccepts; }
    public Integer getAuthClientAccessRejects() { return authClientAccessRejects; }
    public Integer getAuthClientAccessChallenges() { return authClientAccessChallenges; }
    public Integer getAuthClientMalformedAccessResponses() { return authClientMalformedAccessResponses; }
    public Integer getAuthClientBadAuthenticators() { return authClientBadAuthenticators; }
    public Integer getAuthClientPendingRequests() { return authClientPendingRequests; }
    public Integer getAuthClientTimeouts() { return authClientTimeouts; }
    public Integer getAuthClientUnknownTypes() { return authClientUnknownTypes; }
    public Integer getAuthClientPacketsDropped() { return authClientPacketsDropped; }
}
