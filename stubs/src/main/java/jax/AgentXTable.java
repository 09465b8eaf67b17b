/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): a conceptual table
 * registered at an AgentX master. Subclasses set oid and columns and answer one cell in getVarBind
 * and setEntry; the table finds the cell of a Get, GetNext or Set. Called members only.
 */
package jax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class AgentXTable {

    protected AgentXOID oid;

    /** The column numbers (Long), ascending. */
    protected Vector columns = new Vector();

    private final Vector entries = new Vector();

    public AgentXTable() {
    }

    /** A table whose rows several sub-agents may share: the rows are held the same way here. */
    public AgentXTable(boolean shared) {
    }

    public AgentXOID getOID() {
        return oid;
    }

    public Enumeration elements() {
        return entries.elements();
    }

    public int size() {
        return entries.size();
    }

    public synchronized void addEntry(AgentXEntry entry) {
        entries.addElement(entry);
    }

    public synchronized void removeEntry(AgentXEntry entry) {
        entries.removeElement(entry);
    }

    /** The value of one cell; overridden by each table. */
    public AgentXVarBind getVarBind(AgentXEntry entry, long column) {
        return null;
    }

    /** Sets one cell in the given phase; overridden by writable tables. */
    public int setEntry(AgentXSetPhase phase, AgentXEntry entry, long column, AgentXVarBind vb) {
        return AgentXPDU.NOT_WRITABLE;
    }

    public AgentXVarBind getElement(AgentXOID name) {
        Object[] cell = find(name);
        AgentXVarBind vb = cell == null ? null
                : getVarBind((AgentXEntry) cell[0], ((Long) cell[1]).longValue());
        return vb != null ? vb : new AgentXVarBind(name, AgentXVarBind.NOSUCHINSTANCE);
    }

    public AgentXVarBind getNextElement(AgentXOID name) {
        List rows = sortedEntries();
        for (int c = 0; c < columns.size(); c++) {
            long column = ((Long) columns.elementAt(c)).longValue();
            for (int r = 0; r < rows.size(); r++) {
                AgentXEntry entry = (AgentXEntry) rows.get(r);
                if (new AgentXOID(oid, column, entry.getInstance()).compareTo(name) > 0) {
                    AgentXVarBind vb = getVarBind(entry, column);
                    if (vb != null) {
                        return vb;
                    }
                }
            }
        }
        return new AgentXVarBind(name, AgentXVarBind.ENDOFMIBVIEW);
    }

    public int setElement(AgentXSetPhase phase, AgentXVarBind vb) {
        Object[] cell = find(vb.getOID());
        if (cell == null) {
            return AgentXPDU.NO_CREATION;
        }
        return setEntry(phase, (AgentXEntry) cell[0], ((Long) cell[1]).longValue(), vb);
    }

    /** The entry and column a cell name points at, or null. */
    private Object[] find(AgentXOID name) {
        long[] n = name.toLongArray();
        int len = oid.length();
        if (!name.startsWith(oid) || n.length <= len || !columns.contains(Long.valueOf(n[len]))) {
            return null;
        }
        for (Enumeration e = elements(); e.hasMoreElements();) {
            AgentXEntry entry = (AgentXEntry) e.nextElement();
            if (new AgentXOID(oid, n[len], entry.getInstance()).equals(name)) {
                return new Object[] { entry, Long.valueOf(n[len]) };
            }
        }
        return null;
    }

    private synchronized List sortedEntries() {
        List rows = new ArrayList(entries);
        Collections.sort(rows, (a, b) -> ((AgentXEntry) a).getInstance()
                .compareTo(((AgentXEntry) b).getInstance()));
        return rows;
    }
}
