package net.jalnero.smgt.lib.subst;

/** A value that fails to evaluate while parameters are acquired (e.g. a division by zero). */
public class RuntimeSubstException extends RuntimeException {

    public RuntimeSubstException(String msg) {
        super(msg);
    }
}
