/*
 * Turns substitution texts into InternalSubst objects and merges a formal parameter list with an
 * actual one. Creating a substitution splits the text into comment, default flag, value and name
 * with rename, then checks the name and parses the value with ExprNode. classify sorts
 * substitutions by whether and how they carry a value. acquireParams picks one value per name from
 * each list, lets actual values override formal ones, resolves references between names and
 * evaluates what is ground.
 */
package net.jalnero.smgt.lib.subst.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.subst.RuntimeSubstException;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.internalif.InternalSubst;
import net.jalnero.smgt.lib.subst.internalif.InternalSubstEngine;
import net.jalnero.smgt.lib.subst.internalif.SubstitutionException;

/** The substitution engine: parsing, classification and acquisition of parameter values. */
public class SubstEngineImpl implements InternalSubstEngine {

    public InternalSubst createSubstitution(String text) throws SubstitutionFormatException {
        if (text == null)
            throw new SubstitutionFormatException("No substitution given");
        String comment = null;
        // The comment starts at the first '#' outside double quotes: x = "a#b" ! # note gives
        // comment " note", the defaulted flag and value text "a#b".
        int hash = indexOutsideQuotes(text, '#');
        if (hash >= 0) {
            comment = text.substring(hash + 1);
            text = text.substring(0, hash);
        }
        String left = text.trim();
        boolean defaulted = false;
        // The '!' is stripped before the split at '=', so x = 5 ! is defaulted with value 5.
        if (left.endsWith("!")) {
            defaulted = true;
            left = left.substring(0, left.length() - 1).trim();
        }
        String val = null;
        int eq = indexOutsideQuotes(left, '=');
        if (eq >= 0) {
            val = left.substring(eq + 1);
            left = left.substring(0, eq).trim();
        }
        String rename = null;
        // The rename is searched only left of '=', so a constant such as Serial0:1 in the value is
        // not split.
        int colon = left.indexOf(':');
        if (colon >= 0) {
            rename = left.substring(colon + 1).trim();
            left = left.substring(0, colon).trim();
        }
        // Text parsing never validates, so a value such as 1/0 is accepted here and fails only
        // when evaluated.
        return createSubstitution(left, rename, val, defaulted, comment, false);
    }

    public InternalSubst createSubstitution(String var, String rename, String val,
            boolean defaulted, String comment, boolean validate) throws SubstitutionFormatException {
        checkName(var);
        if (rename != null)
            checkName(rename);
        ExprNode expr = null;
        if (val != null) {
            if (val.trim().length() == 0)
                throw new SubstitutionFormatException("No value after '=' for " + var);
            expr = ExprNode.parse(val);
        }
        SubstitutionImpl s = new SubstitutionImpl(var, rename, expr, val, defaulted, comment);
        if (validate)
            s.validate();
        return s;
    }

    public List createSubstitutions(Collection texts) throws SubstitutionFormatException {
        List result = new ArrayList(texts.size());
        for (Iterator it = texts.iterator(); it.hasNext();)
            result.add(createSubstitution((String) it.next()));
        return result;
    }

    public List createSubstitutions(String[] texts) throws SubstitutionFormatException {
        return createSubstitutions(Arrays.asList(texts));
    }

    public void classify(List params, List free, List defaulted, List fixed) {
        for (Iterator it = params.iterator(); it.hasNext();) {
            InternalSubst s = (InternalSubst) it.next();
            // An entry without a value is free even when it carries '!'; a null target list drops
            // that class.
            List to = (s.getExpr() == null) ? free : (s.isDefaulted() ? defaulted : fixed);
            if (to != null)
                to.add(s);
        }
    }

