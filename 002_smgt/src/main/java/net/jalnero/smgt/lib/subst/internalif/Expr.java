package net.jalnero.smgt.lib.subst.internalif;

/** A value expression: a literal, a variable reference, an operation or a list. */
public interface Expr {

    /** True when the expression holds no variable reference. */
    boolean isGround();

    /** The evaluated value as a string (a string literal without its quotes). */
    String stringValue() throws SubstitutionException;
}
