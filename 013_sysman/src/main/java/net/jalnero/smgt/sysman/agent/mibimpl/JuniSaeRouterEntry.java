package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXSetPhase;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * Entry of the SAE router table. Values are read and written through the
 * ManagementInterface.
 */

public abstract class JuniSaeRouterEntry extends MIBaseEntry {

	/**
	 * Order matters: constructOID appends juniSdxSaeIndex first and juniSaeRouterClientId second.
	 */
	public static final String[] indexNames = { "juniSdxSaeIndex",
			"juniSaeRouterClientId" };

	public String[] getIndexNames() {
		return indexNames;
	}

	/**
	 * Building OID
	 */
	public void constructOID() {
		instance.append(get_juniSdxSaeIndex());
		// The client id is appended in IMPLIED form, which SNMP allows only for the last index, so
		// it must stay last.
		instance.appendImplied(get_juniSaeRouterClientId());
	}

	/**
	 * Index 1: juniSdxSaeIndex
	 */
	protected int juniSdxSaeIndex = 0;

	public abstract void init_juniSdxSaeIndex();

	public int get_juniSdxSaeIndex() {
		// Each getter asks the ManagementInterface on every call; nothing read here is cached in
		// the entry.
		return miget("juniSdxSaeIndex", "INTEGER").intValue();
	}

	/**
	 * Index 2: juniSaeRouterClientId
	 */
	protected byte[] juniSaeRouterClientId = null;

	public abstract void init_juniSaeRouterClientId();

	public byte[] get_juniSaeRouterClientId() {
		return miget("juniSaeRouterClientId", "OCTETSTRING").byteArrayValue();
	}

	public int get_juniSaeRouterType() {
		return miget("juniSaeRouterType", "INTEGER").intValue();
	}

	public long get_juniSaeRouterUpTime() {
		return miget("juniSaeRouterUpTime", "TIMETICKS").longValue();
	}

	/**
	 * Undo fields hold the value read at commit. They keep the defaults from initUndoValues until
	 * a commit has run.
	 */
	protected int undo_juniSaeRouterRowStatus = 0;

	public int get_juniSaeRouterRowStatus() {
		return miget("juniSaeRouterRowStatus", "INTEGER").intValue();
	}

	/**
	 * Setter function for juniSaeRouterRowStatus
	 * 
	 * @param phase
	 *            - AgentX set request phase
	 * @param new_value
	 *            - new value to set
	 * @return AgentX error code - 0 = success
	 */
	public int set_juniSaeRouterRowStatus(AgentXSetPhase phase, int new_value) {
		// Phases are 1 test, 2 commit, 3 undo and 4 cleanup; any other phase returns 268. Test
		// accepts everything, so value checks happen only when miset runs at commit.
		switch (phase.getPhase()) {
		case 1: {
			// test set
			break;
		}
		case 2: {
			// commit
			undo_juniSaeRouterRowStatus = get_juniSaeRouterRowStatus();
			return miset_juniSaeRouterRowStatus(new ValueWrapper(new_value,
					"INTEGER"));
		}
		case 3: {
			// undo
			return miset_juniSaeRouterRowStatus(new ValueWrapper(
					undo_juniSaeRouterRowStatus, "INTEGER"));
		}
		case 4: {
			// cleanup
			break;
		}
		default:
			// processing error
			return 268;
		}

		return 0;
	}

	/**
	 * MI setter for juniSaeRouterRowStatus
	 * 
	 * @param value
	 *            ValueWrapper value of Integer
	 */
	public int miset_juniSaeRouterRowStatus(ValueWrapper value) {
		return miset("juniSaeRouterRowStatus", value);
	}

	protected byte[] undo_juniSaeRouterFailOverIp = null;

	public byte[] get_juniSaeRouterFailOverIp() {
		return miget("juniSaeRouterFailOverIp", "IPADDRESS").byteArrayValue();
	}

	public int set_juniSaeRouterFailOverIp(AgentXSetPhase phase, byte[] bData) {
		switch (phase.getPhase()) {
		case 1: {
			// test set
			break;
		}
		case 2: {
			// commit
			undo_juniSaeRouterFailOverIp = get_juniSaeRouterFailOverIp();
			return miset_juniSaeRouterFailOverIp(new ValueWrapper(bData,
					"IPADDRESS"));
		}
		case 3: {
			// undo
			return miset_juniSaeRouterFailOverIp(new ValueWrapper(
					undo_juniSaeRouterFailOverIp, "IPADDRESS"));
		}
		case 4: {
			// cleanup
			undo_juniSaeRouterFailOverIp = null;
			break;
		}
		default:
			// processing error
			return 268;
		}

		return 0;
	}

	/**
	 * MI setter for juniSaeRouterFailOverIp
	 * 
	 * @param value
	 *            ValueWrapper value of the IP address
	 */
	public int miset_juniSaeRouterFailOverIp(ValueWrapper value) {
		return miset("juniSaeRouterFailOverIp", value);
	}

	protected int undo_juniSaeRouterFailOverPort = 0;

	public int get_juniSaeRouterFailOverPort() {
		return miget("juniSaeRouterFailOverPort", "INTEGER").intValue();
	}

