/*
 * Base for jobs tied to one service session, passing that session's router name to the superclass.
 * stop clears the session reference under the job's lock, after which toString reports the job as
 * cancelled and getRadiusSessionIdOrEmpty returns an empty string.
 */
package net.jalnero.smgt.sae.session;

abstract class ServiceJob extends SessionJob {

    protected ServiceSession serviceSession;

    synchronized String getRadiusSessionIdOrEmpty() {
        if (serviceSession == null)
            return "";
        return serviceSession.getRadiusSessionId();
    }

    public synchronized String toString() {
        if (serviceSession == null)
            return "ServiceJob[cancelled]";
        // Assumes the service session has a user session; a null one would throw here.
        return new StringBuffer("ServiceJob[qualified session name=")
            .append(serviceSession.getQualifiedSessionName())
            .append(", login name=")
            .append(serviceSession.getUserSession().getLoginName())
            .append(']')
            .toString();
    }

    // --------------------------------------------------------------------
    //  Instance Methods
    // --------------------------------------------------------------------

    protected synchronized void stop() {
        super.stop();
        serviceSession = null;
    }

    // --------------------------------------------------------------------
    //  Constructors
    // --------------------------------------------------------------------

    protected ServiceJob(ServiceSession s) {
        super(s.getRouterName());
        serviceSession = s;
    }

}
