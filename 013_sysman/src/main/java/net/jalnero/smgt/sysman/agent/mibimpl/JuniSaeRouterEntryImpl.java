package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sysman.agent.MibTrace;
import net.jalnero.smgt.sysman.agent.tc.EnumTruthValue;
import net.jalnero.smgt.sysman.infr.MibException;
import net.jalnero.smgt.sysman.infr.MibUtils;
import net.jalnero.smgt.sysman.mi.ManagementInterface;
import net.jalnero.smgt.sysman.mi.RouterDriverMI;

/**
 * SAE router entry backed by RouterDriverMI, with validation of the
 * written values.
 */

public class JuniSaeRouterEntryImpl
	extends JuniSaeRouterEntry
{
	/**
	 * Static, so all instances share one map, filled once by the static initializer below.
	 */
	private static Map miGettersMap = null ;
	public Map getMIGettersMap(){ return miGettersMap; }
	
	private static String ROW_STATUS = "RowStatus";
	private static String JUNI_SAE_ROUTER_FAILOVER_IP = "juniSaeRouterFailOverIp";
	private static String JUNI_SAE_ROUTER_FAILOVER_PORT = "juniSaeRouterFailOverPort";
	private static String JUNI_SAE_ROUTER_ROW_STATUS = "juniSaeRouterRowStatus";
	private static String JUNI_SAE_ROUTER_USE_FAILOVER = "juniSaeRouterUseFailOver";

	/**
	 * Override for get the name of MI.
	 * @return class name of RouterDriverMI
	 */
	public String getMIName(){ return RouterDriverMI.class.getName(); }

	static {
		// Left-hand names must match the names passed to miget and miset. For example,
		// juniSaeRouterRowStatus reads and writes the MI member "shutdown".
		miGettersMap = new HashMap(); 

		// MIB variable name to MI member name
		String[][] mibVar2MIGetter = {
				{ "juniSaeRouterUpTime", "upTime" }, 
				{ "juniSaeRouterType", "driverType" }, 
				{ "juniSaeRouterClientId", "clientId" },
				{ "juniSaeRouterRowStatus", "shutdown" },
				{ "juniSaeRouterFailOverIp", "failOverIP" },
				{ "juniSaeRouterFailOverPort", "failOverPort" },
				{ "juniSaeRouterUseFailover", "useFailOverIpPort" },
				{ "juniSaeRouterAddRecv", "numberAddNotificationRecv" },
				{ "juniSaeRouterChgRecv", "numberChgNotificationRecv" },
				{ "juniSaeRouterDelRecv", "numberDelNotificationRecv" },
				{ "juniSaeRouterAddTime", "addNotificationHandleTime" },
				{ "juniSaeRouterChgTime", "chgNotificationHandleTime" },
				{ "juniSaeRouterDelTime", "delNotificationHandleTime" },
				{ "juniSaeRouterManagedIntf", "numberManagedInterfaces" },
				{ "juniSaeRouterUserSessEst", "numberUserSessionsEstablished" },
				{ "juniSaeRouterUserSessRem", "numberUserSessionsRemoved" },
				{ "juniSaeRouterMsgSent", "numberMsgSent" },
				{ "juniSaeRouterMsgErrors", "numberMsgErrors" },
				{ "juniSaeRouterMsgTimeouts", "numberMsgTimeouts" },
				{ "juniSaeRouterMsgTime", "msgHandleTime" },
				{ "juniSaeRouterJobQTime", "jobQueueTime" },
				{ "juniSaeRouterJobQAge", "jobQueueAge" },
				{ "juniSaeRouterJobQAdded", "numberJobsAdded" },
				{ "juniSaeRouterJobQRem", "numberJobsRemoved" }
		};

		// record reference to getter functions.
		extractMIMembers(RouterDriverMI.class, miGettersMap, mibVar2MIGetter);
	}

	/**
	 * Getter function for juniSaeRouterUseFailover
	 * Translates the MI value with EnumTruthValue.pull
	 */
	public int get_juniSaeRouterUseFailover(){
		// The raw MI value is converted with EnumTruthValue.pull before it is returned as an SNMP
		// INTEGER.
		return EnumTruthValue.pull(
				miget("juniSaeRouterUseFailover", "INTEGER").intValue());
	}

	/**
	 * MI setter for juniSaeRouterFailOverIp
	 * Also overriden for validation of the passed MIB var value
	 * @param value should be a valid IP address
	 */
	public int miset_juniSaeRouterFailOverIp(ValueWrapper value){
		if(value==null){
			MibTrace.error.println("Can not set " + JUNI_SAE_ROUTER_FAILOVER_IP + " to null.");
			return 10;
		}

		try {
			// The result is discarded; the call serves only as a parse check. Only
			// NumberFormatException is turned into error 10, and any other exception propagates.
			IpAddressUtil.getInt(value.stringValue());
		}catch(NumberFormatException ex){
			MibTrace.error.println("Invalid value. Can not set " + JUNI_SAE_ROUTER_FAILOVER_IP + " to " + value.stringValue(), ex);
			return 10;
		}
		//Validate check succeeded. Continue.
		return super.miset_juniSaeRouterFailOverIp(value);
	}

	/**
	 * MI setter for juniSaeRouterFailOverPort
	 * Also overriden for validation of the passed MIB var value
	 * @param value should be in range 0..65535
	 */
	public int miset_juniSaeRouterFailOverPort(ValueWrapper value){
		if(value==null){
			MibTrace.error.println("Can not set " + JUNI_SAE_ROUTER_FAILOVER_PORT + " to null.");
			return 10;
		}
		// Character.MAX_VALUE is 65535, so the accepted range is 0..65535 inclusive.
		if(value.intValue()<0 || value.intValue()>Character.MAX_VALUE){
			MibTrace.error.println("Invalid value. Can not set " + JUNI_SAE_ROUTER_FAILOVER_PORT + " to " + value.intValue());
			return 10;
		}

		//Validate check succeeded. Continue.
		return super.miset_juniSaeRouterFailOverPort(value);
	}

	/**
	 * MI setter for juniSaeRouterRowStatus (MI member "shutdown")
	 * Also overriden for validation of the passed MIB var value
	 * @param value should be destroy(6) only.
	 */
	public int miset_juniSaeRouterRowStatus(ValueWrapper value){
		if(value==null){
			MibTrace.error.println("Can not set " + JUNI_SAE_ROUTER_ROW_STATUS + " to null.");
			return 10;
		}
		// Only destroy(6) is accepted. Any other RowStatus value, active(1) included, returns 10
		// without reaching the MI.
		if(value.intValue()!=6){
			MibTrace.error.println("Can not set " + JUNI_SAE_ROUTER_ROW_STATUS + " to " + value.intValue() 
					+ ". Can only be destroy(6).");
			return 10;
		}
		//destroy(6) is passed to the MI as 1 (true), keeping the caller's SNMP type
		return super.miset_juniSaeRouterRowStatus(
				new ValueWrapper(1, value.getSnmpType()));
	}

	/**
	 * juniSaeRouterRowStatus is always reported as active.
	 */
	public int get_juniSaeRouterRowStatus(){
		// Ignores the MI "shutdown" value and always reports the active label. If the label lookup
		// throws MibException, 1 is returned.
		try {
			return MibUtils.getInstance().translateTCLabel(
					"SNMPv2-TC", ROW_STATUS, "active");
		}catch(MibException ex){
			//fall back to active(1)
		}
		return 1;
	}

	/**
	 * Overriding JuniSaeRouterEntry setter in order to translate the
	 * TruthValue (true(1), false(2)) with EnumTruthValue.push before passing it to the MI.
	 */
	public int miset_juniSaeRouterUseFailover(ValueWrapper value){
		if(value==null){
			MibTrace.error.println("Can not set " + JUNI_SAE_ROUTER_USE_FAILOVER + " to null.");
			return 10;
		}
		// Only TruthValue true(1) and false(2) pass. The value is then converted with
		// EnumTruthValue.push, keeping the caller's SNMP type.
		if(value.intValue()<1 || value.intValue()>2){
			MibTrace.error.println("Invalid value. Can not set " + JUNI_SAE_ROUTER_USE_FAILOVER + " to " + value.intValue());
			return 10;
		}

		//Validate check succeeded. Continue.
		return super.miset_juniSaeRouterUseFailover(new ValueWrapper(EnumTruthValue.push(value.intValue()), value.getSnmpType()));
	}

	/**
	 * this var value is calculated as difference
	 * between JuniSaeRouterJobQAdded and JuniSaeRouterJobQRem counters
	 * @return current job queue length
	 */
	public long calcJuniSaeRouterJobQLength(){
		// Queue length is jobs added minus jobs removed, for example 120 - 115 = 5.
		return get_juniSaeRouterJobQAdded() - get_juniSaeRouterJobQRem();
	}

	/**
	 * this var value is calculated as multiplication
	 * of JuniSaeRouterJobQAge by 10 msec quant 
	 * @return (JuniSaeRouterJobQAge * 10)
	 */
	public long calcJuniSaeRouterJobQAge(){
		// Converts 10 ms ticks to milliseconds, for example 37 ticks gives 370 ms.
		return get_juniSaeRouterJobQAge()*10;
	}

	/**
	 * this var value is calculated as average time value from the cumulative
	 * juniSaeRouterJobQTime (10msec quant) and juniSaeRouterJobQAdded (items counter).
	 * @param prevState - previous map state to calculate based on diffs between 2 most recent states
	 * @return average time in milliseconds that message is waiting in JobQ
	 */
	public long calcJuniSaeRouterAvgJobQTime(Map prevState){
		// Both current readings are passed to calcAvgTime together with prevState. The tick
		// average is multiplied by 10 to get milliseconds, and the cast drops any fraction: 2.57
		// ticks gives 25 ms.
		long curTime = get_juniSaeRouterJobQTime();
		long curJobs = get_juniSaeRouterJobQAdded();

		return (long) (calcAvgTime(prevState, 
				"juniSaeRouterJobQTime", "juniSaeRouterJobQAdded",
				curTime, curJobs) * 10);
	}

	/**
	 * @see #calcJuniSaeRouterAvgJobQTime
	 */
	public long calcJuniSaeRouterAvgAddTime(Map prevState){
		// Same calculation as the job queue average, using add-notification time and count.
		long curTime = get_juniSaeRouterAddTime();
		long curJobs = get_juniSaeRouterAddRecv();

		return (long) (calcAvgTime(prevState, 
				"juniSaeRouterAddTime", "juniSaeRouterAddRecv",
				curTime, curJobs) * 10);
	}

	/**
	 * @see #calcJuniSaeRouterAvgJobQTime
	 */
	public long calcJuniSaeRouterAvgChgTime(Map prevState){
		// Same calculation, using change-notification time and count.
		long curTime = get_juniSaeRouterChgTime();
		long curJobs = get_juniSaeRouterChgRecv();

		return (long) (calcAvgTime(prevState, 
				"juniSaeRouterChgTime", "juniSaeRouterChgRecv",
				curTime, curJobs) * 10);
	}

	/**
	 * @see #calcJuniSaeRouterAvgJobQTime
	 */
	public long calcJuniSaeRouterAvgDelTime(Map prevState){
		// Same calculation, using delete-notification time and count.
		long curTime = get_juniSaeRouterDelTime();
		long curJobs = get_juniSaeRouterDelRecv();

		return (long) (calcAvgTime(prevState, 
				"juniSaeRouterDelTime", "juniSaeRouterDelRecv",
				curTime, curJobs) * 10);
	}

	/**
	* Initialize initial value
	*/
	public void init_juniSdxSaeIndex() {
		juniSdxSaeIndex = 0;
	}

	/**
	 * Returns the local field instead of asking the MI. init_juniSdxSaeIndex sets it to 0, and
	 * constructOID appends this value as the first index.
	 */
	public int get_juniSdxSaeIndex() {
		return juniSdxSaeIndex;
	}

	/**
	 * Sets nothing; the client id is still read from the MI by the inherited getter.
	 */
	public void init_juniSaeRouterClientId() {
	}

	public JuniSaeRouterEntryImpl(ManagementInterface mi, String componentName,
			String miName) {
		super(mi, componentName, miName);
	}

}
