package net.jalnero.smgt.sysman.mi;

/**
 * Operations of the {@link AccRadiusPeerMI} management interface, served by
 * {@link AccRadiusPeerMIPOA} and {@link AccRadiusPeerMIPOATie}.
 */

public interface AccRadiusPeerMIOperations extends ManagementInterfaceOperations
{
    /**
     * The port and every counter are declared int but marshalled as unsigned long. Values above
     * 2^31-1 arrive at Java clients as negative numbers.
     */
    java.lang.String accServerAddress();

    int accClientServerPortNumber();

    int accClientRoundTripTime();

    int accClientRequests();

    int accClientRetransmissions();

    int accClientResponses();

    int accClientMalformedResponses();

    int accClientBadAuthenticators();

    int accClientPendingRequests();

    int accClientTimeouts();

    int accClientUnknownTypes();

    int accClientPacketsDropped();
}
