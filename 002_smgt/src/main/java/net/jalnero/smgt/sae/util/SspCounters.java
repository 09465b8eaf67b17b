/*
 * Snapshot of service-provider counters taken at construction: each value is read once from an
 * SspMIOperations source, and the getters return it unchanged. The service-session count alone
 * comes from UserSession's static tally instead of the passed-in source.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sysman.mi.SspMIOperations;

/**
* Holds and retrieves various SSP counters to the invoker.
*/
public class SspCounters
{
    public int getNumberLogins()
    {
        return numberLogins;
    }

    public int getNumberLogouts()
    {
        return numberLogouts;
    }

    public int getNumberUserSessions()
    {
        return numberUserSessions;
    }

    public int getNumberServiceSessions()
    {
        return numberServiceSessions;
    }

    public int getNumberServiceActivations()
    {
        return numberServiceActivations;
    }

    public int getNumberServiceDeactivations()
    {
        return numberServiceDeactivations;
    }

    public int getNumberServiceSessionTimeout()
    {
        return numberServiceSessionTimeout;
    }

    public int getNumberServiceIdleTimeout()
    {
        return numberServiceIdleTimeout;
    }

    /**
     * Each counter is a separate call, so the values are not captured at one instant and can
     * disagree slightly under load.
     */
    public SspCounters(SspMIOperations operations)
    {
        numberLogins = operations.numberLogins();
        numberLogouts = operations.numberLogouts();
        numberUserSessions = operations.numberUserSessions();
        // Taken from UserSession rather than operations, so it does not depend on what the
        // passed-in source reports.
        numberServiceSessions = UserSession.getNumberServiceSessions();
        numberServiceActivations = operations.numberServiceActivations();
        numberServiceDeactivations = operations.numberServiceDeactivations();
        numberServiceSessionTimeout = operations.numberServiceSessionTimeout();
        numberServiceIdleTimeout = operations.numberServiceIdleTimeout();
    }

    private int numberLogins;
    private int numberLogouts;
    private int numberUserSessions;
    private int numberServiceSessions;
    private int numberServiceActivations;
    private int numberServiceDeactivations;
    private int numberServiceSessionTimeout;
    private int numberServiceIdleTimeout;
}
