package net.jalnero.smgt.sae.sessionStore;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class holds configuration settings for SessionStore objects as well as
 * static configuration settings for the SessionStoreFactory class itself.
 * 
 * The store settings (except the community) can be formatted as a comma-delimited
 * string of "key=value" pairs and applied from such a string.
 */
 
public class StoreConfig {
	
	/* Constants for storage keys in the class. */
	public static final String maxQueueAge_key = "maxQueueAge";
	/**
	 * Each key is both the property name read by applyProperties and the key text written by
	 * formatSettings and read by applySettingsString, so renaming one changes both formats.
	 */
	public static final String maxQueueOps_key = "maxQueueOps";
	public static final String maxQueueBytes_key = "maxQueueBytes";
	public static final String maxFileBytes_key = "maxFileBytes";
	public static final String minDiskSpaceUsage_key = "minDiskSpaceUsage";
	public static final String rotationBatchSize_key = "rotationBatchSize";
	public static final String maxSessionDataBytes_key = "maxSessionDataBytes";
	public static final String diskLoadBufferBytes_key = "diskLoadBufferBytes";
	public static final String rootDir_key = "rootDir";
	public static final String storeServerIp_key = "storeServerIp";
	public static final String storeServerPort_key = "storeServerPort";
	public static final String fileExpiryAge_key = "fileExpiryAge";
	public static final String fileExpiryCheckInterval_key = "fileExpiryCheckInterval";
	public static final String community_key = "community";
	public static final String networkBufferBytes_key = "networkBufferBytes";
	public static final String retryInterval_key = "retryInterval";
	public static final String communicationsTimeout_key = "communicationsTimeout";
	public static final String remoteStoreLoadTimeout_key = "remoteStoreLoadTimeout";
	public static final String idleTimeout_key = "idleTimeout";
	public static final String backlogDeathMaxRatio_key = "backlogDeathMaxRatio";
	public static final String backlogDeathMinBehind_key = "backlogDeathMinBehind";
	
	/* Default store settings. */
	
	public static final Long maxQueueAge_default = new Long(5 * 1000);
		/* 5s. */
	public static final Integer maxQueueOps_default = new Integer(50);
	public static final Integer maxQueueBytes_default = new Integer(51050);
	/**
	 * The defaults meet the bound applyProperties enforces on a new value: 25000000 is at least
	 * 51050 + 10000 + 21 = 61071.
	 */
	public static final Integer maxFileBytes_default = new Integer(25000000);
		/* 25 MB. */
	public static final Integer minDiskSpaceUsage_default = new Integer(40);
		/* 40 percent. */
	public static final Integer rotationBatchSize_default = new Integer(50);
	public static final Integer maxSessionDataBytes_default = new Integer(10000);
	/**
	 * Meets the bound applyProperties enforces: 1000000 is at least 10000 + 21 = 10021.
	 */
	public static final Integer diskLoadBufferBytes_default = new Integer(1000000);
	
	/* Default factory settings. */
	public static final String rootDir_default = "var/sessionStore";
	/**
	 * Lies inside the 1024 to 65535 range configure enforces for a given port; it also applies to
	 * community entries written without a port.
	 */
	public static final int STORE_SERVER_PORT_DEFAULT = 8820;
	public static final long fileExpiryAge_default = 604800000L; // 1 week
	public static final long fileExpiryCheckInterval_default = 3600000L; // 1 hour
	
	/* Further default store settings. */
	public static final Set community_default = new HashSet();
		/* Default is an empty set. */
	public static final Integer networkBufferBytes_default = new 
							Integer(51050);
	public static final Long retryInterval_default = new 
							Long(300 * 1000);
		/* 300s. */
	public static final Long communicationsTimeout_default = new Long(
							60 * 1000);
		/* 60s. */
	public static final Long remoteStoreLoadTimeout_default = new Long(
							7 * 60 * 1000);
		/* 7 minutes. */
	public static final Long idleTimeout_default = new Long(
							1000 * 60 * 60);
		/* 1 hour. */
	public static final Float backlogDeathMaxRatio_default = new Float(
							1.5F);
	public static final Integer backlogDeathMinBehind_default = new Integer(
							5000000);
	
