/*
 * Ties the virtual-router entry to AcpVirtualRouterMI. A static table pairs each MIB variable name
 * with the name of a getter on that interface, and extractMIMembers fills the shared miGettersMap
 * from it once, when the class loads. juniAcpIndex is not in the pairs; this class keeps the index
 * in a field instead.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.AcpVirtualRouterMI;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * Entry of the ACP virtual router table, mapping each MIB variable
 * to its getter in AcpVirtualRouterMI.
 */
public class JuniAcpVirtualRouterEntryImpl extends JuniAcpVirtualRouterEntry {
    /**
     * Shared by every instance. It is built once in the static block and returned by
     * getMIGettersMap.
     */
    private static Map miGettersMap = null;

    static {
        miGettersMap = new HashMap();
        // The left column is the name the getters in JuniAcpVirtualRouterEntry pass to miget; the
        // right column is the getter name on AcpVirtualRouterMI. A variable left out of this table
        // has no entry in the map.
        String[][] mibVar2MIGetter = {
                {"juniAcpVirtualRouterName", "virtualRouterName"},
                {"juniAcpUserSessions", "numberUserSession"},
                {"juniAcpServiceSessions", "numberServiceSession"},
                {"juniAcpBackboneServices", "numberBackboneService"},
                {"juniAcpStartSvcEventsRcvd", "numberStartServiceEventsReceived"},
                {"juniAcpStartUserEventsRcvd", "numberStartUserEventsReceived"},
                {"juniAcpStopSvcEventsRcvd", "numberStopServiceEventsReceived"},
                {"juniAcpStopUserEventsRcvd", "numberStopUserEventsReceived"},
                {"juniAcpInterimSvcEventsRcvd", "numberInterimServiceEventsReceived"},
                {"juniAcpSvcAuthEventsRcvd", "numberServiceAuthEventsReceived"},
                {"juniAcpSvcAuthDenied", "numberDenyActivation"},
                {"juniAcpSvcAuthGranted", "numberGrantActivation"},
                {"juniAcpStartSvcEventProcTime", "startServiceEventHandleTime"},
                {"juniAcpStopSvcEventProcTime", "stopServiceEventHandleTime"},
                {"juniAcpStartUserEventProcTime", "startUserEventHandleTime"},
                {"juniAcpStopUserEventProcTime", "stopUserEventHandleTime"},
                {"juniAcpInterimSvcEventProcTime", "interimServiceEventHandleTime"},
        };

        extractMIMembers(AcpVirtualRouterMI.class, miGettersMap,
                mibVar2MIGetter);
    }

    public Map getMIGettersMap() {
        return miGettersMap;
    }

    public String getMIName() {
        return AcpVirtualRouterMI.class.getName();
    }

    public JuniAcpVirtualRouterEntryImpl(ManagementInterface mi, String componentName, String miName) {
        super(mi, componentName, miName);
    }

    /**
     * Sets the index to 0, so every row of this type carries index 0.
     */
    public void init_juniAcpIndex() {
        juniAcpIndex = 0;
    }

    /**
     * Overrides the miget lookup, so the index, and with it the first part of the instance OID,
     * comes from the field.
     */
    public int get_juniAcpIndex() {
        return juniAcpIndex;
    }

    /**
     * Has nothing to set up, because the name is read through miget using the
     * juniAcpVirtualRouterName pair in the map.
     */
    public void init_juniAcpVirtualRouterName() {
    }
}
