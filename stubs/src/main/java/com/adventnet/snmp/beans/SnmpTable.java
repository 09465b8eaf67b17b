/*
 * Stand-in for the AdventNet SNMP API (com.adventnet.snmp), which no registry serves: only the
 * members RouterConnection calls. Reads a whole table (all columns its MIB defines) through
 * snmp4j, once, and answers columns and cells from that copy.
 */
package com.adventnet.snmp.beans;

import java.util.List;
import java.util.Vector;

import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.TableEvent;

import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

public class SnmpTable extends SnmpTarget {
    private String tableOid;
    private Vector columns;
    private List<TableEvent> rows;

    private boolean load(String tableOid) {
        if (rows != null && tableOid.equals(this.tableOid))
            return true;
        MibNode table = getMibOperations().getMibNode(new SnmpOID(tableOid));
        Vector cols = table == null ? null : table.getTableItems();
        if (cols == null)
            return false;
        List<TableEvent> r = walk((String[]) cols.toArray(new String[0]));
        if (r == null)
            return false;
        this.tableOid = tableOid;
        this.columns = cols;
        this.rows = r;
        return true;
    }

    /** Values of the named column, one per row; null on failure. */
    public String[] getColumn(String columnLabel) {
        String col = MibOperations.toNumeric(columnLabel);
        String table = col.substring(0, col.lastIndexOf('.', col.lastIndexOf('.') - 1));
        if (!load(table))
            return null;
        int c = columns.indexOf(columnLabel);
        String[] result = new String[rows.size()];
        for (int r = 0; r < result.length; r++)
            result[r] = cellString(r, c);
        return result;
    }

    /** The value in the given row and column (column position as in MibNode.getTableItems). */
    public Object getCellValue(String tableOid, int row, int column) {
        if (!load(tableOid))
            return null;
        return cellString(row, column);
    }

    private String cellString(int row, int column) {
        VariableBinding vb = rows.get(row).getColumns()[column];
        return vb == null ? null : vb.getVariable().toString();
    }
}
