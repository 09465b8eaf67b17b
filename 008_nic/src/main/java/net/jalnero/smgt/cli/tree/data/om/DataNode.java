package net.jalnero.smgt.cli.tree.data.om;

/**
 * A node of the CLI configuration data tree.
 */
public interface DataNode {
    public String getName();
}
