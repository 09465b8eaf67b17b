/*
 * Declares the operations an agent offers to components. registerMI takes a component name, an
 * interface name and a ManagementInterface reference and returns a short. unregisterMI and _notify
 * take the same two names plus a short index, and all three can fail with OperationFailed.
 */
package net.jalnero.smgt.sysman.mi;

public interface SMAgentOperations {
    short registerMI(String compName,
                     String intfName,
                     ManagementInterface objRef)
            throws OperationFailed;

    void unregisterMI(String compName,
                      String intfName,
                      short index)
            throws OperationFailed;

    /**
     * Named _notify because notify is a final method of java.lang.Object. SMAgentPOA maps the wire
     * name "notify" to it.
     */
    void _notify(String compName,
                 String intfName,
                 short index,
                 Notification notif)
            throws OperationFailed;

} // interface SMAgentOperations
