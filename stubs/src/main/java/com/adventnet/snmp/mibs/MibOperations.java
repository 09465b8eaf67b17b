/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. Reads the OID assignments of SMI MIB modules (a file, or else a
 * class path resource of the same path) into one MIB tree shared by all users.
 */
package com.adventnet.snmp.mibs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.snmp.snmp2.SnmpOID;

public class MibOperations {
    private static final Map<String, MibNode> byLabel = new HashMap<>();
    private static final Map<String, MibNode> byOid = new HashMap<>();
    private static final Pattern ASSIGN = Pattern.compile(
        "(?m)^\\s*([a-z][\\w-]*)\\s+(?:OBJECT-TYPE|OBJECT\\s+IDENTIFIER|MODULE-IDENTITY|NOTIFICATION-TYPE|OBJECT-IDENTITY|OBJECT-GROUP|NOTIFICATION-GROUP|MODULE-COMPLIANCE)\\b(?:\"[^\"]*\"|[^\"])*?::=\\s*\\{\\s*([\\w-]+)\\s+(\\d+)\\s*\\}");

    static {
        add("iso", null, 1);
        String[][] roots = { { "org", "iso", "3" }, { "dod", "org", "6" }, { "internet", "dod", "1" },
            { "mgmt", "internet", "2" }, { "mib-2", "mgmt", "1" }, { "private", "internet", "4" },
            { "enterprises", "private", "1" }, { "snmpV2", "internet", "6" }, { "snmpModules", "snmpV2", "3" },
            { "system", "mib-2", "1" }, { "interfaces", "mib-2", "2" }, { "ip", "mib-2", "4" },
            { "transmission", "mib-2", "10" }, { "snmpMIB", "snmpModules", "1" },
            { "snmpMIBObjects", "snmpMIB", "1" }, { "snmpTrap", "snmpMIBObjects", "4" },
            { "snmpTrapOID", "snmpTrap", "1" } };
        for (String[] r : roots)
            add(r[0], r[1], Integer.parseInt(r[2]));
    }

    private static synchronized void add(String label, String parentLabel, int sub) {
        MibNode parent = parentLabel == null ? null : byLabel.get(parentLabel);
        if (parentLabel != null && parent == null)
            return;
        String oid = (parent == null ? "" : parent.oid) + '.' + sub;
        MibNode node = byOid.get(oid);
        if (node == null) {
            node = new MibNode(label, oid, parent);
            byOid.put(oid, node);
            if (parent != null)
                parent.children.put(sub, node);
        }
        byLabel.put(label, node);
    }

    public void setLoadFromCompiledMibs(boolean compiled) {
    }

    /** Loads the space separated MIB modules. */
    public void loadMibs(String files) throws FileNotFoundException, MibException, IOException {
        for (String f : files.trim().split("\\s+"))
            loadMib(f);
    }

    private static void loadMib(String file) throws IOException, MibException {
        String text;
        if (Files.exists(Paths.get(file))) {
            text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
        } else {
            InputStream in = MibOperations.class.getClassLoader().getResourceAsStream(file);
            if (in == null)
                throw new FileNotFoundException(file);
            try {
                text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            } finally {
                in.close();
            }
        }
        text = text.replaceAll("--[^\n]*", "");
        Matcher m = ASSIGN.matcher(text);
        int found = 0;
        // definitions may name a parent defined further down, so repeat until nothing new is placed
        for (int placed = -1; placed != byLabel.size();) {
            placed = byLabel.size();
            m.reset();
            while (m.find()) {
                add(m.group(1), m.group(2), Integer.parseInt(m.group(3)));
                found++;
            }
        }
        if (found == 0)
            throw new MibException("No MIB definitions in " + file);
    }

    public SnmpOID getSnmpOID(String label) {
        MibNode n;
        synchronized (MibOperations.class) {
            n = byLabel.get(label);
        }
        return n == null ? null : new SnmpOID(n.oid);
    }

    public MibNode getMibNode(SnmpOID oid) {
        synchronized (MibOperations.class) {
            return oid == null ? null : byOid.get(oid.toString());
        }
    }

    /** Numeric form of a label (with an optional numeric suffix) or of a numeric OID. */
    public static String toNumeric(String name) {
        if (name.matches("\\.?[\\d.]+"))
            return name.startsWith(".") ? name : '.' + name;
        int dot = name.indexOf('.');
        String label = dot < 0 ? name : name.substring(0, dot);
        synchronized (MibOperations.class) {
            MibNode n = byLabel.get(label);
            if (n == null)
                throw new IllegalArgumentException("Unknown MIB object " + label);
            return n.oid + (dot < 0 ? "" : name.substring(dot));
        }
    }

    /** Label form of a numeric OID: the labels down to the deepest known node, then the rest in digits. */
    public static String toLabels(String numeric) {
        String oid = numeric.startsWith(".") ? numeric : '.' + numeric;
        synchronized (MibOperations.class) {
            for (String p = oid; p.length() > 0; p = p.substring(0, p.lastIndexOf('.'))) {
                MibNode n = byOid.get(p);
                if (n != null)
                    return n.labelPath() + oid.substring(p.length());
            }
        }
        return oid;
    }

    static MibNode node(String numeric) {
        synchronized (MibOperations.class) {
            return byOid.get(numeric);
        }
    }

    /** The node a numeric OID names, for the beans. */
    public static MibNode nodeOf(String numeric) {
        return node(numeric.startsWith(".") ? numeric : '.' + numeric);
    }
}