	/* Loggers by severity level. */
	private static LogWriter errorLog = LogWriter.getLogWriter("StoreConfig", (byte) 50);
	private static LogWriter infoLog  = LogWriter.getLogWriter("StoreConfig", (byte) 20);
	private static LogWriter debugLog = LogWriter.getLogWriter("StoreConfig", (byte) 10);
	
	/**
	 * These factory settings are static and shared by every instance; only configure changes them.
	 */
	private static String rootDir = rootDir_default;
		/* String path of the root directory that contains all session data. */
	private static InetSocketAddress storeServerAddress = null;
		/* Socket address of the SessionStore server, if there is one. If this
		 * is null, there is no server. */
	private static long fileExpiryAge;
	/**
	 * Both stay zero until configure runs.
	 */
	private static long fileExpiryCheckInterval;
		/* Age in milliseconds after which unused session data in the rootDir is
		 * deleted, and the interval in milliseconds between checks for such data. */
	
	private Map settings;
		/* Map with the setting-key appearing as key and the setting value
		 * appearing as value. */
	
	
	/**
	 * This returns the maximum queue age in milliseconds.
	 */
	synchronized long getMaxQueueAge() {
		// Every settings value is stored with the wrapper type its getter casts to; another type
		// under a key would make the getter throw ClassCastException.
		return ((Long)settings.get(maxQueueAge_key)).longValue();
	}
	
	
	/**
	 * This returns the max number of operations in the queue.
	 */
	synchronized int getMaxQueueOps() {
		return ((Integer)settings.get(maxQueueOps_key)).intValue();
	}
	
	
	/**
	 * This returns the max number of bytes in the queue.
	 */
	synchronized int getMaxQueueBytes() {
		return ((Integer)settings.get(maxQueueBytes_key)).intValue();
	}
	
	
	/**
	 * This returns the max number of bytes of the store files.
	 */
	synchronized int getMaxFileBytes() {
		return ((Integer)settings.get(maxFileBytes_key)).intValue();
	}
	
	
	/**
	 * This returns the minimum disk space usage as an integer percentage
	 * from 1 to 100.
	 */
	synchronized int getMinDiskSpaceUsage() {
		return ((Integer)settings.get(minDiskSpaceUsage_key)).intValue();
	}
	
	
	/**
	 * This returns the max number of bytes of a session's data.
	 */
	synchronized int getMaxSessionDataBytes() {
		return ((Integer)settings.get(maxSessionDataBytes_key)).intValue();
	}
	
	
	/**
	 * This returns the rotation batch size.
	 */
	synchronized int getRotationBatchSize() {
		return ((Integer)settings.get(rotationBatchSize_key)).intValue();
	}
	
	
	/**
	 * This returns the size in bytes of the buffer used for loading from disk.
	 */
	synchronized int getDiskLoadBufferBytes() {
		return ((Integer)settings.get(diskLoadBufferBytes_key)).intValue();
	}
	
	
	/**
	 * This returns the string of the data directory path.
	 */
	static synchronized String getRootDir() {
		return rootDir;
	}
	
	
	/**
	 * This returns the socket address of the store server, or null if no
	 * store server is configured.
	 */
	static synchronized InetSocketAddress getStoreServerAddress() {
		return storeServerAddress;
	}
	
	
	/**
	 * This returns the age in milliseconds after which unused session store
	 * files are deleted by the ExpiryChecker in the factory. The default
	 * is 1 week.
	 * 
	 * @return The store's file expiration threshold in ms.
	 */
	static synchronized long getFileExpiryAge() {
		return fileExpiryAge;
	}
	
		
	/**
	 * This returns the interval in milliseconds between checks for expired
	 * session files. The default is once per hour = 3600000 ms.
	 * 
	 * @return The expiry check interval in ms.
	 */
	static synchronized long getFileExpiryCheckInterval() {
		return fileExpiryCheckInterval;
	}
	
	
	/**
	 * This returns the socket addresses of the remote slaves. The default
	 * is an empty set.
	 * 
	 * @return A copy of the set of socket addresses.
	 */
	synchronized Set getCommunity() {
		// The set is copied so callers cannot change the stored community; the address objects
		// inside are shared.
		return (Set) ((HashSet)settings.get(community_key)).clone();
	}
	
	
	/**
	 * This returns the network buffer size in bytes.
	 */
	synchronized int getNetworkBufferBytes() {
		return ((Integer)settings.get(networkBufferBytes_key)).intValue();
	}
	
	
	/**
	 * This returns the retry interval in milliseconds.
	 */
	synchronized long getRetryInterval() {
		return ((Long)settings.get(retryInterval_key)).longValue();
	}
	
	
	/**
	 * This returns the communications timeout in milliseconds.
	 */
	synchronized long getCommunicationsTimeout() {
		return ((Long)settings.get(communicationsTimeout_key)).longValue();
	}
	
	
	/**
	 * This returns the remote store load timeout in milliseconds.
	 */
	synchronized long getRemoteStoreLoadTimeout() {
		return ((Long)settings.get(remoteStoreLoadTimeout_key)).longValue();
	}
	
	
	/**
	 * This returns the idle timeout in milliseconds.
	 */
	synchronized long getIdleTimeout() {
		return ((Long)settings.get(idleTimeout_key)).longValue();
	}
	
	
	/**
	 * This returns the minimum backlog behind the master store for the
	 * backlog death check.
	 */
	synchronized int getBacklogDeathMinBehind() {
		return ((Integer)settings.get(backlogDeathMinBehind_key)).intValue();
	}
	
	
	/**
	 * This returns the maximum backlog ratio for the backlog death check.
	 */
	synchronized float getBacklogDeathMaxRatio() {
		return ((Float)settings.get(backlogDeathMaxRatio_key)).floatValue();
	}
	
	
	/**
	 * This method sets the static factory configuration settings from the passed in
	 * properties object. Settings that are absent take their default values; the store
	 * server address is only set if a store server IP is given.
	 * 
	 * @param configProperties Properties values to be loaded into factory settings.
	 * This may be null.
	 * 
	 * @throws IllegalArgumentException If a value cannot be parsed or is out of range.
	 */

