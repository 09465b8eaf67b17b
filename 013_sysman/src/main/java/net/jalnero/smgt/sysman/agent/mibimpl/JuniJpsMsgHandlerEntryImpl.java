/*
 * Concrete message-handler row bound to JpsMessageHandlerMI. A static table pairs four MIB column
 * names with getter names on that interface, and extractMIMembers fills the class-wide
 * miGettersMap from it when the class loads. The index is held locally as zero.
 * getAvgMsgHandlingTime feeds the current total handle time, handled count and prevState to
 * calcAvgTime.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.JpsMessageHandlerMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniJpsMsgHandlerEntryImpl extends JuniJpsMsgHandlerEntry
{
  private static Map miGettersMap = null;

  static
  {
    miGettersMap = new HashMap();

    // juniJpsIndex is not paired here; the get_juniJpsIndex override below returns the local
    // field.
    String[][] mibVarToMIGetter = {{"juniJpsMsgHdlrRcvd", "msgReceived"},
        {"juniJpsMsgHdlrHandled", "msgHandled"},
        {"juniJpsMsgHdlrDropped", "msgDropped"},
        {"juniJpsMsgHdlrTotalHandleTime", "totalMsgHandleTime"}

    };

    MIBaseEntry.extractMIMembers(JpsMessageHandlerMI.class, miGettersMap,
        mibVarToMIGetter);
  }

  public Map getMIGettersMap()
  {
    return miGettersMap;
  }

  public String getMIName()
  {
    return JpsMessageHandlerMI.class.getName();
  }

  public long getAvgMsgHandlingTime(Map prevState)
  {
    long curTime = get_juniJpsMsgHdlrTotalHandleTime();
    long curMsgs = get_juniJpsMsgHdlrHandled();

    float tmpf = calcAvgTime(prevState, "juniJpsMsgHdlrTotalHandleTime",
        "juniJpsMsgHdlrHandled", curTime, curMsgs);

    // Times ten, then truncated, keeps one decimal place: an average of 1.25 becomes 12.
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

  public JuniJpsMsgHandlerEntryImpl(ManagementInterface mi,
      String componentName, String miName)
  {
    super(mi, componentName, miName);
  }
}
