package net.jalnero.smgt.gateway.nic;

import java.util.Calendar;

import net.jalnero.smgt.lib.config.Util;

public class NicUtil extends Util
						implements NicConstants {
	/** Returns the part of the normalized server name between "/realms/"
	 *  and the last '/', or null if there is none.
	 */
	public static String getRealmName(String aServerName) {
		String serverName = normalize(aServerName);
		int i = serverName.indexOf("/realms/");
		if (i == -1) {
			return null;
		}
		int j = serverName.lastIndexOf('/');
		// e.g. "/a/realms/r1/x": i=2, name starts at 10, last '/' at 12, giving "r1"; an empty
		// name such as "/realms//" gives null.
		return (j > i + "/realms".length() + 1) ? 
		          serverName.substring(i+"/realms".length() + 1, j) : null;
	}
	
	/** This method returns current time in GMT */
	public static long getCurrentTimeGMT() {
		Calendar calendar = Calendar.getInstance();
		// Epoch millis are already in GMT; no zone offset applies.
		return calendar.getTimeInMillis();
	}
}
