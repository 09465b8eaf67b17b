/*
 * Read-only peer accessors added on top of the base management operations. The skeleton serves
 * each one as a "_get_" request, and authServerAddress is the only one marshalled as a string.
 */
package net.jalnero.smgt.sysman.mi;

public interface AuthRadiusPeerMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations {

	String authServerAddress();
	int authClientServerPortNumber();
	int authClientRoundTripTime();
	int authClientAccessRequests();
	int authClientAccessRetransmissions();
	int authClientAccessAccepts();
	int authClientAccessRejects();
	int authClientAccessChallenges();
	int authClientMalformedAccessResponses();
	int authClientBadAuthenticators();
	int authClientPendingRequests();
	int authClientTimeouts();
	int authClientUnknownTypes();
	int authClientPacketsDropped();

}
