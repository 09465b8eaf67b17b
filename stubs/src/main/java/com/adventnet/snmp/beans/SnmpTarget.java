/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls, handing the SNMP work on to org.snmp4j. The version number is
 * snmp4j's (0 = v1, 1 = v2c); the timeout is in seconds. Object ids are numeric or MIB labels.
 */
package com.adventnet.snmp.beans;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;

public class SnmpTarget {
    private static Snmp session;
    private final MibOperations mibOps = new MibOperations();
    private String host = "localhost";
    private int port = 161;
    private int version = 0;
    private String community = "public";
    private int retries = 0;
    private int timeout = 5;
    private String[] oids = new String[0];
    private String errorString = "";

    static synchronized Snmp session() throws IOException {
        if (session == null) {
            session = new Snmp(new DefaultUdpTransportMapping());
            session.listen();
        }
        return session;
    }

    public void setLoadFromCompiledMibs(boolean compiled) {
        mibOps.setLoadFromCompiledMibs(compiled);
    }

    public void loadMibs(String files) throws FileNotFoundException, MibException, IOException {
        mibOps.loadMibs(files);
    }

    public MibOperations getMibOperations() {
        return mibOps;
    }

    public void setTargetHost(String host) { this.host = host; }
    public void setTargetPort(int port) { this.port = port; }
    public void setSnmpVersion(int version) { this.version = version; }
    public void setCommunity(String community) { this.community = community; }
    public void setRetries(int retries) { this.retries = retries; }
    public void setTimeout(int seconds) { this.timeout = seconds; }
    public void setObjectID(String oid) { this.oids = new String[] { oid }; }
    public void setObjectIDList(String[] oids) { this.oids = oids; }

    public String getErrorString() {
        return errorString;
    }

    CommunityTarget target() {
        CommunityTarget t = new CommunityTarget(GenericAddress.parse("udp:" + host + '/' + port), new OctetString(community));
        t.setVersion(version);
        t.setRetries(retries);
        t.setTimeout(timeout * 1000L);
        return t;
    }

    /** Gets the value of the first object id; null on failure (see getErrorString). */
    public String snmpGet() {
        try {
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID(MibOperations.toNumeric(oids[0]))));
            ResponseEvent ev = session().get(pdu, target());
            PDU resp = ev.getResponse();
            if (resp == null) {
                errorString = "Request timed out to " + host + ':' + port;
            } else if (resp.getErrorStatus() != 0) {
                errorString = resp.getErrorStatusText();
            } else if (resp.get(0).getVariable().isException()) {
                errorString = resp.get(0).getVariable().toString();
            } else {
                return resp.get(0).getVariable().toString();
            }
        } catch (Exception e) {
            errorString = e.toString();
        }
        return null;
    }

    /** Walks the column object ids: one row per table row, one value per column; null on failure. */
    public String[][] snmpGetAllList() {
        List<TableEvent> rows = walk(oids);
        if (rows == null)
            return null;
        String[][] result = new String[rows.size()][oids.length];
        for (int r = 0; r < result.length; r++) {
            VariableBinding[] cols = rows.get(r).getColumns();
            for (int c = 0; c < oids.length; c++)
                result[r][c] = cols[c] == null ? null : cols[c].getVariable().toString();
        }
        return result;
    }

    List<TableEvent> walk(String[] columns) {
        try {
            OID[] cols = new OID[columns.length];
            for (int i = 0; i < cols.length; i++)
                cols[i] = new OID(MibOperations.toNumeric(columns[i]));
            TableUtils utils = new TableUtils(session(), new DefaultPDUFactory(version == 0 ? PDU.GETNEXT : PDU.GETBULK));
            List<TableEvent> rows = utils.getTable(target(), cols, null, null);
            for (TableEvent row : rows) {
                if (row.isError()) {
                    errorString = row.getErrorMessage();
                    return null;
                }
            }
            return rows;
        } catch (Exception e) {
            errorString = e.toString();
            return null;
        }
    }
}
