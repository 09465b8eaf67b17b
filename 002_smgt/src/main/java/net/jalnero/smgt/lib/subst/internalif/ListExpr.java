package net.jalnero.smgt.lib.subst.internalif;

import java.util.Iterator;

/** A list value, written [e1, e2, ...]; its elements are Exprs. */
public interface ListExpr extends Expr {

    int size();

    Iterator iterator();
}
