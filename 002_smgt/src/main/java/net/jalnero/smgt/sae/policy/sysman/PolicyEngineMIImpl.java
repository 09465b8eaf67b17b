package net.jalnero.smgt.sae.policy.sysman;

import net.jalnero.smgt.sysman.mi.PolicyEngineMIPOA;

/**
 * This class is an implementation of the PolicyEngine MIBean.
 */
public class PolicyEngineMIImpl extends PolicyEngineMIPOA {

    /**
     * Set once at construction. upTime measures from here.
     */
    private long startTime;
    /**
     * pgModStats and icModStats are separate windows, so each average covers only its own kind of
     * modification.
     */
    private RollingAverage pgModStats;
    private RollingAverage icModStats;


    /**
     * The class <code>RollingAverage</code> counts the samples supplied over
     * time and averages the most recent ones within a fixed window.
     */
    public class RollingAverage {
        private static final int DEFAULT_WINDOW = 10;
        private int sampleCount;
        private long[] samples;
        private int windowSize;
        private int nextIndex;

        protected synchronized void addSample( long sample ) {
            // Keeps counting past the window size. numberPGMods and numberICMods report this
            // total, not the window size.
            sampleCount++;
            samples[ nextIndex ] = sample;
            // Wraps to slot 0 after the last slot. With a window of 10, the 11th sample replaces
            // the 1st.
            nextIndex = ( nextIndex + 1 ) % windowSize;
        }

        protected synchronized long average() {
            // With no samples there is nothing to divide by, so 0 is reported.
            if ( sampleCount == 0 ) {
                return 0;
            }

            // Until the buffer is full, only slots 0..sampleCount-1 have been written. After that,
            // all windowSize slots hold recent samples.
            int count = sampleCount;
            if ( count > windowSize ) {
                count = windowSize;
            }
            long unbiasedRatio = 0;
            for ( int idx = 0; idx < count; idx++ ) {
                unbiasedRatio += samples[ idx ];
            }
            // Integer division truncates. For example, after samples 0..11 with a window of 10,
            // the slots hold 10,11,2..9; the sum is 65, so the result is 6.
            return unbiasedRatio / count;
        }

        protected int getSampleCount() {
            return sampleCount;
        }

        private void initFields() {
            sampleCount = 0;
            // The array is allocated by the constructor once the window size is known.
            samples = null;
            windowSize = DEFAULT_WINDOW;
            nextIndex = 0;
        }

        protected RollingAverage() {
            this( DEFAULT_WINDOW );
        }

        protected RollingAverage( int windowSize ) {
            initFields();
            this.windowSize = windowSize;
            // Allocated after initFields so the array length matches the requested window.
            samples = new long[ windowSize ];
        }
    }

    // ****************************************************
    // Internal methods

    public void reportPGModTime( long msec ) {
        pgModStats.addSample( msec );
    }

    //****************************************************
    // Methods of MIBean
    //****************************************************

    public String getClassName() {
        return "PolicyEngine";
    }

    //****************************************************

    /**
	 * Test method for the avg calculation
	 */
    public static void main( String[] args ) {
        new PolicyEngineMIImpl().testRollingAvg();
    }

    /**
     *  The average number of milliseconds to process a single Interface
     * Configuration modification. 
     */
    public int avgICModProcTime() {
        // The long average is narrowed to int for the IDL interface.
        return ( int )icModStats.average();
    }

    /**
     *  The average number of milliseconds to process a single Profile Group
     * modification. 
     */
    public int avgPGModProcTime() {
        return ( int )pgModStats.average();
    }

    /**
     *  The number of InterfaceConfiguration modifications processed since
     * this sub-system was started. 
     */
    public int numberICMods() {
        // Total since start, not limited to the averaging window.
        return icModStats.getSampleCount();
    }

    /**
     *  The number of Profile Group modifications processed since this
     * sub-system was started. 
     */
    public int numberPGMods() {
        return pgModStats.getSampleCount();
    }

    /**
     *  Provide an Interface Configuration time for calculating averages.
     */
    public void reportICModTime( long msec ) {
        icModStats.addSample( msec );
    }

    /**
	 * Test method for the avg calculation
	 */
    public void testRollingAvg() {
        final int countToRun = 30;

        // Uses the default window of 10, so from the 11th sample on the oldest values are
        // overwritten.
        RollingAverage rollingAvg = new RollingAverage();

        for ( int i = 0; i < countToRun; i++ ) {
            rollingAvg.addSample( i );
            if ( i % 10 == 0 ) {
                System.out.println( "Rolling average for first " + i + " = " + rollingAvg.average() );
            }
        }
    }

    /**
     *  The number of milliseconds that the sub-system has been running. 
     */
    public int upTime() {
        return ( int )( System.currentTimeMillis() - startTime );
    }

    //****************************************************

    private final void initFields() {
        // Both use the default window of 10.
        pgModStats = new RollingAverage();
        icModStats = new RollingAverage();
    }

    public PolicyEngineMIImpl() {
        initFields();
        startTime = System.currentTimeMillis();
    }
}
