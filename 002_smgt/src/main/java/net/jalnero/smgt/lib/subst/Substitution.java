package net.jalnero.smgt.lib.subst;

/**
 * A parameter substitution: a variable with an optional value expression, written
 * <code>var[:rename] [= value] [!] [# comment]</code>. A trailing "!" marks the value as
 * defaulted. toString() gives text that the engine parses back to an equal substitution.
 */
public interface Substitution {

    /** The variable name. */
    String getVar();

    /** The value expression as text, or null when the variable is free. */
    String getVal();

    /** True when the value holds no variable reference, so it can be evaluated. */
    boolean isGrounding();

    /** Evaluates a grounded value; throws when it cannot be evaluated (e.g. 1/0, "a"*2). */
    void validate() throws SubstitutionFormatException;
}