	/**
	 * Setter function for juniSaeRouterFailOverPort
	 * 
	 * @param phase
	 *            - AgentX set request phase
	 * @param new_value
	 *            - new value to set
	 * @return AgentX error code - 0 = success
	 */
	public int set_juniSaeRouterFailOverPort(AgentXSetPhase phase, int new_value) {
		switch (phase.getPhase()) {
		case 1: {
			// test set
			break;
		}
		case 2: {
			// commit
			undo_juniSaeRouterFailOverPort = get_juniSaeRouterFailOverPort();
			return miset_juniSaeRouterFailOverPort(new ValueWrapper(new_value,
					"INTEGER"));
		}
		case 3: {
			// undo
			return miset_juniSaeRouterFailOverPort(new ValueWrapper(
					undo_juniSaeRouterFailOverPort, "INTEGER"));
		}
		case 4: {
			// cleanup
			break;
		}
		default:
			// processing error
			return 268;
		}

		return 0;
	}

	/**
	 * MI setter for juniSaeRouterFailOverPort
	 * 
	 * @param value
	 *            ValueWrapper value of Integer
	 */
	public int miset_juniSaeRouterFailOverPort(ValueWrapper value) {
		return miset("juniSaeRouterFailOverPort", value);
	}

	protected int undo_juniSaeRouterUseFailover = 0;

	public int get_juniSaeRouterUseFailover() {
		return miget("juniSaeRouterUseFailover", "INTEGER").intValue();
	}

	/**
	 * Setter function for juniSaeRouterUseFailover
	 * 
	 * @param phase
	 *            - AgentX set request phase
	 * @param new_value
	 *            - new value to set
	 * @return AgentX error code - 0 = success
	 */
	public int set_juniSaeRouterUseFailover(AgentXSetPhase phase, int new_value) {
		switch (phase.getPhase()) {
		case 1: {
			// test set
			break;
		}
		case 2: {
			// commit
			undo_juniSaeRouterUseFailover = get_juniSaeRouterUseFailover();
			return miset_juniSaeRouterUseFailover(new ValueWrapper(new_value,
					"INTEGER"));
		}
		case 3: {
			// undo
			return miset_juniSaeRouterUseFailover(new ValueWrapper(
					undo_juniSaeRouterUseFailover, "INTEGER"));
		}
		case 4: {
			// cleanup
			break;
		}
		default:
			// processing error
			return 268;
		}

		return 0;
	}

	/**
	 * MI setter for juniSaeRouterUseFailover
	 * 
	 * @param value
	 *            ValueWrapper value of Integer
	 */
	public int miset_juniSaeRouterUseFailover(ValueWrapper value) {
		return miset("juniSaeRouterUseFailover", value);
	}

	public long get_juniSaeRouterAddRecv() {
		return miget("juniSaeRouterAddRecv", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterChgRecv() {
		return miget("juniSaeRouterChgRecv", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterDelRecv() {
		return miget("juniSaeRouterDelRecv", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterAddTime() {
		return miget("juniSaeRouterAddTime", "TIMETICKS").longValue();
	}

	public long get_juniSaeRouterChgTime() {
		return miget("juniSaeRouterChgTime", "TIMETICKS").longValue();
	}

	public long get_juniSaeRouterDelTime() {
		return miget("juniSaeRouterDelTime", "TIMETICKS").longValue();
	}

	public long get_juniSaeRouterManagedIntf() {
		return miget("juniSaeRouterManagedIntf", "GAUGE32").longValue();
	}

	public long get_juniSaeRouterUserSessEst() {
		return miget("juniSaeRouterUserSessEst", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterUserSessRem() {
		return miget("juniSaeRouterUserSessRem", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterMsgSent() {
		return miget("juniSaeRouterMsgSent", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterMsgErrors() {
		return miget("juniSaeRouterMsgErrors", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterMsgTimeouts() {
		return miget("juniSaeRouterMsgTimeouts", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterMsgTime() {
		return miget("juniSaeRouterMsgTime", "TIMETICKS").longValue();
	}

	public long get_juniSaeRouterJobQTime() {
		return miget("juniSaeRouterJobQTime", "TIMETICKS").longValue();
	}

	public long get_juniSaeRouterJobQAge() {
		return miget("juniSaeRouterJobQAge", "TIMETICKS").longValue();
	}

	public long get_juniSaeRouterJobQAdded() {
		return miget("juniSaeRouterJobQAdded", "COUNTER32").longValue();
	}

	public long get_juniSaeRouterJobQRem() {
		return miget("juniSaeRouterJobQRem", "COUNTER32").longValue();
	}

	/**
	 * Defaults used by undo if no commit has stored a value yet. The IP default is a four-byte
	 * array, the length of an IPv4 address.
	 */
	private final void initUndoValues() {
		undo_juniSaeRouterRowStatus = 0;
		undo_juniSaeRouterFailOverIp = new byte[4];
		undo_juniSaeRouterFailOverPort = 0;
		undo_juniSaeRouterUseFailover = 0;
	}

	public JuniSaeRouterEntry(ManagementInterface mi, String componentName,
			String miName) {
		super(mi, componentName, miName);

		// Runs after the superclass constructor, so the undo defaults are set before any set
		// request reaches this entry.
		initUndoValues();
	}

}
