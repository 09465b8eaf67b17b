/*
 * Declares two string and nine int accessors on top of the inherited operations, each read through
 * a _get_ request in JpsAMCopsMIPOA.
 */
package net.jalnero.smgt.sysman.mi;

/*
 * MI interface definition for monitoring usage.
 *
 */
public interface JpsAMCopsMIOperations  extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
  String amAddress();
  int amPort();
  int upTime();
  String copsVersion();
  int ssqsReceived();
  int sscsReceived();
  int decsReceived();
  int invalidDecsReceived();
  int decsRejected();
  int decsDiscarded();
  int rptsSent();
} // interface JpsAMCopsMIOperations
