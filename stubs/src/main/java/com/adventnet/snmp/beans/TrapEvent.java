/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. A received trap; object ids come in label form as far as the
 * loaded MIBs name them (e.g. ".iso.org.dod.internet.mgmt.mib-2.ospf...ospfLsdbLsid.1").
 */
package com.adventnet.snmp.beans;

import java.util.EventObject;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpPDU;

public class TrapEvent extends EventObject {
    private final PDU pdu;
    private final String remoteHost;

    public TrapEvent(SnmpTrapReceiver source, PDU pdu, String remoteHost) {
        super(source);
        this.pdu = pdu;
        this.remoteHost = remoteHost;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public SnmpPDU getTrapPDU() {
        return new SnmpPDU(pdu);
    }

    /** The MIB node of the notification named by snmpTrapOID.0, or null. */
    public MibNode getNotificationDefinition() {
        Variable v = pdu.getVariable(SnmpConstants.snmpTrapOID);
        return v instanceof OID ? MibOperations.nodeOf(((OID) v).toDottedString()) : null;
    }

    /** Object id of the i-th variable binding, or null past the last one. */
    public String getObjectID(int i) {
        return i < pdu.size() ? MibOperations.toLabels(pdu.get(i).getOid().toDottedString()) : null;
    }

    public String getVariable(int i) {
        return i < pdu.size() ? pdu.get(i).getVariable().toString() : null;
    }
}
