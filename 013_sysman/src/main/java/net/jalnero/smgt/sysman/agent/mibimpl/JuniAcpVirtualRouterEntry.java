/*
 * Describes one row of the virtual-router table as an abstract base. It names the two indexes,
 * builds the row's instance OID from them, and reads every column value through miget, passing the
 * MIB variable name and its SNMP type name. Subclasses implement the init hooks for the index
 * fields and may override any getter. Because constructOID calls the getters, overriding an index
 * getter also changes the instance OID.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniAcpVirtualRouterEntry extends MIBaseEntry {
    /**
     * Index names in the order constructOID appends them: the integer index first, then the router
     * name.
     */
    public static final String[] indexNames = { "juniAcpIndex", "juniAcpVirtualRouterName" };
    /**
     * Index fields kept for subclasses. The getters in this class read their values through miget
     * and never read these fields.
     */
    protected int juniAcpIndex;
    protected byte[] juniAcpVirtualRouterName;

    public String[] getIndexNames() {
        return indexNames;
    }

    /**
     * Appends the index values to instance in indexNames order. The name comes last and uses
     * appendImplied rather than append; SMI allows an IMPLIED index only in the last position.
     */
    public void constructOID() {
        instance.append(get_juniAcpIndex());
        instance.appendImplied(get_juniAcpVirtualRouterName());
    }

    /**
     * Abstract hooks, one per index, that each subclass fills in. This class does not call them
     * itself.
     */
    public abstract void init_juniAcpIndex();
    public abstract void init_juniAcpVirtualRouterName();

    /**
     * Each getter passes the MIB variable name and an SNMP type name to miget, then converts the
     * result with intValue, longValue or byteArrayValue to match its return type. These type names
     * should match the types the table class uses for the same columns.
     */
    public int get_juniAcpIndex() {
        return miget("juniAcpIndex", "INTEGER").intValue();
    }

    public byte[] get_juniAcpVirtualRouterName() {
        return miget("juniAcpVirtualRouterName", "OCTETSTRING").byteArrayValue();
    }

    public long get_juniAcpUserSessions() {
        return miget("juniAcpUserSessions", "GAUGE32").longValue();
    }

    public long get_juniAcpServiceSessions() {
        return miget("juniAcpServiceSessions", "GAUGE32").longValue();
    }

    public long get_juniAcpBackboneServices() {
        return miget("juniAcpBackboneServices", "GAUGE32").longValue();
    }

    public long get_juniAcpStartSvcEventsRcvd() {
        return miget("juniAcpStartSvcEventsRcvd", "COUNTER32").longValue();
    }

    public long get_juniAcpStartUserEventsRcvd() {
        return miget("juniAcpStartUserEventsRcvd", "COUNTER32").longValue();
    }

    public long get_juniAcpStopSvcEventsRcvd() {
        return miget("juniAcpStopSvcEventsRcvd", "COUNTER32").longValue();
    }

    public long get_juniAcpStopUserEventsRcvd() {
        return miget("juniAcpStopUserEventsRcvd", "COUNTER32").longValue();
    }

    public long get_juniAcpInterimSvcEventsRcvd() {
        return miget("juniAcpInterimSvcEventsRcvd", "COUNTER32").longValue();
    }

    public long get_juniAcpSvcAuthEventsRcvd() {
        return miget("juniAcpSvcAuthEventsRcvd", "COUNTER32").longValue();
    }

    public long get_juniAcpSvcAuthDenied() {
        return miget("juniAcpSvcAuthDenied", "COUNTER32").longValue();
    }

    public long get_juniAcpSvcAuthGranted() {
        return miget("juniAcpSvcAuthGranted", "COUNTER32").longValue();
    }

    public long get_juniAcpStartSvcEventProcTime() {
        return miget("juniAcpStartSvcEventProcTime", "TIMETICKS").longValue();
    }

    public long get_juniAcpStopSvcEventProcTime() {
        return miget("juniAcpStopSvcEventProcTime", "TIMETICKS").longValue();
    }

    public long get_juniAcpStartUserEventProcTime() {
        return miget("juniAcpStartUserEventProcTime", "TIMETICKS").longValue();
    }

    public long get_juniAcpStopUserEventProcTime() {
        return miget("juniAcpStopUserEventProcTime", "TIMETICKS").longValue();
    }

    public long get_juniAcpInterimSvcEventProcTime() {
        return miget("juniAcpInterimSvcEventProcTime", "TIMETICKS").longValue();
    }

    /**
     * The mi, componentName and miName arguments go unchanged to MIBaseEntry.
     */
    public JuniAcpVirtualRouterEntry(ManagementInterface mi, String componentName, String miName) {
        super(mi, componentName, miName);
    }
}
