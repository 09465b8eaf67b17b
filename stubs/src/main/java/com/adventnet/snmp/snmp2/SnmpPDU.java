/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. Wraps a received snmp4j PDU.
 */
package com.adventnet.snmp.snmp2;

public class SnmpPDU {
    private final org.snmp4j.PDU pdu;

    public SnmpPDU(org.snmp4j.PDU pdu) {
        this.pdu = pdu;
    }

    /** The PDU type as a signed byte, e.g. -89 (0xA7) for an SNMPv2 trap. */
    public byte getCommand() {
        return (byte) pdu.getType();
    }
}
