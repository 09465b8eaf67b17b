/*
 * Checked exception type that carries only a message given at construction.
 */
package net.jalnero.smgt.sae.saeimpl;

public class FilterSyntaxError extends Exception {
    public FilterSyntaxError(String s) {
        super(s);
    }
}
