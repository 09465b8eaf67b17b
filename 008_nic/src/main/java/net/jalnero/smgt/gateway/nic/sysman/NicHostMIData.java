/*
 * Keeps NicHost management counters and timestamps that callers update as resolutions,
 * notifications, pulls, component restarts, elections and redundancy switches happen, and exposes
 * them to SysMan through the NicHostMIPOA methods. Elapsed times are reported in hundredths of a
 * second, from millisecond timestamps divided by 10, and a timestamp of 0 means the event has not
 * been recorded. Redundancy state is read from NicHost.getInstance().getHostStatus() and mapped
 * either to text or to numeric codes. getProcessStatistics and getHostStatistics format selected
 * values as strings in a map wrapped in StatisticsData.
 */
package net.jalnero.smgt.gateway.nic.sysman;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.StatisticsData;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.sysman.mi.NicHostMIPOA;

/**
 * This class implements the NicHost Management Interface for
 * SysMan.
 */
public class NicHostMIData extends NicHostMIPOA {

    /**
     * Construction time in milliseconds; the base for upTime().
     */
    private long	startTime;
    /**
     * Heap limit in kilobytes, either passed to the constructor or derived from the JVM maximum
     * heap.
     */
    private int 	heapLimit;

    private int 	numOfCompRestarts;
    private long        lastRestartTime;
    private int 	numOfResolutions;
    private int		numOfResolErrors;
    private int         numOfResolNoMatch;
    /**
     * Millisecond timestamp written by recordResolStartTime and read by updateTotalResolTime.
     */
    private	long		resolStartTime;
    /**
     * Sum of per-resolution durations in hundredths of a second.
     */
    private int		totalResolTime;
    private int 	numOfNotifications;
    private int 	numOfDataNotifications;
    private int 	numOfPulls;
    private int		numOfElections;
    private int		numOfStateSwitches;
    private long	lastStatusSwitchTime;


    /**
     * Returns the class name.
     * @return the class name
     */
    public String getClassName() {
	return "NicHost";
    }

    /**
     * Invoked after a component(registry, sle, evaluator,
     * notifier or agent) restarted.
     */
    public void incNumCompRestarts() {
	numOfCompRestarts ++;
	NicSM.debug.println("NicHostMIData: numOfCompRestarts = " +
			     numOfCompRestarts);
    }

    /**
     * Invoked to record the time that a component restarts.
     */
    public void recordRestartTime() {
	// Overwritten on every call, so only the latest restart time is kept.
	lastRestartTime = System.currentTimeMillis();
	NicSM.debug.println("NicHostMIData: Component restarts at: " +
			     lastRestartTime);
    }

    /**
     * Invoked after NicHost performs a resolution.
     */
    public void incNumOfResolutions() {
	numOfResolutions ++;
	NicSM.debug.println("NicHostMIData: numOfResolutions = "+
			   numOfResolutions);
    }

    /**
     * Invoked after a resolution fails.
     */
    public void incNumOfResolErrors() {
	numOfResolErrors ++;
	NicSM.debug.println("NicHostMIData: numOfResolErrors = "+
			     numOfResolErrors);
    }

    /**
     * Invoked to record the starting time of a resolution.
     */
    public void recordResolStartTime() {
	resolStartTime = System.currentTimeMillis();
	NicSM.debug.println("NicHostMIData: Resolution starts at: " +
			     resolStartTime);
    }

    /**
     * Invoked to record the time needed for each resolution.
     */
    public void updateTotalResolTime() {
	// Must follow recordResolStartTime for the same resolution; the millisecond difference is
	// divided by 10, so a 250 ms resolution adds 25. Remainders below 10 ms are dropped on each
	// call, so many short resolutions add less than their real total.
	int perResolTime = (int)
	    ((System.currentTimeMillis() - resolStartTime) / 10);
	totalResolTime += perResolTime;
	NicSM.debug.println("NicHostMIData: Total Resolution Time = " +
			     totalResolTime);
    }

    /**
     * Invoked after a resolution finds no match.
     */
    public void incNumOfResolNoMatch() {
	numOfResolNoMatch ++;
	NicSM.debug.println("NicHostMIData: numOfResolNoMatch = "+
			     numOfResolNoMatch);
    }

    /**
     * Invoked after NicHost perform a pull of the data.
     */
    public synchronized void incNumOfPulls() {
	// This increment and the two notification increments are synchronized on this object; the
	// other increments are not.
	numOfPulls ++;
	NicSM.debug.println("NicHostMIData: numOfPulls = "+
			     numOfPulls);
    }

    /**
     * Invoked after receiving a notification from one of
     * the NicAgent of the evaluation condition.
     * @param num The number of result arrays returned by
     * the notification.
     */
    public synchronized void incNumOfNotifications(int num) {
	// Adds the number of result arrays, not one per notification, so a notification carrying 3
	// arrays adds 3.
	numOfNotifications += num;
	NicSM.debug.println("NicHostMIData: numOfNotifications = " +
			     numOfNotifications);
    }

