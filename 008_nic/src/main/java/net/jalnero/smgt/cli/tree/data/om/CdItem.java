package net.jalnero.smgt.cli.tree.data.om;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration leaf holding values; hidden values (such as an unset default) are not shown.
 */
public class CdItem implements DataNode {
    private final String name;
    private final List values = new ArrayList();

    public CdItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addValue(String value) {
        values.add(value);
    }

    /** The first value, or null when the item holds none. */
    public String getFirstVisibleValue() {
        return values.isEmpty() ? null : (String) values.get(0);
    }
}