    public List acquireParams(List formal, List actual) throws SubstitutionFormatException {
        Map formalValues = choose(formal);
        Map actualValues = choose(actual);
        // names of formal, in order of first appearance
        Map names = new LinkedHashMap();
        // Each formal name yields one result, at the position of its first entry, whose rename is
        // kept; the cast below needs formal entries built by this engine.
        for (Iterator it = formal.iterator(); it.hasNext();) {
            InternalSubst s = (InternalSubst) it.next();
            if (!names.containsKey(s.getVar()))
                names.put(s.getVar(), s);
        }
        Map raw = new HashMap();
        for (Iterator it = actualValues.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            raw.put(e.getKey(), ((InternalSubst) e.getValue()).getExpr());
        }
        // Actual values were put first, so they win; actual names absent from formal serve only as
        // references for resolve.
        for (Iterator it = formalValues.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (!raw.containsKey(e.getKey()))
                raw.put(e.getKey(), ((InternalSubst) e.getValue()).getExpr());
        }
        Map resolved = new HashMap();
        List result = new ArrayList(names.size());
        for (Iterator it = names.values().iterator(); it.hasNext();) {
            InternalSubst f = (InternalSubst) it.next();
            ExprNode value = resolve(f.getVar(), raw, resolved, new HashSet());
            // Only ground values are evaluated: x = 1/0 throws the unchecked "Parameter x = (1/0):
            // Division by zero in (1/0)". Values still holding references pass unchanged, and a
            // name without a value comes back free.
            if (value != null && value.isGround()) {
                try {
                    value.eval();
                } catch (SubstitutionException e) {
                    throw new RuntimeSubstException("Parameter " + f.getVar() + " = " + value
                            + ": " + e.getMessage());
                }
            }
            result.add(new SubstitutionImpl(f.getVar(), ((SubstitutionImpl) f).getRename(),
                    value, null, false, null));
        }
        return result;
    }

    /**
     * The value entry chosen for each name of the list: read from the end, an earlier entry
     * replaces a later one unless a later one carried "!".
     */
    private static Map choose(List list) {
        // Traced: [b = 1, b = 2] chooses b = 1; [b = 1, b = 2 !] chooses b = 2; [b = 1, b !]
        // chooses nothing, since the free "!" entry locks b before the earlier value is seen.
        Map chosen = new HashMap();
        Set locked = new HashSet();
        if (list == null)
            return chosen;
        for (ListIterator it = list.listIterator(list.size()); it.hasPrevious();) {
            InternalSubst s = (InternalSubst) it.previous();
            if (s.getExpr() != null && !locked.contains(s.getVar()))
                chosen.put(s.getVar(), s);
            if (s.isDefaulted())
                locked.add(s.getVar());
        }
        return chosen;
    }

    /** The value of name with its references replaced; a cycle leaves the reference in place. */
    private static ExprNode resolve(String name, Map raw, Map resolved, Set chain) {
        if (resolved.containsKey(name))
            return (ExprNode) resolved.get(name);
        ExprNode e = (ExprNode) raw.get(name);
        // Missing and ground values need no binding and are cached at once; a cached null marks a
        // name without a value.
        if (e == null || e.isGround()) {
            resolved.put(name, e);
            return e;
        }
        chain.add(name);
        Set vars = new HashSet();
        e.collectVars(vars);
        Map env = new HashMap();
        for (Iterator it = vars.iterator(); it.hasNext();) {
            String v = (String) it.next();
            // With a = b+1 and b = a*2, resolving a gives ((a*2)+1).
            if (chain.contains(v))
                continue;
            ExprNode ve = resolve(v, raw, resolved, chain);
            if (ve != null)
                env.put(v, ve);
        }
        chain.remove(name);
        ExprNode value = e.bind(env);
        // A value found while a cycle is open depends on where the cycle was entered, so only
        // top-level results are cached.
        if (chain.isEmpty())
            resolved.put(name, value);
        return value;
    }

    private static void checkName(String var) throws SubstitutionFormatException {
        // Uses the parser's variable rules, so each accepted name parses back as a Var; an
        // upper-case first letter, which the parser reads as a constant, is rejected.
        if (var == null || var.length() == 0 || !ExprNode.isVarStart(var.charAt(0)))
            throw new SubstitutionFormatException("Bad parameter name [" + var + "]");
        for (int i = 1; i < var.length(); i++)
            if (!ExprNode.isNameChar(var.charAt(i)))
                throw new SubstitutionFormatException("Bad parameter name [" + var + "]");
    }

    private static int indexOutsideQuotes(String s, char c) {
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Inside quotes a backslash skips the next character, so an escaped quote does not end
            // the quoted part; outside quotes a backslash has no effect.
            if (ch == '\\' && quoted)
                i++;
            else if (ch == '"')
                quoted = !quoted;
            else if (ch == c && !quoted)
                return i;
        }
        return -1;
    }
}