	static synchronized void configure(Properties configProperties)
			throws IllegalArgumentException {
		
		// A null argument leaves every factory setting at its default.
		if (configProperties == null)
			configProperties = new Properties();
		
		// Settings are assigned in order as they are parsed, so a bad value further down throws
		// after rootDir and any earlier values were already replaced.
		rootDir = configProperties.getProperty(rootDir_key, rootDir_default);
		
		/* Socket address of the store server. */
		int storePortNumber = STORE_SERVER_PORT_DEFAULT;
		// The port is read before the IP because the address is built from both. A port given
		// without an IP is still checked but then unused.
		String slaveServerPortStr = configProperties.getProperty(storeServerPort_key);
		if (slaveServerPortStr != null) {
			try {
				storePortNumber = Integer.parseInt(slaveServerPortStr);
				// The IllegalArgumentException thrown for an out-of-range port is not a
				// NumberFormatException, so the catch below lets it through unchanged.
				if (storePortNumber < 1024 || storePortNumber > 0xFFFF)
					throw illegalValue(slaveServerPortStr, storeServerPort_key, 
									"Port number must be between 1024 and 65535 inclusive.");
			} catch (NumberFormatException e) {
				throw illegalValue(slaveServerPortStr, storeServerPort_key, e);
			}
			
		}
		String slaveServerIpStr = configProperties.getProperty(storeServerIp_key);
		// Without an IP the address keeps its previous value, which is null unless an earlier call
		// set one.
		if (slaveServerIpStr != null) {
			InetAddress address;
			try {
				// Accepts a host name as well as a literal address, and may block on a name
				// lookup.
				address = InetAddress.getByName(slaveServerIpStr);
			} catch (UnknownHostException e) {
				throw illegalValue(slaveServerIpStr, storeServerIp_key, e);
			}
			storeServerAddress = new InetSocketAddress(address, storePortNumber);
		} 
		String rate = configProperties.getProperty(fileExpiryCheckInterval_key);
		if (rate != null) {
			try {
				// Not range-checked here; the value becomes the Timer period in
				// SessionStoreFactory.init.
				fileExpiryCheckInterval = Long.parseLong(rate);
			} catch (NumberFormatException e) {
				throw illegalValue(rate, fileExpiryCheckInterval_key, e);
			}
		} else
			fileExpiryCheckInterval = fileExpiryCheckInterval_default;
		String age = configProperties.getProperty(fileExpiryAge_key);
		if (age != null) {
		try {
			fileExpiryAge = Long.parseLong(age);
		} catch (NumberFormatException e) {
			throw illegalValue(age, fileExpiryAge_key, e);
		}
		} else
			fileExpiryAge = fileExpiryAge_default;
		
		if (debugLog.isActive()) 
			debugLog.println("Factory config = {rootDir=" + rootDir + 
				", storeServerAddr=" + 
				(storeServerAddress == null ? "[No slave server]" : storeServerAddress.toString()) +
				", fileExpiryAge=" + fileExpiryAge + 
				"ms, fileExpiryCheckInterval=" + fileExpiryCheckInterval + "ms}");
	}
	

