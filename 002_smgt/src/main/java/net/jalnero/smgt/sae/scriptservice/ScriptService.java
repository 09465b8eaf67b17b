package net.jalnero.smgt.sae.scriptservice;

/**
 * A service tied to the lifecycle of a session. {@link #initSessionInfo}
 * is called first, followed by {@link #activateSession};
 * {@link #modifySession} is called on updates and
 * {@link #deactivateSession} ends the session.
 *
 */
public interface ScriptService
{
    /**
     * Supplies the session information; followed by a call to {@link #activateSession}.
     *
     * @param sessionInfo Information about the session
     */
    void initSessionInfo(ServiceSessionInfo sessionInfo);

    /**
     * Activate the session, called after {@link #initSessionInfo}.
     * 
     * @throws ScriptServiceException if the activation fails
     */
    void activateSession() throws ScriptServiceException;

    /**
     * Shut down a previously activated session.
     * 
     * @return Accounting information when the deactivation is complete.
     * @throws ScriptServiceException if the deactivation fails
     */
    AccountingData deactivateSession() throws ScriptServiceException;

    /**
     * Modify the session.
     * 
     * @param update the updated session information
     * @return Accounting information, if any
     * @throws ScriptServiceException if the modification fails
     */
    AccountingData modifySession(ServiceSessionInfo update) throws ScriptServiceException;

    /**
     * Get the current accounting data.
     *
     * @return Accounting information for the session
     * @throws AcctNotAvailException if the data is not available yet
     * @throws ScriptServiceException on any other failure
     */
    AccountingData getAccountingData() throws ScriptServiceException;

    /**
     * Report state that a replacement instance needs, see {@link #initState}.
     * 
     * @return null if no state is required
     */
    byte[] getState();

    /**
     * Initialize the service from state previously returned by {@link #getState()}.
     * 
     * @param sessionInfo The starting information
     * @param state The service state
     */
    void initState(ServiceSessionInfo sessionInfo,byte[] state);

    /**
     * Called when the object is being discarded.
     */
    void discarded();
}
