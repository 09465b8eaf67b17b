/*
 * Stand-in for the pt.ipb.marser MIB module parser (not served by any registry): one
 * TEXTUAL-CONVENTION of a module. Called members only.
 */
package pt.ipb.marser;

public class MibTC {

    private final Syntax syntax;

    MibTC(Syntax syntax) {
        this.syntax = syntax;
    }

    public Syntax getSyntax() {
        return syntax;
    }
}
