package net.jalnero.smgt.sae.sysman;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radius.RadiusStats;
import net.jalnero.smgt.sysman.mi.AuthRadiusPeerMIPOA;

/**
 * Authentication RADIUS peer figures for management, read from RadiusStats by counter name for
 * this peer.
 */
public class SspAuthRadiusPeerMI extends AuthRadiusPeerMIPOA {

	private RadiusPeer           peer;
	private LogWriter           log;
	private LogWriter           debugLog;

	public String getClassName() { return "AuthRadiusPeer"; }

	public String authServerAddress() {

		String peerAddress = peer.getHostAddress();

		if (peerAddress == null)
			peerAddress = "0.0.0.0";

		return peerAddress;
	}

	public int authClientServerPortNumber() {
		
		int clientPortNumber = peer.getPort();

		return clientPortNumber;
	}

	public int authClientRoundTripTime() {

		int authClientRoundTripTime = RadiusStats.getCount("clientRoundTripTime", peer);
		return authClientRoundTripTime;
	} 

	public int authClientAccessRequests() {
		
                // Access requests are read from the generic clientRequests counter, the same name
                // the accounting peer MI uses.
                int authClientAccessRequests = RadiusStats.getCount("clientRequests", peer);
                return authClientAccessRequests;
	}

	public int authClientAccessRetransmissions() {
			
		int authClientAccessRetransmissions = RadiusStats.getCount("clientRetransmissions", peer);
		return authClientAccessRetransmissions;
	}

	public int authClientMalformedAccessResponses() {

		int authClientMalformedAccessResponses = RadiusStats.getCount("clientMalformedResponses", peer);
		return authClientMalformedAccessResponses;
	}

	public int authClientBadAuthenticators() {

		int authClientBadAuthenticators = RadiusStats.getCount("clientBadAuthenticators", peer);
		return authClientBadAuthenticators;
	}

	public int authClientPendingRequests() {

		int authClientPendingRequests = RadiusStats.getCount("clientPendingRequests", peer);
		return authClientPendingRequests;
	}

	public int authClientTimeouts() {

		int authClientTimeouts = RadiusStats.getCount("clientTimeouts", peer);
		return authClientTimeouts;

	}

	public int authClientUnknownTypes() {

		int authClientUnknownTypes = RadiusStats.getCount("clientUnknownTypes", peer);
		return authClientUnknownTypes;
	}

	public int authClientPacketsDropped() {

		int authClientPacketsDropped = RadiusStats.getCount("clientPacketsDropped", peer);
		return authClientPacketsDropped;
	}

	public int authClientAccessAccepts() {

		// The accept, reject and challenge counters are queried here and not by
		// SspAccRadiusPeerMI.
		int authClientAccessAccepts = RadiusStats.getCount("clientAccessAccepts", peer);
		return authClientAccessAccepts;
	}

	public int authClientAccessRejects() {

		int authClientAccessRejects = RadiusStats.getCount("clientAccessRejects", peer);
		return authClientAccessRejects;
	}

	public int authClientAccessChallenges() {

		int authClientAccessChallenges = RadiusStats.getCount("clientAccessChallenges", peer);

		return authClientAccessChallenges;
	}

	private final void init() {

		log = LogWriter.getLogWriter("SspAuthRadiusPeerMI", (byte) 50);
                debugLog = LogWriter.getLogWriter("SspAuthRadiusPeerMI", (byte) 20);
	}

	/**
	 * peer must be non-null; every getter dereferences it or passes it to RadiusStats.
	 */
	public SspAuthRadiusPeerMI(RadiusPeer peer) {

		init();
		this.peer = peer;
	}

}
