/*
 * Interprets status codes held as decimal strings "0" to "7": the code's number indexes parallel
 * tables of short status names and long explanations, and the predicates test the code string
 * directly.
 */
package net.jalnero.smgt.gateway.nic;

public class NicStatusUtil {
	private static final String[] MESSAGES = {
		"Up",
		"Up Active Host",
		"Up Passive Host",
		"Hot Standby Agent Up",
		"Down due to misconfiguration or runtime problem",
		"Hot Standby Agent down due to " + 
			"misconfiguration or runtime problem",
		"Inactive since host is passive.",
		"Unknown" };
	private static final String[] STATUSES = {
		"UP", "ACTIVE", "PASSIVE", "UP_STANDBY", "DOWN", "DOWN_STANDBY",
		"INACTIVE", "UNKNOWN" };
	public static final String UP = "0",               
	     	                   UP_ACTIVE = "1",
    	                       UP_PASSIVE = "2",
    	                       UP_STANDBY = "3",
    	                       DOWN = "4",
    	                       DOWN_STANDBY = "5",
    	                       INACTIVE = "6",
    	                       UNKNOWN = "7";

	/**
	 * Codes 0 to 3 count as up; a null status throws NullPointerException.
	 */
	public static boolean isUp(String status) {
		return (status.equals(UP) || status.equals(UP_ACTIVE) ||
			    status.equals(UP_PASSIVE) || status.equals(UP_STANDBY));
	}
	
	public static String getStatusExplanation(String status) {
		// Integer.parseInt throws NumberFormatException on non-numeric text, and numbers of 8 or
		// more return null; for example "5" gives the Hot Standby Agent down explanation.
		int i = Integer.parseInt(status);
		return (i < MESSAGES.length) ? MESSAGES[i] : null;
	}
	
	public static String getStatus(String status) {
		int i = Integer.parseInt(status);
		return (i < STATUSES.length) ? STATUSES[i] : null;
	}
	
	public static boolean isUpActive(String status) {
		return status.equals(UP_ACTIVE);
	}

	public static boolean isUpPassive(String status) {
		return status.equals(UP_PASSIVE);
	}
}
