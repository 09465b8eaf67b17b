package net.jalnero.smgt.gateway.gal.mbeans;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Parent class that other JMX classes can inherit from.
 * It is possible that the environment in which this code is used will not
 * support JMX.  In that case the code is
 * still functional, but will not do anything useful - just print log messages
 * saying that JMX could not be used, and continue.
 *
 */
class Mgmt {
    /**
     * Does nothing unless the constructor registered the bean. If unregistering throws,
     * isRegistered stays true, so a later call tries again.
     */
    public void unregister () {
        if (isRegistered) {
            try {
                ((MBeanServer)server).unregisterMBean((ObjectName)objName);
                isRegistered = false;
                info.println("Unregistered the MBean \"" + name +
                             "\".");
            }
            catch (Exception e) {
                err.println("Ignored failure to unregister MBean \"" +
                            name + "\" from MBeanServer: " + e);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Data members.
    ////////////////////////////////////////////////////////////////////////
    // MBean server objects, set when MBean is registered and used to
    // unregister the MBean later.
    private Object objName;
    private Object server;
    // Name of the MBean.
    private String name;
    // Registration status - can we unregister?
    private boolean isRegistered;

    ////////////////////////////////////////////////////////////////////////
    // Constructor.
    ////////////////////////////////////////////////////////////////////////
    private final void init () {
        isRegistered = false;
    }

    protected Mgmt (String name) {
        init();
        this.name = name;

        // Check if the Java Management Extension (JMX) is supported in the
        // current environment.

        try {
            // Probing by name ends in a log message and early return when JMX is absent, before
            // the lookup below is reached.
            Class.forName("javax.management.MBeanServerFactory");
        }
        catch (ClassNotFoundException e) {
            info.println("Current environment does not seem to support " +
                         "the Java Management Extension (JMX). " +
                         " Will not register the JMX MBean \"" + name +
                         "\": " + e.toString());
            return;
        }

        // Lookup the MBeanServer and register ourself with it.
        try {
            // findMBeanServer(null) returns every MBeanServer created through MBeanServerFactory
            // in this JVM. None is created here, so with none the bean stays unregistered.
            ArrayList servers = MBeanServerFactory.findMBeanServer(null);
            if (servers.size() == 0) {
                info.println("No MBeanServer found in the current " +
                             "environment; will not register the JMX MBean " +
                             "\"" + name + "\".");
            }
            else {
                debug.println("Found " + servers.size() +
                              " MBeanServers; will use the first.");
                objName = new ObjectName(name);
                // With several servers only the first gets the bean, and unregister uses this same
                // server.
                server = servers.get(0);
                ((MBeanServer)server).registerMBean(this,(ObjectName)objName);
                // Set only after registerMBean returns. Any exception in this block, such as a
                // malformed or already registered name, leaves it false.
                isRegistered = true;
                debug.println("Registered the MBean \"" + name +
                              "\" with an MBeanServer.");
            }
        }
        catch (Exception e) {
            err.println("Failed to obtain MBeanServer and register MBean \"" +
                        name + "\" with it: " + e);
        }
    }

    private static LogWriter err =
        Log.getWriter(
            "GatewayMBean", (byte) 50);

    private static LogWriter info =
        Log.getWriter(
            "GatewayMBean", (byte) 20);

    private static LogWriter debug =
        Log.getWriter(
            "GatewayMBean", (byte) 10);

    protected static String DOMAIN = "net.jalnero.smgt.gwapps";

    /**
     * Keeps the last 100 samples in a ring buffer together with their running sum.
     */
    protected class RollingAvg {
        public synchronized void add (long newNum) {
            // Before the first wrap the slot holds 0; afterwards it holds the oldest sample.
            // Subtracting it keeps sum equal to the total of the stored samples.
            sum -= nums[idx];
            nums[idx] = newNum;
            sum += nums[idx];
            idx++;
            if (idx == nums.length) {
                idx = 0;
                isFull = true;
            }
        }
        public synchronized long getAvg () {
            // Before the first wrap only idx slots hold samples. Example: samples 10, 20 and 35
            // give 65 / 3 = 21, truncated by integer division.
            int divisor = (isFull ? nums.length : idx);
            if (divisor == 0) return 0;
            return (sum / divisor);
        }
        public synchronized long getMin () {
            // With no samples stopScanIdx is -1, the loop is skipped and nums[0], which is 0, is
            // returned. getMax behaves the same.
            long min = nums[0];
            int stopScanIdx = (isFull ? nums.length - 1 : idx - 1);
            for (int i=1; i <= stopScanIdx; ++i) {
                if (nums[i] < min) min = nums[i];
            }
            return min;
        }
        public synchronized long getMax () {
            long max = nums[0];
            int stopScanIdx = (isFull ? nums.length - 1 : idx - 1);
            for (int i=1; i <= stopScanIdx; ++i) {
                if (nums[i] > max) max = nums[i];
            }
            return max;
        }
        public synchronized void reset () {
            nums = new long[100];
            idx = 0;
            isFull = false;
            sum = 0;
        }
        private long[] nums;
        private int idx;
        private boolean isFull;
        private long sum;
        private final void init () {
            nums = new long[100];
            idx = 0;
            isFull = false;
            sum = 0;
        }
        protected RollingAvg () {
            init();
        }
    }

} // end class Mgmt