	/**
	 * This applies the store settings found in the given properties. If a given
	 * Properties object lacks a setting, the current configuration value is kept.
	 *  
	 * @param configProperties Properties value to be loaded. This may be null.
	 * 	 
	 * @throws IllegalArgumentException If a value cannot be parsed or is out of range.
	 */
	synchronized void applyProperties(Properties configProperties) 
			throws IllegalArgumentException {
		
		// Settings are applied one by one in the order below; an exception leaves those before it
		// applied. maxQueueBytes and maxSessionDataBytes come before maxFileBytes,
		// diskLoadBufferBytes and networkBufferBytes, so those size checks see new values given in
		// the same call.
		String stringVal = null;
		
		if (configProperties == null)
			configProperties = new Properties();
		
		/* Maximum queue age. */
		Long maxQueueAge_val;
		if ((stringVal = configProperties.getProperty(maxQueueAge_key)) != null)
			try { 
				maxQueueAge_val = new Long(stringVal);
			settings.put(maxQueueAge_key, maxQueueAge_val);
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, maxQueueAge_key, e);
			}	
		
		/* Maximum number of queued operations. */
		Integer maxQueueOps_val;
		if ((stringVal = configProperties.getProperty(maxQueueOps_key)) != null)
			try { 
				maxQueueOps_val = new Integer(stringVal);
			settings.put(maxQueueOps_key, maxQueueOps_val);
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, maxQueueOps_key, e);
			}
			
		/* Maximum number of queued bytes. */
		Integer maxQueueBytes_val;
		if ((stringVal = configProperties.getProperty(maxQueueBytes_key)) != null)
			try { 
				maxQueueBytes_val = new Integer(stringVal);
			settings.put(maxQueueBytes_key, maxQueueBytes_val);
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, maxQueueBytes_key, e);
			}
		
		/* Maximum number of bytes of a session's data. */
		Integer maxSessionDataBytes_val;
		if ((stringVal = configProperties.getProperty(maxSessionDataBytes_key)) != null)
		try { 
			maxSessionDataBytes_val = new Integer(stringVal);
		settings.put(maxSessionDataBytes_key, maxSessionDataBytes_val);
		} catch (NumberFormatException e) {
			throw illegalValue(stringVal, maxSessionDataBytes_key, e);
		}
		
		/* Maximum file bytes, which must hold at least the queue bytes plus one
		 * session's data plus 21 bytes. */
		Integer maxFileBytes_val;
		if ((stringVal = configProperties.getProperty(maxFileBytes_key)) != null) {
			try { 
			maxFileBytes_val = new Integer(stringVal);
			
			// Uses the current values, including any set above in this call. With the defaults:
			// 51050 + 21 + 10000 = 61071. The bound is checked only when maxFileBytes itself is
			// given in the call.
			int bufSize = getMaxQueueBytes()+21+getMaxSessionDataBytes();
			
			if (maxFileBytes_val.intValue() < bufSize)
				throw illegalValue(stringVal, maxFileBytes_key, "This value must " +
						"be at least the sum of: 'maxQueueBytes'+'maxSessionDataBytes'+21 = " + bufSize + '.');
			
			settings.put(maxFileBytes_key, maxFileBytes_val);
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, maxFileBytes_key, e);
			}
		}
		
		/* Minimum disk space usage as a percentage from 1 to 100. */
		Integer minDiskSpaceUsage_val;
		if ((stringVal = configProperties.getProperty(minDiskSpaceUsage_key)) != null)
		try { 
			int percentVal = Integer.parseInt(stringVal);
			if (percentVal < 1 || percentVal > 100)
				throw illegalValue(stringVal, minDiskSpaceUsage_key, 
						"File usage must be a percentage from 1 to 100.");
			minDiskSpaceUsage_val = new Integer(percentVal);
		settings.put(minDiskSpaceUsage_key, minDiskSpaceUsage_val);
		} catch (NumberFormatException e) {
			throw illegalValue(stringVal, minDiskSpaceUsage_key, e);
		}
		
		/* Rotation batch size. */
		Integer rotationBatchSize_val;
		if ((stringVal = configProperties.getProperty(rotationBatchSize_key)) != null)
		try { 
			rotationBatchSize_val = new Integer(stringVal);
		settings.put(rotationBatchSize_key, rotationBatchSize_val);
		} catch (NumberFormatException e) {
			throw illegalValue(stringVal, rotationBatchSize_key, e);
		}
		
		/* Disk load buffer size, which must hold at least one session's data
		 * plus 21 bytes. */
		Integer diskLoadBufferBytes_val;
		if ((stringVal = configProperties.getProperty(diskLoadBufferBytes_key)) != null)
		try { 
			diskLoadBufferBytes_val = new Integer(stringVal);
			
			// With the default maxSessionDataBytes: 21 + 10000 = 10021.
			int qBufSize = 21+getMaxSessionDataBytes();
			
			if (diskLoadBufferBytes_val.intValue() < qBufSize)
				throw illegalValue(stringVal, diskLoadBufferBytes_key, "This value must " +
						"be at least the sum of: 'maxSessionDataBytes'+21 = " + qBufSize + '.');
			
		settings.put(diskLoadBufferBytes_key, diskLoadBufferBytes_val);
		} catch (NumberFormatException e) {
			throw illegalValue(stringVal, diskLoadBufferBytes_key, e);
		}
		
		/* Community of remote slaves, given as comma-separated "host[:port]" entries.
		 * Local socket addresses are excluded from it. */
		String hostArrayStr = configProperties.getProperty(community_key);
			
		// Local addresses are gathered on every call, even when no community is given.
		Set localAddrs = new HashSet();
		Enumeration localIfaceEnum = null;
		try {
			// A failure here is only logged; with no local addresses known, nothing is excluded
			// from the community.
			localIfaceEnum = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			errorLog.println("Failed to detect local addresses to exclude them from community.");
		}
		if (localIfaceEnum != null) {
			while (localIfaceEnum.hasMoreElements()) {
				Enumeration inetEnum = ((NetworkInterface)localIfaceEnum.nextElement()).getInetAddresses();
				while (inetEnum.hasMoreElements())
					localAddrs.add(inetEnum.nextElement());
			}
		}
		
		if (hostArrayStr != null) {
			
			Set parsedHostSet = new HashSet();
			// StringTokenizer skips empty tokens, so "a,,b" yields two entries, and an empty value
			// yields an empty community.
			StringTokenizer tokenizer = new StringTokenizer(hostArrayStr, ",");
			
			while (tokenizer.hasMoreTokens()) {
				
				String ip = tokenizer.nextToken().trim();
				
				int port = STORE_SERVER_PORT_DEFAULT;
				int colonIdx = ip.indexOf(":");
				String host;
				if (colonIdx == -1) {
					host = ip; // lets the default port number apply
				} else {
					/* Port range is not enforced. */
					host = ip.substring(0, colonIdx);
					try {
						// A port outside 0 to 65535 is not caught here; the InetSocketAddress
						// constructor below throws IllegalArgumentException for it.
						port = Integer.parseInt(ip.substring(colonIdx + 1));
					} catch (NumberFormatException e) {
						throw illegalValue(ip, community_key, e);
					}
				}
				
				// This constructor resolves the host name at once; a name that cannot be resolved
				// is rejected below.
				InetSocketAddress inetSocketAddr = new InetSocketAddress(host, port);
				if (inetSocketAddr.isUnresolved())
					throw illegalValue(ip, community_key, "Address of slave session store at " +
							"'" + ip + "' can not be resolved.");
				
				/* A local address is skipped if there is no store server or if it has
				 * the store server's port. */
				if (localAddrs.contains(inetSocketAddr.getAddress()) &&
						(getStoreServerAddress() == null ||
								(getStoreServerAddress().getPort() == inetSocketAddr.getPort()))) {
					if (debugLog.isActive())
						debugLog.println(new StringBuffer("Excluding local socket address ").
								append(inetSocketAddr).append(" from community of remote slaves.").toString());
					continue;
				}
				// Reached for remote addresses, and for local ones whose port differs from a
				// configured store server's port; the port test reads the static server address,
				// so configure must have run first. With a server on 8820, a local address given
				// with port 8821 is kept and one with 8820 skipped.
				parsedHostSet.add(inetSocketAddr);
			}
			// The whole set is replaced, never merged, so the shared default set is not modified.
			settings.put(community_key, parsedHostSet);
		}
		
		Integer networkBufferBytes_val;
		/* Network buffer size, which must hold at least one session's data plus
		 * 21 bytes. */
		if ((stringVal = configProperties.getProperty(networkBufferBytes_key)) != null) {
			try { 
				networkBufferBytes_val = new Integer(stringVal);
				
				int dataBufSize = 21 + getMaxSessionDataBytes();
				
				if (networkBufferBytes_val.intValue() < dataBufSize)
					throw illegalValue(stringVal, networkBufferBytes_key, "This value must " +
						"be at least the sum of: 'maxSessionDataBytes'+21 = " + dataBufSize + '.');
				
				settings.put(networkBufferBytes_key, networkBufferBytes_val);
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, networkBufferBytes_key, e);
			}
		}
		
		/* Retry interval in ms. */
		if ((stringVal = configProperties.getProperty(retryInterval_key)) != null) {
			try { 
				settings.put(retryInterval_key, new Long(stringVal));
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, retryInterval_key, e);
			}
		}

		/* Communications timeout in ms. */
		Long communicationsTimeout_val;
		if ((stringVal = configProperties.getProperty(communicationsTimeout_key)) != null) {
			try { 
				communicationsTimeout_val = new Long(stringVal);
				settings.put(communicationsTimeout_key, communicationsTimeout_val);
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, communicationsTimeout_key, e);
			}
		}
		
		/* Remote store load timeout in ms. */
		Long remoteStoreLoadTimeout_val;
		if ((stringVal = configProperties.getProperty(remoteStoreLoadTimeout_key)) != null) {
			try { 
				remoteStoreLoadTimeout_val = new Long(stringVal);
				settings.put(remoteStoreLoadTimeout_key, remoteStoreLoadTimeout_val);
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, remoteStoreLoadTimeout_key, e);
			}
		}
		
			
		/* Idle timeout in ms. */
		if ((stringVal = configProperties.getProperty(idleTimeout_key)) != null) {
			try { 
				settings.put(idleTimeout_key, new Long(stringVal));
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, idleTimeout_key, e);
			}
		}


		/* Backlog death minimum behind. */
		if ((stringVal = configProperties.getProperty(backlogDeathMinBehind_key)) != null) {
			try { 
				settings.put(backlogDeathMinBehind_key, new Integer(stringVal));
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, backlogDeathMinBehind_key, e);
			}
		}
		
		
		/* Backlog death ratio. */
		if ((stringVal = configProperties.getProperty(backlogDeathMaxRatio_key)) != null) {
			try { 
				settings.put(backlogDeathMaxRatio_key, new Float(stringVal));
			} catch (NumberFormatException e) {
				throw illegalValue(stringVal, backlogDeathMaxRatio_key, e);
			}
		}
		
		
		if (debugLog.isActive()) 
			debugLog.println("New store config = " + settings); 
	}
	

	/**
	 * Formats the current values of the settings as a single string. The community
	 * parameter is left out.
	 *
	 * @return String containing comma-delimited list of all StoreConfig setting entries in the 
	 * form "key=value" (except the community list). 
	 */
	synchronized String formatSettings() {

		StringBuffer stringVal = new StringBuffer();
		// A copy, so removing the community does not touch the live settings. HashMap order is
		// unspecified, so the entry order of the result can vary.
		Map denuded = new HashMap(settings);
		denuded.remove(community_key);
		
		for (Iterator it = denuded.entrySet().iterator(); it.hasNext();) {

			Map.Entry entry = (Map.Entry)it.next();
			// Values are written with toString, which the Long, Integer and Float string
			// constructors in applyProperties parse back.
			stringVal.append(entry.getKey()).append("=").
						append(entry.getValue());

			if (it.hasNext())
				stringVal.append(",");
		}
		return stringVal.toString();
	}

	
	/**
	 * This applies the setting values from a comma-delimited list in the form "key=value",
	 * as produced by formatSettings().
	 * 
	 * @param settingsStr List of settings that should be parsed and applied.
	 */
	synchronized void applySettingsString(String settingsStr) {
		
		Properties properties = new Properties();
		
		// settingsStr must not be null, and every token must contain '='; a token without one
		// makes substring throw StringIndexOutOfBoundsException. Values cannot contain commas.
		StringTokenizer tokenizer = new StringTokenizer(settingsStr, ",");
		while (tokenizer.hasMoreTokens()) {
			String keyAndVal = tokenizer.nextToken();
			int idx = keyAndVal.indexOf("=");
			// The key ends at the first '=', so a value may itself contain '='.
			properties.setProperty(keyAndVal.substring(0, idx),
								keyAndVal.substring(idx+1));
		}
		
		// The string carries no community entry, so applying it keeps this object's current
		// community.
		applyProperties(properties);
	}
	
	
	/**
	 * Builds the exception for an illegal configuration value.
	 * 
	 * @param illegalValue The value that resulted in the problem.
	 * @param paramKey The key of the parameter.
	 * @param exception The exception that described the root cause.
	 * @return The IllegalArgumentException to be thrown by the caller.
	 */
	private static final IllegalArgumentException illegalValue (String illegalValue, 
					String paramKey, Exception exception) {
		// toString adds the exception's class name to its message.
		return illegalValue(illegalValue, paramKey, exception.toString());
	}
	
	
	/**
	 * Builds the exception for an illegal configuration value.
	 * 
	 * @param illegalValue The value that resulted in the problem.
	 * @param paramKey The key of the parameter.
	 * @param cause Description of the problem.
	 * @return The IllegalArgumentException to be thrown by the caller.
	 */
	private static final IllegalArgumentException illegalValue (String illegalValue, 
					String paramKey, String cause) {
		return new IllegalArgumentException("Illegal value '" + illegalValue + 
					"' for configuration parameter '" + paramKey + "': " + cause);
	}
	
	
	/**
	 * Prints all parameter settings.
	 * 
	 * @return String representation of all settings.
	 */
	public String toString() {
		return settings.toString();
	}
	
	
	/**
	 * This builds the default store configuration settings.
	 */
	private final void initDefaults() {
		
		// Every instance gets its own map but the same community_default set object;
		// applyProperties replaces that entry rather than changing the set, and getCommunity hands
		// out copies.
		settings = new HashMap();
		
		settings.put(maxQueueAge_key, maxQueueAge_default);
		settings.put(maxQueueOps_key, maxQueueOps_default);
		settings.put(maxQueueBytes_key, maxQueueBytes_default);
		settings.put(maxFileBytes_key, maxFileBytes_default);
		settings.put(minDiskSpaceUsage_key, minDiskSpaceUsage_default);
		settings.put(rotationBatchSize_key, rotationBatchSize_default);
		settings.put(maxSessionDataBytes_key, maxSessionDataBytes_default);
		settings.put(diskLoadBufferBytes_key, diskLoadBufferBytes_default);
		settings.put(community_key, community_default);
		settings.put(networkBufferBytes_key, networkBufferBytes_default);
		settings.put(retryInterval_key, retryInterval_default);
		settings.put(communicationsTimeout_key, communicationsTimeout_default);
		settings.put(remoteStoreLoadTimeout_key, remoteStoreLoadTimeout_default);
		settings.put(idleTimeout_key, idleTimeout_default);
		settings.put(backlogDeathMaxRatio_key, backlogDeathMaxRatio_default);
		settings.put(backlogDeathMinBehind_key, backlogDeathMinBehind_default);
	}
	
	
	/**
	 * Constructs a configuration settings object using the defaults.
	 */
	public StoreConfig() {

		initDefaults();
	}
}
