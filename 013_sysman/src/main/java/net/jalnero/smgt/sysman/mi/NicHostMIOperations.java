/*
 * Java signatures for the NicHostMI attributes. NicHostMIPOA serves each one as a _get_ request
 * and writes every int result as an unsigned long, while address is the only string. getClassName
 * comes from ManagementInterfaceOperations.
 */
package net.jalnero.smgt.sysman.mi;

public interface NicHostMIOperations
	extends ManagementInterfaceOperations
{
    public int upTime();
    public int numberofNoMatchResolutions();
    public int redundancyStatus();
    public int heapLimit();
    public int numberofDataItemsInNotification();
    public int numberofNotifications();
    public int resolutionTime();
    public int numberofResolutionErrors();
    public int numberOfStateSwitches();
    public int numberofPullsPerformed();
    public int numberOfElections();
    public int lastComponentRestartTime();
    public int heapUsed();
    public int numberofComponentRestarts();
    public int lastSwitch();
    public int numberofResolutions();
    public int numberThreads();
    public String address();
}
