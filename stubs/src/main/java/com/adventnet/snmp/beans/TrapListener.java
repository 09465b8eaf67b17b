/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. Told of each trap an SnmpTrapReceiver accepts.
 */
package com.adventnet.snmp.beans;

public interface TrapListener extends java.util.EventListener {
    void receivedTrap(TrapEvent trap);
}
