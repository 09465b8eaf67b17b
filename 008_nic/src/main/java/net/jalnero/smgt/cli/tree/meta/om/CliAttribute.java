package net.jalnero.smgt.cli.tree.meta.om;

/**
 * A named attribute of a CLI configuration node.
 */
public class CliAttribute {
    private final String name;

    public CliAttribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
