/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. A numeric object identifier such as ".1.3.6.1.2.1.14.4".
 */
package com.adventnet.snmp.snmp2;

public class SnmpOID {
    private final String oid;

    public SnmpOID(String oid) {
        this.oid = oid.startsWith(".") ? oid : '.' + oid;
    }

    public String toString() {
        return oid;
    }
}
