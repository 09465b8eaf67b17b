package net.jalnero.smgt.lib.redundancy.monitor;

/**
 * Constants for consistency across the Redundant Monitor code.
 * 
 * <p>
 * This is made into an interface so that the constants can be inherited by the
 * monitor classes without further name space naming.
 * </p>
 * 
 */
public interface MonitorConstants {

    /**
     * The name space to look for configurations of monitors.
     * 
     * <p>
     * A monitor is a process implemented through the redlibrundm library which
     * enforces only one monitor being active at a given time.
     * </p>
     */
    public final static String MONITORS_NS = "/monitors";

    /**
     * The name of the property stating the name of the monitor in the boot
     * configuration database entry.
     * 
     * <p>
     * When the monitor process comes up, it needs to tell which monitor it
     * controls. This property, when read from the boot configuration, has
     * this information.
     * </p>
     * @see #MONITORS_NS
     */
    public final static String MO_MONITORNAME_PR = "monitor.name";

    /**
     * The property that has the list of citizens in a monitor configuration.
     * <p>
     * Each citizen is of the format:
     * <br>
     * &lt;name&gt;:&lt;community&gt;
     * </p>
     * 
     * @see #MONITORS_NS
     */
    public final static String MO_CITIZENS_PR = "citizens";
}
