package net.jalnero.smgt.sysman.common;

import net.jalnero.smgt.sysman.agent.mibimpl.MIBaseTable;

/**
 * The MIB group that shows one kind of management interface: the entry class built for each
 * registered MI, the table that holds the entries, and whether the table has a single row.
 */
public class GroupDefinition
{
    private static final String PKG = "net.jalnero.smgt.sysman.agent.mibimpl.";

    private final String miName;
    private final String entry;
    private final String table;
    private final boolean singleRow;

    public GroupDefinition(String miName, String group, boolean singleRow)
    {
        this.miName = miName;
        this.entry = PKG + group + "EntryImpl";
        this.table = PKG + group + "Table";
        this.singleRow = singleRow;
    }

    public String getMiName() { return miName; }

    /** Class name of the entry built for each registered MI. */
    public String getEntry() { return entry; }

    public boolean isSingleRow() { return singleRow; }

    /** The table singleton, from its static getInstance(). */
    public MIBaseTable getTable() throws Exception
    {
        return (MIBaseTable) Class.forName(table).getMethod("getInstance").invoke(null);
    }
}