    /**
     * Invoked after receiving a notification from one of
     * the NicAgent with data included.
     * @param num The number of result arrays returned from
     * the notification.
     */
    public synchronized void incNumOfDataNotifications(int num) {
	numOfDataNotifications += num;
	NicSM.debug.println("NicHostMIData: numOfDataNotifications = " +
			     numOfDataNotifications);
    }

    /**
     * NicHost switches from active to passive mode or vise versa.
     */
    public void incNumOfStateSwitches() {
	numOfStateSwitches ++;
	NicSM.debug.println("NicHostMIData: numOfStateSwitches = " +
			     numOfStateSwitches);
    }

    /**
     * Invoked to record the time a failover happens.
     */
    public void recordStatusSwitchTime() {
	// Overwritten on every switch, so only the latest switch time is kept for lastSwitch().
	lastStatusSwitchTime = System.currentTimeMillis();
	NicSM.debug.println("NicHost switches redundancy status at: "+
			     lastStatusSwitchTime);
    }

    /**
     * NicHost switches from timeout to election
     */
    public void incNumOfElections() {
	numOfElections ++;
	NicSM.debug.println("NicHostMIData: numOfElections = " +
			     numOfElections);
    }

    // Utility

    /**
     * Returns the text of redundancy status.
     * @return status text
     */
    public String showRedundStatusText() {
	String status;
        try {
            // The host status is a numeric string: 0 maps to noredundancy, 1 to active, 2 to
            // passive and any other number to down.
            int stateInt = Integer.parseInt(NicHost.getInstance().
                                            getHostStatus());

            switch (stateInt) {
                case 0 : status = "noredundancy";
                         break;
                case 2 : status = "passive";
                         break;
                case 1 : status = "active";
                         break;
                default: status = "down";
                         break;
            }
        } catch (NicException ex) {
            NicSM.err.println("NicHost.getHostStatus() failed due to " +
                               ex.getMessage());
            // A NicException is logged and reported as down instead of being passed to the caller.
            status = "down";
        }
	return status;
    }


    // SysMan Interface

    public int upTime() {
        // Milliseconds since construction divided by 10, giving hundredths of a second, so 90
        // seconds of uptime returns 9000. The int result covers about 248 days in these units.
        return (int)
	    ((System.currentTimeMillis() - startTime) / 10);
    }


    public String address() {
	InetAddress hostAddress;
	// Stays empty if the local address cannot be resolved; the exception is only printed.
	String address="";

	try {
            // On success the address is the textual IP of the local host name.
            hostAddress = InetAddress.getLocalHost();
	    address=new String(hostAddress.getHostAddress());
	} catch (Exception e) {
	   e.printStackTrace();
	}
	return address;
    }

    public int numberofComponentRestarts() {
	return numOfCompRestarts;
    }

    public int numberThreads() {
	ThreadGroup current_thread_group = Thread.currentThread().getThreadGroup();
	ThreadGroup root_thread_group = current_thread_group;
	ThreadGroup p = root_thread_group.getParent();
	// Climbs parent groups until it reaches one named main or the top group, then counts active
	// threads there; activeCount is an estimate that also includes threads in subgroups.
	while((root_thread_group.getName()).equals("main") == false && p != null) {
	    root_thread_group = p;
	    p = p.getParent();
	}

	return (root_thread_group.activeCount());
    }

    public int heapLimit() {
	return heapLimit;
    }

    public int heapUsed() {
	// Used heap is allocated minus free memory in the current heap, truncated to whole kilobytes;
	// it is not measured against heapLimit.
	return (int)(
		(Runtime.getRuntime().totalMemory() -
                Runtime.getRuntime().freeMemory())/1024 );
		//convert to kilo bytes
    }

    public int lastComponentRestartTime() {
	// 0 means no restart has been recorded; otherwise the result is the hundredths of a second
	// since the last recordRestartTime call.
	if (lastRestartTime > 0) {
	    return (int)
		((System.currentTimeMillis() - lastRestartTime) / 10);
	} else {
	    return 0;
	}
    }

    public int numberofResolutions() {
	return numOfResolutions;
    }

    public int numberofNoMatchResolutions() {
        return numOfResolNoMatch;
    }

    public int numberofResolutionErrors() {
	return numOfResolErrors;
    }

    public int resolutionTime() {
        return totalResolTime;
    }

    public int numberofNotifications() {
	return numOfNotifications;
    }

    public int numberofDataItemsInNotification() {
	return numOfDataNotifications;
    }

    public int numberofPullsPerformed() {
	return numOfPulls;
    }

