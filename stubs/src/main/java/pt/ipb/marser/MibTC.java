/*
 * Stand-in for the pt.ipb.marser MIB module parser (not served by any registry): one
 * TEXTUAL-CONVENTION of a module. Called members only.
 */
package pt.ipb.marser;

public class MibTC {

    private final String name;
    private final Syntax syntax;

    MibTC(String name, Syntax syntax) {
        this.name = name;
        this.syntax = syntax;
    }

    public String getName() {
        return name;
    }

    public Syntax getSyntax() {
        return syntax;
    }
}
