package net.jalnero.smgt.sae.policy.sysman;

import java.util.HashSet;
import java.util.Set;

import net.jalnero.smgt.sysman.mi.PolicyDecisionPointMIPOA;

/**
 * This class is an implementation of the PolicyDecisionPoint MIBean.
 */
public class PolicyDecisionPointMIImpl extends PolicyDecisionPointMIPOA {

    /**
     * Set once at construction. upTime measures from here.
     */
    private long startTime;
    private ReportCounter defaultPGs;
    private ReportCounter servicePGs;
    private int errorCount;

    /**
     * Counts reports and keeps the distinct PG names reported.
     */
    private class ReportCounter {
        /**
         * Raw set of PG names. Adding a name that is already present leaves the count unchanged.
         */
        private Set pgNames;
        /**
         * Counts every report, including repeats and reports with a null name.
         */
        private int reportCount;

        /**
         * Synchronized so that concurrent reports do not lose increments or corrupt the HashSet.
         */
        protected synchronized void recordReport( String pgName ) {
            reportCount++;
            // A null name still counts as a report but adds no distinct PG.
            if ( pgName != null ) {
                pgNames.add( pgName );
            }
        }

        protected int getReportCount() {
            return reportCount;
        }

        protected int getPgNameCount() {
            return pgNames.size();
        }

        /**
         * Starts with an empty set and a zero count, so both getters return 0 before any report.
         */
        private void initFields() {
            pgNames = new HashSet();
            reportCount = 0;
        }

        private ReportCounter() {
            initFields();
        }
    }

    //****************************************************
    // Methods of MIBean
    //****************************************************

    public String getClassName() {
        return "PolicyDecisionPoint";
    }

    // ****************************************************
    // Internal methods

    public synchronized void incNumErrors() {
        errorCount++;
    }

    //****************************************************
    // Methods of IDL interface
    //****************************************************

    /**
     *  The number of distinct Profile Groups reported as active for default
     * actions.
     */
    public int numberActiveDefaultPGs() {
        return defaultPGs.getPgNameCount();
    }

    /**
     *  The number of distinct Profile Groups reported as active for service
     * actions.
     */
    public int numberActiveServicePGs() {
        return servicePGs.getPgNameCount();
    }

    /**
     *  The number of times the PDP made a Default Decision. 
     */
    public int numberDefaultDecisions() {
        return defaultPGs.getReportCount();
    }

    /**
     *  The current number of errors counted by incNumErrors().
     */
    public int numberErrors() {
        return errorCount;
    }

    /**
     *  The number of times the PDP made a Service Decision. 
     */
    public int numberServiceDecisions() {
        return servicePGs.getReportCount();
    }

    /**
     *  Records the name of a default PG that was activated.
     */
    public void reportActiveDefaultPG( String pgName ) {
        defaultPGs.recordReport( pgName );
    }

    /**
     *  Records the name of a service PG that was activated.
     */
    public void reportActiveServicePG( String pgName ) {
        servicePGs.recordReport( pgName );
    }

    /**
     *  The number of milliseconds that the sub-system has been running. 
     */
    public int upTime() {
        return ( int )( System.currentTimeMillis() - startTime );
    }

    //****************************************************

    private final void initFields() {
        defaultPGs = new ReportCounter();
        servicePGs = new ReportCounter();
        errorCount = 0;
    }

    public PolicyDecisionPointMIImpl() {
        initFields();
        startTime = System.currentTimeMillis();
    }
}
