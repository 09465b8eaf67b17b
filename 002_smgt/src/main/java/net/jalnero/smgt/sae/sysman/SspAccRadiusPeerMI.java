package net.jalnero.smgt.sae.sysman;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radius.RadiusStats;
import net.jalnero.smgt.sysman.mi.AccRadiusPeerMIPOA;

/**
 * Accounting RADIUS peer figures for management; each getter reads the RadiusStats counter of that
 * name for this peer.
 */
public class SspAccRadiusPeerMI extends AccRadiusPeerMIPOA {

	private RadiusPeer           peer;
	private LogWriter           log;
	private LogWriter           debugLog;

	public String getClassName() { return "AccRadiusPeer"; }

	public String accServerAddress() {
		
                String peerAddress = peer.getHostAddress();

		if (peerAddress == null)
			peerAddress = "0.0.0.0";

		return peerAddress;
	}

	public int accClientServerPortNumber() {
		
		int clientPortNumber = peer.getPort();
		return clientPortNumber;
	}

	public int accClientRoundTripTime() {
		
		// SspAuthRadiusPeerMI uses the same counter names; only the peer argument tells their
		// values apart.
		int accClientRoundTripTime = RadiusStats.getCount("clientRoundTripTime", peer);
		return accClientRoundTripTime;
	} 

	public int accClientRequests() {
		
                int accClientRequests = RadiusStats.getCount("clientRequests", peer);

                return accClientRequests;
	}

	public int accClientRetransmissions() {

		int accClientRetransmissions = RadiusStats.getCount("clientRetransmissions", peer);
		return accClientRetransmissions;
	}

	public int accClientResponses() {

		int accClientResponses = RadiusStats.getCount("clientResponses", peer);
		return accClientResponses;
	}

	public int accClientMalformedResponses() {

		int accClientMalformedPackets = RadiusStats.getCount("clientMalformedResponses", peer);
		return accClientMalformedPackets;
	}

	public int accClientBadAuthenticators() {

		int accClientBadAuthenticators = RadiusStats.getCount("clientBadAuthenticators", peer);
		return accClientBadAuthenticators;
	}

	public int accClientPendingRequests() {

		int accClientPendingRequests = RadiusStats.getCount("clientPendingRequests", peer);
		return accClientPendingRequests;
	}

	public int accClientTimeouts() {

		int accClientTimeouts = RadiusStats.getCount("clientTimeouts", peer);
		return accClientTimeouts;

	}

	public int accClientUnknownTypes() {

		int accClientUnknownTypes = RadiusStats.getCount("clientUnknownTypes", peer);
		return accClientUnknownTypes;

	}

	public int accClientPacketsDropped() {

		int accClientPacketsDropped = RadiusStats.getCount("clientPacketsDropped", peer);
		return accClientPacketsDropped;
	}

	private final void init() {

		log = LogWriter.getLogWriter("SspAccRadiusPeerMI", (byte) 50);
                debugLog = LogWriter.getLogWriter("SspAccRadiusPeerMI", (byte) 20);
	}

	/**
	 * init runs before peer is stored; peer must be non-null for the address and port getters.
	 */
	public SspAccRadiusPeerMI(RadiusPeer peer) {

		init();
		this.peer = peer;
	}

}
