/*
 * Read-only int values a policy engine exposes, in addition to ManagementInterfaceOperations.
 */
package net.jalnero.smgt.sysman.mi;

public interface PolicyEngineMIOperations extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations {
  int upTime();
  int numberPGMods();
  int numberICMods();
  int avgPGModProcTime();
  int avgICModProcTime();
}