    public int redundancyStatus() {
	int status;
        try {
            int stateInt = Integer.parseInt(NicHost.getInstance().
                                            getHostStatus());
            // The SysMan codes differ from the host status values: 0 becomes 3, 1 and 2 keep their
            // value, and any other number or a NicException becomes 4.
            switch (stateInt) {
                case 0 : status = 3; //"noredundancy";
                         break;
                case 2 : status = 2; //"passive";
                         break;
                case 1 : status = 1; //"active";
                         break;
                default: status = 4; //"down";
                         break;
            }
        } catch (NicException ex) {
            NicSM.err.println("NicHost.getHostStatus() failed due to " +
                               ex.getMessage());
            status = 4; //"down";
        }
        return status;
    }

    public int numberOfElections() {
	return numOfElections;
    }

    public int numberOfStateSwitches() {
	return numOfStateSwitches;
    }


    public int lastSwitch() {
	// Same rule as lastComponentRestartTime: 0 until a switch is recorded, then hundredths of a
	// second since it.
	if (lastStatusSwitchTime > 0) {
	    return (int)
		((System.currentTimeMillis() - lastStatusSwitchTime) / 10);
	} else {
	    return 0;
	}
    }

    public StatisticsData getProcessStatistics() {
	Map stats = new HashMap();

	// upTime()/100 gives whole seconds, and subtracting upTime()*10 milliseconds from now recovers
	// the start time to within 10 ms; upTime() is read twice, so the two readings can differ
	// slightly.
	String upTime = (upTime()/100) + " seconds since " +
			new java.util.Date(System.currentTimeMillis()-
				upTime()*10L);
	stats.put("Up time", upTime);

	// The mask reads the int kilobyte values as unsigned. The percentage is rounded, so 51200 KB
	// in use against a 204800 KB limit gives 25%.
	long inuse = (heapUsed() & 0xffffffffL);
	long heaplimit = (heapLimit() & 0xffffffffL);
	long percent =Math.round(100*((double) inuse/(double) heaplimit));
	String heap = inuse + " kilobytes (" +
		      percent + "%)";
	stats.put("Heap in use", heap);

	String heapLimit = (heaplimit) + " kilobytes";
	stats.put("Heap limit", heapLimit);

	stats.put("Threads", String.valueOf(numberThreads()));

	StatisticsData sd = new StatisticsData(stats);
	sd.setComponentName("process");
	return sd;
    }

    public StatisticsData getHostStatistics() {
        Map stats = new HashMap();

        stats.put("Number of Resolutions",
	    String.valueOf(numberofResolutions()));
	stats.put("Number of Resolution Errors",
	    String.valueOf(numberofResolutionErrors()));
	stats.put("Number of No Match Resolutions",
	    String.valueOf(numberofNoMatchResolutions()));
	stats.put("Number of Components Restart",
	    String.valueOf(numberofComponentRestarts()));
	// The restart entry is added only after a restart has been recorded, since a 0 result means
	// none; the value is read again for the text.
	if (lastComponentRestartTime() != 0) {
	    String time = (lastComponentRestartTime()/100) + " seconds since " +
			new java.util.Date(System.currentTimeMillis()-
				lastComponentRestartTime()*10L);
	    stats.put("Last Component Restart", time);
	}
	StatisticsData sd = new StatisticsData(stats);
        sd.setComponentName("/hosts");
	return sd;
    }

    /**
     * Sets every counter and event timestamp to 0; startTime and heapLimit are set by the
     * constructor afterwards.
     */
    private final void this_()
    {
      numOfCompRestarts = 0;
      lastRestartTime   = 0;
      numOfResolutions = 0;
      numOfResolErrors = 0;
      numOfResolNoMatch = 0;
      resolStartTime = 0;
      totalResolTime = 0;
      numOfNotifications = 0;
      numOfDataNotifications = 0;
      numOfPulls = 0;
      numOfElections = 0;
      numOfStateSwitches = 0;
      lastStatusSwitchTime = 0;
    }

    /**
     * Constructor
     */
    public NicHostMIData(int theHeapLimit) {
	this_();
	// Uptime is measured from this moment.
	startTime = System.currentTimeMillis();


	// heapLimit is already in Kb
	if ( theHeapLimit != 0 ) {
	    heapLimit = theHeapLimit;
	}
	else {
	    // Reached only when theHeapLimit is 0: the JVM maximum heap in bytes is converted to
	    // kilobytes, so 268435456 bytes gives 262144. Any other argument is taken as kilobytes
	    // unchanged.
	    long maxMemory = Runtime.getRuntime().maxMemory();
	    heapLimit = (int)( maxMemory/1024 );
	}

	NicSM.debug.println("NicHostMIData instaniated, heapLimit=" +
				heapLimit + " kilobytes.");
    }
}
