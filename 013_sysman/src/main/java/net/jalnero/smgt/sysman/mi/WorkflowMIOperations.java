/*
 * Java signatures for the WorkflowMI attributes: getters return sizes and counts as int, status
 * and action also take a new value, and getClassName comes from ManagementInterfaceOperations.
 */
package net.jalnero.smgt.sysman.mi;

public interface WorkflowMIOperations extends ManagementInterfaceOperations
{
    /* operations  */
    int instanceFileSize();
    int persistentStoreSize();
    int eventFileSize();
    int reportFileSize();
    int nActiveWorkflows();
    int nPendingEvents();
    int nCompletedWorkflows();
    int nCancelledWorkflows();
    int nRunningWorkflows();
    int status();
    void status(int newStatus);
    int action();
    void action(int newAction);
} // interface WorkflowMIOperations
