/*
 * Management view of one RADIUS authentication peer, built around the RadiusPeer given to the
 * constructor. Address and port come directly from the peer; all other attributes are looked up in
 * RadiusStats by a fixed counter name and that peer. The access request, retransmission and
 * malformed response attributes read the generic client keys also used by SspAccRadiusPeerMI,
 * while accepts, rejects and challenges use keys only this view reads.
 */
package net.jalnero.smgt.sae.sysman;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radius.RadiusStats;
import net.jalnero.smgt.sysman.mi.AuthRadiusPeerMIPOA;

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
		
		return peer.getPort();
	}

	public int authClientRoundTripTime() {

		return RadiusStats.getCount("clientRoundTripTime", peer);
	} 

	public int authClientAccessRequests() {
		
                // The access request count uses the generic clientRequests key, not a key specific
                // to access requests.
                return RadiusStats.getCount("clientRequests", peer);
	}

	public int authClientAccessRetransmissions() {
			
		return RadiusStats.getCount("clientRetransmissions", peer);
	}

	public int authClientMalformedAccessResponses() {

		return RadiusStats.getCount("clientMalformedResponses", peer);
	}

	public int authClientBadAuthenticators() {

		return RadiusStats.getCount("clientBadAuthenticators", peer);
	}

	public int authClientPendingRequests() {

		return RadiusStats.getCount("clientPendingRequests", peer);
	}

	public int authClientTimeouts() {

		return RadiusStats.getCount("clientTimeouts", peer);

	}

	public int authClientUnknownTypes() {

		return RadiusStats.getCount("clientUnknownTypes", peer);
	}

	public int authClientPacketsDropped() {

		return RadiusStats.getCount("clientPacketsDropped", peer);
	}

	public int authClientAccessAccepts() {

		// Accept, reject and challenge counts are only exposed here, not in the accounting view.
		return RadiusStats.getCount("clientAccessAccepts", peer);
	}

	public int authClientAccessRejects() {

		return RadiusStats.getCount("clientAccessRejects", peer);
	}

	public int authClientAccessChallenges() {

		return RadiusStats.getCount("clientAccessChallenges", peer);
	}

	private final void init() {

		log = LogWriter.getLogWriter("SspAuthRadiusPeerMI", (byte) 50);
                debugLog = LogWriter.getLogWriter("SspAuthRadiusPeerMI", (byte) 20);
	}

	public SspAuthRadiusPeerMI(RadiusPeer peer) {

		init();
		// peer is stored as given; each accessor dereferences it, so a null peer fails at the
		// first query.
		this.peer = peer;
	}

}
