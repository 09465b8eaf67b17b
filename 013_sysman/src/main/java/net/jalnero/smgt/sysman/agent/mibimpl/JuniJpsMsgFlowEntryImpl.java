/*
 * Concrete message-flow row bound to JpsMessageFlowMI. A static table pairs each MIB column name
 * with a getter name on that interface, and extractMIMembers fills the class-wide miGettersMap
 * from it once, when the class loads. getMIGettersMap hands that map to the base class. The index
 * is held locally as zero instead of being read from the interface. getAvgMsgHandlingTime feeds
 * the current total handle time, handled count and prevState to calcAvgTime.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.JpsMessageFlowMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniJpsMsgFlowEntryImpl extends JuniJpsMsgFlowEntry 
{
  /**
   * Shared by every instance and filled only by the static initializer below.
   */
  private static Map miGettersMap = null;
  static {
    miGettersMap = new HashMap();

    // juniJpsIndex has no pair here; the get_juniJpsIndex override below returns the local field
    // instead.
    String[][] mibVarToMIGetter = {{"juniJpsMsgFlowId", "msgFlowId"},
        {"juniJpsMsgFlowUpTime", "upTime"}, {"juniJpsMsgFlowRcvd", "msgReceived"},
        {"juniJpsMsgFlowHandled", "msgHandled"},
        {"juniJpsMsgFlowDropped", "msgDropped"},
        {"juniJpsMsgFlowMsgsInProgress", "numMsgsInProgress"},
        {"juniJpsMsgFlowTotalHandleTime", "totalMsgHandleTime"}

    };

    MIBaseEntry.extractMIMembers(JpsMessageFlowMI.class, miGettersMap, mibVarToMIGetter);
  }

  public Map getMIGettersMap()
  {
    return miGettersMap;
  }

  public String getMIName()
  {
    return JpsMessageFlowMI.class.getName();
  }

  public long getAvgMsgHandlingTime(Map prevState)
  {
    long curTime = get_juniJpsMsgFlowTotalHandleTime();
    long curMsgs = get_juniJpsMsgFlowHandled();

    float tmpf = calcAvgTime(prevState, "juniJpsMsgFlowTotalHandleTime",
        "juniJpsMsgFlowHandled", curTime, curMsgs);

    // Scaling by ten before truncating keeps one decimal place in the long, so an average of 2.37
    // becomes 23.
    return (long) (tmpf * 10);
  }

  public void init_juniJpsIndex()
  {
    // Every row of this class reports index 0.
    this.juniJpsIndex = 0;
  }

  public int get_juniJpsIndex()
  {
    return juniJpsIndex;
  }

  /**
   * Leaves the flow id field unset; the inherited getter reads the id through miget.
   */
  public void init_juniJpsMsgFlowId()
  {
  }

  /**
   * Binds the row to a management interface and names; all column reads go through these via
   * miget.
   */
  public JuniJpsMsgFlowEntryImpl(ManagementInterface mi, String componentName, String miName)
  {
    super(mi, componentName, miName);
  }
}
