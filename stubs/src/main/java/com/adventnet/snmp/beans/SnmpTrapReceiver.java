/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. Listens for v1/v2c traps on a UDP port through snmp4j and hands
 * those with the set community to its listeners.
 */
package com.adventnet.snmp.beans;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;

public class SnmpTrapReceiver {
    private final MibOperations mibOps = new MibOperations();
    private final List<TrapListener> listeners = new CopyOnWriteArrayList<>();
    private int port = 162;
    private String community = "public";
    private Snmp snmp;

    public MibOperations getMibOperations() {
        return mibOps;
    }

    public void loadMibs(String files) throws FileNotFoundException, MibException, IOException {
        mibOps.loadMibs(files);
    }

    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setCommunity(String community) { this.community = community; }

    /** Adds a listener; the first one opens the trap port. */
    public synchronized void addTrapListener(TrapListener l) {
        listeners.add(l);
        if (snmp != null)
            return;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(java.net.InetAddress.getByName(System.getProperty("snmp.trapAddress", "0.0.0.0")), port)));
            snmp.addCommandResponder(new CommandResponder() {
                public void processPdu(CommandResponderEvent ev) {
                    if (!community.equals(new String(ev.getSecurityName())))
                        return;
                    TrapEvent trap = new TrapEvent(SnmpTrapReceiver.this, ev.getPDU(),
                        ((org.snmp4j.smi.IpAddress) ev.getPeerAddress()).getInetAddress().getHostAddress());
                    for (TrapListener t : listeners)
                        t.receivedTrap(trap);
                }
            });
            snmp.listen();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen for traps on port " + port + ": " + e, e);
        }
    }

    public synchronized void stop() {
        listeners.clear();
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException ignored) {
            }
            snmp = null;
        }
    }
}
