/*
 * Read-only int values a decision point exposes, in addition to ManagementInterfaceOperations.
 */
package net.jalnero.smgt.sysman.mi;

public interface PolicyDecisionPointMIOperations extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations {
  int upTime();
  int numberDefaultDecisions();
  int numberServiceDecisions();
  int numberErrors();
}
