package net.jalnero.smgt.cli.tree.meta.om;

/**
 * A CLI command word, such as "agent" in "show nic agent".
 */
public class CliCommand {
    private final String name;

    public CliCommand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
