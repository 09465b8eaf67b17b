/*
 * Maps trap identifiers between the labels of the JuniSdxTrapID syntax and their numbers. The int
 * constants are looked up through MibUtils in the syntax that the superclass loads in its own
 * static initializer, which Java runs before this class's initializers. The String constants are
 * the plain labels. A static block gathers every public static final String declared here into a
 * set, which getEventTraps returns, and getLabel and getInteger convert in each direction.
 */
package net.jalnero.smgt.sysman.agent.tc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import net.jalnero.smgt.sysman.infr.MibUtils;

public class EnumJuniSdxTrapID extends SDXTextConvention {
    /**
     * Each int constant is fixed once, at class load, by looking its label up in the trap syntax;
     * whatever MibUtils returns for a label the syntax lacks is kept for the life of the class.
     */
    public static final int DIR_CONNECTED_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "dirConnected");
    public static final int DIR_CONNECTION_FAILURE_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "dirConnectionFailure");
    public static final int DIR_NOT_AVAIL_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "dirNotAvail");
    public static final int LIC_SAESERVICE_SESSION_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "saeServiceSessionLicense");
    public static final int ROUTER_CONN_UP_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "routerConnUp");
    public static final int ROUTER_CONN_DOWN_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "routerConnDown");
    public static final int ROUTER_CONN_CLOSED_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "routerConnClosed");
    public static final int ROUTER_CONN_REJECTED_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "routerConnRejected");
    public static final int ROUTER_CONF_OUTOFSYNCH_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "routerConfOutOfSynch");
    public static final int NICHOST_REDUNDSTATE_SWITCHED_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "nicHostRedundStateSwitched");
    public static final int NICHOST_MISCONFIGURED_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "nicHostMisconfigured");
    /* PCMM TRAPS */
    public static final int JPS_AM_CONN_UP_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "jpsAmConnUp");
    public static final int JPS_AM_CONN_DOWN_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "jpsAmConnDown");

    public static final int JPS_CMTS_CONN_UP_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "jpsCmtsConnUp");
    public static final int JPS_CMTS_CONN_DOWN_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "jpsCmtsConnDown");

    /* ACP Trap */
    public static final int ACP_SYNC_COMPLETED_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "acpSyncCompleted");
    public static final int ACP_REDUND_STATE_SWITCHED_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "acpRedundStateSwitched");
    
    /* System Trap */
    public static final int SYS_DISK_FAILURE = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "diskFailure");
    public static final int SYS_OPERATING_FAILURE = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "systemOperatingFailure");
    
    //JDB Alarm
    public static final int JDB_REPLICATION_FAILURE_TRAP = MibUtils.getInstance().getInt(enumJuniSdxTrapID, "jdbReplicationFailure");

    /**
     * These labels are compile-time constants, so they are set before any static block runs, and
     * they are what the reflective scan below collects; adding another public static final String
     * here adds it to the event trap set.
     */
    public static final String AGENTSTARTED = "agentStarted";
    public static final String AGENTRESTARTFAILED = "agentRestartFailed";
    public static final String AGENTSHUTDOWN = "agentShutdown";
    public static final String COMPONENTUP = "componentUp";
    public static final String COMPONENTDOWN = "componentDown";
    public static final String DIR_CONNECTED = "dirConnected";
    public static final String DIR_CONNECTION_FAILURE = "dirConnectionFailure";
    public static final String DIR_NOT_AVAIL = "dirNotAvail";
    public static final String SAE_SERVICE_SESSION_LICENSE = "saeServiceSessionLicense";
    public static final String ROUTER_CONN_UP = "routerConnUp";
    public static final String ROUTER_CONN_DOWN = "routerConnDown";
    public static final String ROUTER_CONN_CLOSED = "routerConnClosed";
    public static final String ROUTER_CONN_REJECTED = "routerConnRejected";
    public static final String ROUTER_CONF_OUTOFSYNCH = "routerConfOutOfSynch";
    public static final String NICHOST_REDUNDSTATE_SWITCHED = "nicHostRedundStateSwitched";
    public static final String NICHOST_MISCONFIGURED = "nicHostMisconfigured";
    /* PCMM TRAPS */
    public static final String JPS_AM_CONN_UP = "jpsAmConnUp";
    public static final String JPS_AM_CONN_DOWN = "jpsAmConnDown";
    public static final String JPS_CMTS_CONN_UP = "jpsCmtsConnUp";
    public static final String JPS_CMTS_CONN_DOWN = "jpsCmtsConnDown";
    /* ACP TRAPS */
    public static final String ACP_SYNC_COMPLETED = "acpSyncCompleted";
    public static final String ACP_REDUND_STATE_SWITCHED = "acpRedundStateSwitched";
    /* System Trap */
    public static final String SYSTEM_DISK_FAILURE = "diskFailure";
    public static final String SYSTEM_OPERATING_FAILURE = "systemOperatingFailure";
    
    //JDB Alarm
    public static final String JDB_REPLICATION_FAILURE = "jdbReplicationFailure";
    
    /* Names of all public static final String fields of this class, collected by reflection */
    private static final Set eventTraps = new HashSet();

    static {
        // eventTraps must stay declared above this block, since static initializers run in source
        // order. getDeclaredFields returns only fields declared in this class, so the superclass's
        // public static final String is never collected.
        Field[] fields = EnumJuniSdxTrapID.class.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            int modifiers = fields[i].getModifiers();

            if (Modifier.isFinal(modifiers) &&
                    Modifier.isStatic(modifiers) &&
                    Modifier.isPublic(modifiers) &&
                    String.class.equals(fields[i].getType())) {
                try {
                    // A null receiver reads a static field; a failure skips only that field and is
                    // printed to standard output, leaving the other names in the set.
                    eventTraps.add(fields[i].get(null));
                } catch (Exception e) {
                    System.out.println("Failed to retrieve event trap name " +
                        fields[i].getName()
                        + "from EnumJuniSdxTrapID using reflection.");
                }
            }
        }
    }

    /**
     * Reverse lookup from a trap number to its label, in the same syntax the int constants came
     * from.
     */
    public static String getLabel(int value) {
        return MibUtils.getInstance().getLabel(enumJuniSdxTrapID, value);
    }

    /**
     * Unboxing makes a null argument throw NullPointerException before any lookup.
     */
    public static String getLabel(Integer value) {
        return getLabel(value.intValue());
    }

    /**
     * A result of -1 counts as a failed conversion: it is logged on the error writer but still
     * returned, so callers get -1 rather than an exception.
     */
    private static final int getInt(String value) {
        int conv = MibUtils.getInstance().getInt(enumJuniSdxTrapID, value);

        if (conv == -1) {
            error.println("Invalid CONVERSION " + value);
        }

        return conv;
    }

    /**
     * Boxes the private getInt result, so a failed conversion still yields an Integer holding -1
     * after the error is logged.
     */
    public static Integer getInteger(String value) {
        return new Integer(getInt(value));
    }

    /**
     * Returns the shared set itself, not a copy, so a change made by one caller is seen by every
     * later caller.
     */
    public static Set getEventTraps() {
        return eventTraps;
    }
}
