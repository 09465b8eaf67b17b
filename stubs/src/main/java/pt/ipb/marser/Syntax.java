/*
 * Stand-in for the pt.ipb.marser MIB module parser (not served by any registry): the SYNTAX of a
 * textual convention, with its enumeration or its range constraint. Called members only.
 */
package pt.ipb.marser;

public class Syntax {

    private final String type;
    private Enum enumeration;
    private Constraint constraint;

    private Syntax(String type) {
        this.type = type;
    }

    static Syntax parse(String type, String detail) {
        Syntax s = new Syntax(type.trim());
        if (detail.startsWith("{")) {
            s.enumeration = new Enum(detail);
        } else if (detail.startsWith("(")) {
            s.constraint = new Constraint(detail);
        }
        return s;
    }

    public Enum getEnum() {
        return enumeration;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public String toString() {
        return type + (enumeration != null ? " " + enumeration : "")
                + (constraint != null ? " " + constraint : "");
    }
}
