package net.jalnero.smgt.lib.subst.internalif;

import net.jalnero.smgt.lib.subst.Substitution;

/** A substitution as the engine holds it. */
public interface InternalSubst extends Substitution {

    /** The parsed value, or null when the variable is free. */
    Expr getExpr();

    /** True when the value carries the trailing "!". */
    boolean isDefaulted();
}
