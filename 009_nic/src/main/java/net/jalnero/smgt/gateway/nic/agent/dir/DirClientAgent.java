/*
 * Directory-fed agent that receives string keys, or key/value strings, from its
 * DirAgentConnection. It converts them with the configured key and value data types and reports
 * them as add, modify or delete events. A string rejected by its data type is logged and dropped,
 * never published.
 */
package net.jalnero.smgt.gateway.nic.agent.dir;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.logging.LogWriter;

public class DirClientAgent extends ActiveAgent {
		private static LogWriter error = LogWriter.getLogWriter("DirClientAgent", (byte) 50);

		/**
		 * Returns 1 only when both the agent's flag and the connection show a live connection,
		 * otherwise 2.
		 */
		public int getConnectionToDataSourceStatus() {
			if (this.connectedToDataSource && ((DirAgentConnection) this.dataSource).connectedToDataSource())
				return 1;
			return 2;
		}

	public int getDataSize() {
		return ((DirAgentConnection) getDataSource()).getDataSize();
	}

	
	private final void reportData(String key,
								  int evType,
								  boolean notify) {
		NetworkData keyObj = null;
		
        // An IllegalArgumentException from the key type is logged and the report is dropped.
        try {keyObj = getKeyDataType().newInstance(key);}
        catch (IllegalArgumentException e) {
            error.println("Agent received invalid data (key=" + key +
                          "). Data will not be published. Original Message: " +
						  e.getMessage());
            return;
        }

		reportData(keyObj, evType, notify);
	}

	private final void reportData(String key,
								  String val,
								  int evType,
								  boolean notify) {
		NetworkData keyObj = null;
		NetworkData valObj = null;
		
        try {
            keyObj = getKeyDataType().newInstance(key);
			// If the key fails, the value is never converted. Either failure drops the whole pair.
			valObj = getValDataType().newInstance(val);
        }catch (IllegalArgumentException e) {
            error.println("Agent received invalid data (key=" + key +
						  ", value=" + val +
                          "). Data will not be published. Original Message is: " +
						  e.getMessage());
            return;
        }

		reportData(new DataPair(keyObj, valObj), evType, notify);
	}

	protected void reportNewData(String key) {
		reportData(key, NicEvent.ADD, true);
	}

	/**
	 * Only the new key is reported, and the old key is not used. Modifications always notify.
	 */
	protected void reportModifiedData(String oldKey, String newKey) {
		reportData(newKey, NicEvent.MODIFY, true);
	}

	/**
	 * Deletions pass the caller's notify flag through, while additions always notify.
	 */
	protected void reportDeletedData(String oldKey, boolean notify) {
		reportData(oldKey, NicEvent.DELETE, notify);
	}

	// Called when there are two NetworkData types involved.

	protected void reportNewData(String key, String val) {
		reportData(key, val, NicEvent.ADD, true);
	}

	protected void reportModifiedData(String oldKey, String newKey,
									  String oldVal, String newVal) {
		reportData(newKey, newVal, NicEvent.MODIFY, true);
	}

	protected void reportDeletedData(String oldKey, String oldVal, boolean notify) {
		reportData(oldKey, oldVal, NicEvent.DELETE, notify);
	}

	/**
	 * The connection is created here and receives this agent later through its init.
	 */
	public DirClientAgent() {
		super(new DirAgentConnection());
	}
}
