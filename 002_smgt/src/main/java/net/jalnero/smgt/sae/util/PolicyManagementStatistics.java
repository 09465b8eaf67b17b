/*
 * Copies counters from up to three management interfaces into fields the getters return unchanged.
 * The constructor is the only writer; each non-null interface fills its own group of fields and
 * the groups do not overlap, so any mix of present and absent components is valid.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sysman.mi.PolicyDecisionPointMIOperations;
import net.jalnero.smgt.sysman.mi.PolicyEngineMIOperations;
import net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations;

/**
 * Snapshot of the policy engine, policy decision point and shared object repository counters,
 * read once at construction. Any of the three may be absent (null): its counters stay 0 and its
 * label, the up time it reports, stays null.
 */
public class PolicyManagementStatistics
{
    /**
     * Labels are Integer so a missing component reads null, telling it apart from one that reports
     * an up time of 0.
     */
    private Integer peLabel;
    private Integer pdpLabel;
    private Integer sorLabel;
    /**
     * The counters are plain int, so an absent component's counters look the same as real zeros;
     * only its label shows the difference.
     */
    private int numberPolicyGroupModifications;
    private int numberInterfaceClassifierModifications;
    private int averageTimePolicyGroupModifications;
    private int averageTimeInterfaceClassifierModifications;
    private int numberDefaultPolicyDecisions;
    private int numberServicePolicyDecisions;
    private int numberErrors;
    private int numberPolicyGroupsLoaded;

    public PolicyManagementStatistics(PolicyEngineMIOperations pe, PolicyDecisionPointMIOperations pdp,
                                      SharedObjectRepositoryMIOperations sor)
    {
        if (pe != null) {
            peLabel = Integer.valueOf(pe.upTime());
            numberPolicyGroupModifications = pe.numberPGMods();
            numberInterfaceClassifierModifications = pe.numberICMods();
            // Average modification times are taken as the engine reports them; nothing is averaged
            // here.
            averageTimePolicyGroupModifications = pe.avgPGModProcTime();
            averageTimeInterfaceClassifierModifications = pe.avgICModProcTime();
        }
        if (pdp != null) {
            pdpLabel = Integer.valueOf(pdp.upTime());
            numberDefaultPolicyDecisions = pdp.numberDefaultDecisions();
            numberServicePolicyDecisions = pdp.numberServiceDecisions();
            numberErrors = pdp.numberErrors();
        }
        if (sor != null) {
            // The repository contributes only its up time and the number of loaded policy groups.
            sorLabel = Integer.valueOf(sor.upTime());
            numberPolicyGroupsLoaded = sor.numberLoadedPGs();
        }
    }

    /**
     * The label getters may return null; a caller unboxing them into int would get a
     * NullPointerException.
     */
    public Integer getPeLabel() { return peLabel; }
    public Integer getPdpLabel() { return pdpLabel; }
    public Integer getSorLabel() { return sorLabel; }
    public int getNumberPolicyGroupModifications() { return numberPolicyGroupModifications; }
    public int getNumberInterfaceClassifierModifications() { return numberInterfaceClassifierModifications; }
    public int getAverageTimePolicyGroupModifications() { return averageTimePolicyGroupModifications; }
    public int getAverageTimeInterfaceClassifierModifications() { return averageTimeInterfaceClassifierModifications; }
    public int getNumberDefaultPolicyDecisions() { return numberDefaultPolicyDecisions; }
    public int getNumberServicePolicyDecisions() { return numberServicePolicyDecisions; }
    public int getNumberErrors() { return numberErrors; }
    public int getNumberPolicyGroupsLoaded() { return numberPolicyGroupsLoaded; }
}
