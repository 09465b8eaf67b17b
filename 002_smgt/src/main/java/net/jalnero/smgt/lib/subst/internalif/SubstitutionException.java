package net.jalnero.smgt.lib.subst.internalif;

/** An expression that cannot be evaluated (ungrounded, wrong types, division by zero). */
public class SubstitutionException extends Exception {

    public SubstitutionException(String msg) {
        super(msg);
    }
}
