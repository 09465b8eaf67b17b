/*
 * Holds one parsed substitution and writes it back in its text form. The value text is kept only
 * when an expression exists, so a free variable has neither. validate() evaluates a grounded
 * expression, and each element of a list, and turns the engine's SubstitutionException into a
 * SubstitutionFormatException. equals and hashCode both go through toString(), so two
 * substitutions are equal exactly when their written texts match, comment included.
 */
package net.jalnero.smgt.lib.subst.impl;

import java.util.Iterator;

import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.internalif.Expr;
import net.jalnero.smgt.lib.subst.internalif.InternalSubst;
import net.jalnero.smgt.lib.subst.internalif.ListExpr;
import net.jalnero.smgt.lib.subst.internalif.SubstitutionException;

/** A parsed substitution: var[:rename] [= value] [!] [# comment]. */
public class SubstitutionImpl implements InternalSubst {

    private final String var;
    private final String rename;
    private final ExprNode expr;
    private final String val;
    private final boolean defaulted;
    private final String comment;

    SubstitutionImpl(String var, String rename, ExprNode expr, String val, boolean defaulted,
            String comment) {
        this.var = var;
        this.rename = rename;
        this.expr = expr;
        // With no expression, any given val is dropped. Otherwise the given text is trimmed, or
        // the expression's own text is used when none was given; e.g. val " 10+20 " becomes
        // "10+20".
        this.val = (expr == null) ? null : (val != null ? val.trim() : expr.toString());
        this.defaulted = defaulted;
        this.comment = comment;
    }

    public String getVar() {
        return var;
    }

    public String getRename() {
        return rename;
    }

    public String getVal() {
        return val;
    }

    public Expr getExpr() {
        return expr;
    }

    public boolean isDefaulted() {
        return defaulted;
    }

    public boolean isGrounding() {
        return expr != null && expr.isGround();
    }

    public void validate() throws SubstitutionFormatException {
        // Free or ungrounded substitutions cannot be evaluated yet, so they pass unchecked.
        if (!isGrounding())
            return;
        try {
            expr.stringValue();
            // Each element of a list is evaluated on its own as well, so one bad element fails the
            // check.
            if (expr instanceof ListExpr)
                for (Iterator it = ((ListExpr) expr).iterator(); it.hasNext();)
                    ((Expr) it.next()).stringValue();
        } catch (SubstitutionException e) {
            throw new SubstitutionFormatException("Invalid value for " + var + ": " + e.getMessage());
        }
    }

    public String toString() {
        StringBuffer b = new StringBuffer(var);
        if (rename != null)
            b.append(':').append(rename);
        if (val != null)
            b.append('=').append(val);
        // The separator spaces are part of the text; e.g. var "a", rename "b", val "1", defaulted
        // gives "a:b=1 !".
        if (defaulted)
            b.append(" !");
        if (comment != null)
            b.append(" #").append(comment);
        return b.toString();
    }

    public boolean equals(Object o) {
        return o instanceof SubstitutionImpl && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
