/*
 * Management view of one RADIUS accounting peer, built around the RadiusPeer given to the
 * constructor. Address and port come directly from the peer; every other attribute is looked up in
 * RadiusStats under a fixed counter name for that peer. The keys match those used by
 * SspAuthRadiusPeerMI, so both views read the same per-peer counters.
 */
package net.jalnero.smgt.sae.sysman;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radius.RadiusStats;
import net.jalnero.smgt.sysman.mi.AccRadiusPeerMIPOA;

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
		
		return peer.getPort();
	}

	public int accClientRoundTripTime() {
		
		// Round-trip time goes through the same named counter lookup as the event counts.
		return RadiusStats.getCount("clientRoundTripTime", peer);
	} 

	public int accClientRequests() {
		
                return RadiusStats.getCount("clientRequests", peer);
	}

	public int accClientRetransmissions() {

		return RadiusStats.getCount("clientRetransmissions", peer);
	}

	public int accClientResponses() {

		return RadiusStats.getCount("clientResponses", peer);
	}

	public int accClientMalformedResponses() {

		return RadiusStats.getCount("clientMalformedResponses", peer);
	}

	public int accClientBadAuthenticators() {

		return RadiusStats.getCount("clientBadAuthenticators", peer);
	}

	public int accClientPendingRequests() {

		return RadiusStats.getCount("clientPendingRequests", peer);
	}

	public int accClientTimeouts() {

		return RadiusStats.getCount("clientTimeouts", peer);

	}

	public int accClientUnknownTypes() {

		return RadiusStats.getCount("clientUnknownTypes", peer);

	}

	public int accClientPacketsDropped() {

		return RadiusStats.getCount("clientPacketsDropped", peer);
	}

	private final void init() {

		log = LogWriter.getLogWriter("SspAccRadiusPeerMI", (byte) 50);
                debugLog = LogWriter.getLogWriter("SspAccRadiusPeerMI", (byte) 20);
	}

	public SspAccRadiusPeerMI(RadiusPeer peer) {

		init();
		// peer is stored as given; every accessor dereferences it, so a null peer fails at the
		// first query.
		this.peer = peer;
	}

}
