package net.jalnero.smgt.lib.subst;

/** A substitution text or value that cannot be parsed or evaluated. */
public class SubstitutionFormatException extends Exception {

    public SubstitutionFormatException(String msg) {
        super(msg);
    }
}
