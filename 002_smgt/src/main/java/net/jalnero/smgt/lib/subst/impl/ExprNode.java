/*
 * Represents parameter value expressions as node trees and parses text into them. A
 * recursive-descent Parser builds the nodes. bind replaces variables from an environment and folds
 * each ground operation on the way back up. eval reduces a ground tree to a literal or a list of
 * literals. evaluate and variablesOf combine these steps for callers, and toString prints text
 * that parse reads back to the same value.
 */
package net.jalnero.smgt.lib.subst.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.internalif.Expr;
import net.jalnero.smgt.lib.subst.internalif.ListExpr;
import net.jalnero.smgt.lib.subst.internalif.SubstitutionException;

/**
 * The value expressions and their parser. Grammar:
 * <pre>
 *   expr    := term (('+' | '-') term)*
 *   term    := unary (('*' | '/') unary)*
 *   unary   := '-' unary | primary
 *   primary := number | "string" | [expr, ...] | (expr) | variable | constant
 * </pre>
 * A variable starts with '?' or a lower-case letter; a constant with an upper-case letter (an
 * interface name such as FastEthernet3/0.1); a number that holds dots (an IP address such as
 * 10.1.2.3, or 10.1.0.0/16) is a constant too.
 */
public abstract class ExprNode implements Expr {

    /** Adds the names of the variables referenced. */
    abstract void collectVars(Set vars);

    /** Replaces the variables bound in env (name to ExprNode) and folds what becomes ground. */
    abstract ExprNode bind(Map env);

    /**
     * Walks the whole subtree on each call, and fold calls it at every level that bind rebuilds.
     */
    public boolean isGround() {
        Set s = new java.util.HashSet();
        collectVars(s);
        return s.isEmpty();
    }

    /** Evaluates to a Num, Str, Const or ListNode. */
    abstract ExprNode eval() throws SubstitutionException;

    /**
     * Var inherits this, so asking an unbound variable for its text throws through Var.eval.
     */
    public String stringValue() throws SubstitutionException {
        return eval().stringValue();
    }

    // ---------------------------------------------------------------- nodes

    static final class Num extends ExprNode {
        final long value;
        Num(long v) { value = v; }
        void collectVars(Set vars) { }
        ExprNode bind(Map env) { return this; }
        ExprNode eval() { return this; }
        public String stringValue() { return Long.toString(value); }
        /**
         * A negative value prints as -5, which parse reads back as Neg of 5: the same value in a
         * different tree.
         */
        public String toString() { return Long.toString(value); }
    }

