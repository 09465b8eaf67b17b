/*
 * Query methods a JpsCMTSCopsMI servant must answer; none takes arguments.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsCMTSCopsMIOperations extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
  String cmtsAddress();
  int cmtsPort();
  int upTime();
  String copsVersion();
  int ssqsSent();
  int sscsReceived();
  int decsSent();
  int rptsReceived();
  int invalidRptsReceived();
  int rptsDiscarded();
  int decRptTrans();
  /**
   * The only 64-bit value; the skeleton sends it as an IDL long long.
   */
  long cmtsDecRptTime();
  int timedoutDecs();
  int msgRcptDecsSent();
} // interface JpsCMTSCopsMIOperations
