/*
 * Links an argument name to the command it belongs to; both values are set once in the constructor
 * and only read afterwards.
 */
package net.jalnero.smgt.cli.tree.meta.om;

/**
 * A named argument of a CLI command.
 */
public class CliArgument {
    private final CliCommand command;
    private final String name;

    public CliArgument(CliCommand command, String name) {
        this.command = command;
        this.name = name;
    }

    public CliCommand getCommand() {
        return command;
    }

    public String getName() {
        return name;
    }
}