    static final class Str extends ExprNode {
        final String value;
        Str(String v) { value = v; }
        void collectVars(Set vars) { }
        ExprNode bind(Map env) { return this; }
        ExprNode eval() { return this; }
        public String stringValue() { return value; }
        /**
         * Backslash-escapes quotes and backslashes, the inverse of Parser.string: the value a"b
         * prints as "a\"b".
         */
        public String toString() {
            StringBuffer b = new StringBuffer("\"");
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '"' || c == '\\')
                    b.append('\\');
                b.append(c);
            }
            return b.append('"').toString();
        }
    }

    static final class Const extends ExprNode {
        final String value;
        Const(String v) { value = v; }
        void collectVars(Set vars) { }
        ExprNode bind(Map env) { return this; }
        ExprNode eval() { return this; }
        public String stringValue() { return value; }
        public String toString() { return value; }
    }

    static final class Var extends ExprNode {
        final String name;
        Var(String n) { name = n; }
        void collectVars(Set vars) { vars.add(name); }
        ExprNode bind(Map env) {
            ExprNode e = (ExprNode) env.get(name);
            // The bound node replaces the variable as it is; variables inside it are not looked up
            // in env again.
            return e == null ? this : e;
        }
        ExprNode eval() throws SubstitutionException {
            throw new SubstitutionException("No value for parameter " + name);
        }
        public String toString() { return name; }
    }

    static final class Neg extends ExprNode {
        final ExprNode operand;
        Neg(ExprNode e) { operand = e; }
        void collectVars(Set vars) { operand.collectVars(vars); }
        ExprNode bind(Map env) { return fold(new Neg(operand.bind(env))); }
        ExprNode eval() throws SubstitutionException {
            ExprNode v = operand.eval();
            if (!(v instanceof Num))
                throw new SubstitutionException("Cannot negate " + v);
            return new Num(-((Num) v).value);
        }
        public String toString() { return "-" + operand; }
    }

    static final class BinOp extends ExprNode {
        final char op;
        final ExprNode left, right;
        BinOp(char op, ExprNode l, ExprNode r) { this.op = op; left = l; right = r; }
        void collectVars(Set vars) { left.collectVars(vars); right.collectVars(vars); }
        /**
         * Rebuilding and then folding turns a grounded operation into its value, e.g. a*2 with a
         * bound to 3 becomes the Num 6.
         */
        ExprNode bind(Map env) { return fold(new BinOp(op, left.bind(env), right.bind(env))); }
        ExprNode eval() throws SubstitutionException {
            ExprNode l = left.eval();
            ExprNode r = right.eval();
            if (l instanceof Num && r instanceof Num) {
                // Arithmetic is on long and wraps on overflow without error; division truncates
                // toward zero, so 7/2 is 3 and -7/2 is -3.
                long a = ((Num) l).value, b = ((Num) r).value;
                switch (op) {
                case '+': return new Num(a + b);
                case '-': return new Num(a - b);
                case '*': return new Num(a * b);
                default:
                    if (b == 0)
                        throw new SubstitutionException("Division by zero in " + this);
                    return new Num(a / b);
                }
            }
            // Addition with a string on either side concatenates text, so "a"+1 gives a1 and
            // "x"+Eth0 gives xEth0; any other mix, such as a constant with a number or anything
            // with a list, throws.
            if (op == '+' && (l instanceof Str || r instanceof Str)
                    && !(l instanceof ListNode) && !(r instanceof ListNode))
                return new Str(l.stringValue() + r.stringValue());
            throw new SubstitutionException("Operator " + op + " does not apply to " + l + " and " + r);
        }
        public String toString() {
            return "(" + left + op + right + ")";
        }
    }

    static final class ListNode extends ExprNode implements ListExpr {
        final List elements;
        ListNode(List e) { elements = e; }
        void collectVars(Set vars) {
            for (Iterator it = elements.iterator(); it.hasNext();)
                ((ExprNode) it.next()).collectVars(vars);
        }
        /**
         * Elements are bound and folded one by one; the list itself stays a ListNode, as eval
         * likewise returns a list of evaluated elements.
         */
        ExprNode bind(Map env) {
            List l = new ArrayList(elements.size());
            for (Iterator it = elements.iterator(); it.hasNext();)
                l.add(((ExprNode) it.next()).bind(env));
            return new ListNode(l);
        }
        ExprNode eval() throws SubstitutionException {
            List l = new ArrayList(elements.size());
            for (Iterator it = elements.iterator(); it.hasNext();)
                l.add(((ExprNode) it.next()).eval());
            return new ListNode(l);
        }
        public int size() { return elements.size(); }
        public Iterator iterator() { return Collections.unmodifiableList(elements).iterator(); }
        /**
         * Joins element values with a bare comma, where toString uses brackets and ", ": [1, "a",
         * 2+3] gives 1,a,5 here.
         */
        public String stringValue() throws SubstitutionException {
            StringBuffer b = new StringBuffer();
            for (Iterator it = elements.iterator(); it.hasNext();) {
                b.append(((ExprNode) it.next()).stringValue());
                if (it.hasNext())
                    b.append(',');
            }
            return b.toString();
        }
        public String toString() {
            StringBuffer b = new StringBuffer("[");
            for (Iterator it = elements.iterator(); it.hasNext();) {
                b.append(it.next());
                if (it.hasNext())
                    b.append(", ");
            }
            return b.append(']').toString();
        }
    }

    /** Folds a ground operation to its value; one that fails to evaluate stays as written. */
    static ExprNode fold(ExprNode e) {
        if (!e.isGround())
            return e;
        // A failed evaluation keeps the written operation, e.g. 1/0 stays (1/0), so the error
        // surfaces only when the value is evaluated later, not during binding.
        try {
            return e.eval();
        } catch (SubstitutionException ex) {
            return e;
        }
    }

    // ---------------------------------------------------------------- parser

    static boolean isVarStart(char c) {
        // Any lower-case letter, not only ASCII, starts a variable; an upper-case start makes a
        // constant instead.
        return c == '?' || Character.isLowerCase(c);
    }

    static boolean isNameChar(char c) {
        // Dots and '?' count as name characters, so a.b is one variable name.
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '?';
    }

    /** The names of the variables an expression text refers to. */
    public static Set variablesOf(String text) throws SubstitutionFormatException {
        Set vars = new java.util.LinkedHashSet();
        // Names come in order of first appearance, left operand before right: b*a+b gives b, then
        // a.
        parse(text).collectVars(vars);
        return vars;
    }

    /**
     * Evaluates an expression text, its variables taking the values of the map (expression
     * texts, or the substitutions that hold them); throws when a variable has no value or the
     * result cannot be computed.
     */
    public static String evaluate(String text, Map values) throws SubstitutionFormatException {
        // Values are bound one level deep: with a = "b*2" and b = "3", evaluating a+1 fails with
        // no value for b, because the text bound for a is not resolved in turn. A variable missing
        // from values, or mapped to null, stays unbound and fails the same way.
        Map env = new java.util.HashMap();
        Set vars = variablesOf(text);
        for (Iterator it = vars.iterator(); it.hasNext();) {
            String v = (String) it.next();
            Object val = values.get(v);
            // A Substitution without a value counts as missing.
            if (val instanceof Substitution)
                val = ((Substitution) val).getVal();
            if (val != null)
                env.put(v, parse(val.toString()));
        }
        try {
            return parse(text).bind(env).eval().stringValue();
        } catch (SubstitutionException e) {
            // Evaluation errors are rethrown as the checked format exception, keeping only the
            // message.
            throw new SubstitutionFormatException(e.getMessage());
        }
    }

    /** Parses a whole value expression. */
    public static ExprNode parse(String text) throws SubstitutionFormatException {
        // Empty or blank text fails with "value expected"; text left over after a complete
        // expression, as in "1 2", fails at its offset.
        Parser p = new Parser(text);
        ExprNode e = p.expr();
        p.skipBlanks();
        if (p.pos < text.length())
            throw p.error("unexpected '" + text.charAt(p.pos) + "'");
        return e;
    }

    private static final class Parser {
        final String s;
        int pos;

        Parser(String s) { this.s = s; }

        SubstitutionFormatException error(String what) {
            return new SubstitutionFormatException("Bad value [" + s + "] at " + pos + ": " + what);
        }

        void skipBlanks() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
                pos++;
        }

        /**
         * Skips blanks first, so whitespace may precede any operator or bracket; the position
         * moves only on a match.
         */
        boolean take(char c) {
            skipBlanks();
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        /**
         * Looping, rather than recursing on the right, groups equal-precedence operators from the
         * left: 8-2-1 builds ((8-2)-1), which is 5.
         */
        ExprNode expr() throws SubstitutionFormatException {
            ExprNode e = term();
            for (;;) {
                if (take('+'))
                    e = new BinOp('+', e, term());
                else if (take('-'))
                    e = new BinOp('-', e, term());
                else
                    return e;
            }
        }

        ExprNode term() throws SubstitutionFormatException {
            ExprNode e = unary();
            for (;;) {
                if (take('*'))
                    e = new BinOp('*', e, unary());
                else if (take('/'))
                    e = new BinOp('/', e, unary());
                else
                    return e;
            }
        }

        /**
         * Binds tighter than * and / and may repeat: 2--3 parses as 2 - (-3), which is 5.
         */
        ExprNode unary() throws SubstitutionFormatException {
            if (take('-'))
                return new Neg(unary());
            return primary();
        }

        ExprNode primary() throws SubstitutionFormatException {
            skipBlanks();
            if (pos >= s.length())
                throw error("value expected");
            char c = s.charAt(pos);
            if (c == '(') {
                pos++;
                ExprNode e = expr();
                if (!take(')'))
                    throw error("')' expected");
                return e;
            }
            if (c == '[') {
                pos++;
                List l = new ArrayList();
                // Checking for ']' first lets [] give an empty list; a trailing comma, as in [1,],
                // fails in primary.
                if (!take(']')) {
                    do {
                        l.add(expr());
                    } while (take(','));
                    if (!take(']'))
                        throw error("']' expected");
                }
                return new ListNode(l);
            }
            if (c == '"')
                return string();
            int start = pos;
            if (Character.isDigit(c)) {
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
                    pos++;
                String t = s.substring(start, pos);
                // A digit run without a dot is a Num; one holding any dot stays text, so 1.5 is a
                // Const, not a fraction.
                if (t.indexOf('.') < 0) {
                    try {
                        return new Num(Long.parseLong(t));
                    } catch (NumberFormatException e) {
                        throw error("number out of range");
                    }
                }
                // an address, with an optional prefix length
                if (pos < s.length() && s.charAt(pos) == '/' && pos + 1 < s.length()
                        && Character.isDigit(s.charAt(pos + 1))) {
                    pos++;
                    while (pos < s.length() && Character.isDigit(s.charAt(pos)))
                        pos++;
                }
                return new Const(s.substring(start, pos));
            }
            if (isVarStart(c)) {
                while (pos < s.length() && isNameChar(s.charAt(pos)))
                    pos++;
                return new Var(s.substring(start, pos));
            }
            // Constants also take '/' and ':', so A/2 is the constant text A/2, not a division.
            if (Character.isUpperCase(c)) {
                while (pos < s.length() && (isNameChar(s.charAt(pos)) || s.charAt(pos) == '/'
                        || s.charAt(pos) == ':'))
                    pos++;
                return new Const(s.substring(start, pos));
            }
            throw error("unexpected '" + c + "'");
        }

        ExprNode string() throws SubstitutionFormatException {
            StringBuffer b = new StringBuffer();
            pos++;
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '"')
                    return new Str(b.toString());
                // A backslash takes the next character literally; a backslash at the very end is
                // kept, and the string then reports unterminated.
                if (c == '\\' && pos < s.length())
                    c = s.charAt(pos++);
                b.append(c);
            }
            throw error("unterminated string");
        }
    }
}
