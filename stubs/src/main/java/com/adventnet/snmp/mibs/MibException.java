/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. Thrown when a MIB module holds no definitions it can read.
 */
package com.adventnet.snmp.mibs;

public class MibException extends Exception {
    public MibException(String msg) {
        super(msg);
    }
}
