/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. One named node of the MIB tree read by MibOperations.
 */
package com.adventnet.snmp.mibs;

import java.util.TreeMap;
import java.util.Vector;

public class MibNode {
    final String label;
    final String oid;
    final MibNode parent;
    final TreeMap<Integer, MibNode> children = new TreeMap<>();

    MibNode(String label, String oid, MibNode parent) {
        this.label = label;
        this.oid = oid;
        this.parent = parent;
    }

    public String getLabel() {
        return label;
    }

    /** Column labels of a table node (the children of its entry), in sub-identifier order; else null. */
    public Vector getTableItems() {
        MibNode entry = children.get(1);
        if (entry == null || entry.children.isEmpty())
            return null;
        Vector v = new Vector();
        for (MibNode c : entry.children.values())
            v.add(c.label);
        return v;
    }

    /** Labels from the root down to this node, joined with dots, e.g. ".iso.org...ospfLsdbLsid". */
    String labelPath() {
        return (parent == null ? "" : parent.labelPath()) + '.' + label;
    }

    public String toString() {
        return label;
    }
}
