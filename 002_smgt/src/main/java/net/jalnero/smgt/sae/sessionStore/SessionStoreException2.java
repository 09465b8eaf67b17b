package net.jalnero.smgt.sae.sessionStore;

/**
 * <code>SessionStoreException2</code> signals a failure of the session store.
 */

public class SessionStoreException2 extends Exception {

    /**
     * Creates a SessionStoreException2 indicating the cause, and
     * indicating the throwable that triggered it.
     *
     * @param message description of the thrown problem
     * @param source thrown object
     */
    SessionStoreException2(String message, Throwable source) {super(message, source);}

    /**
     * Creates a SessionStoreException2 indicating the cause.
     *
     * @param message description of the thrown problem
     */
    SessionStoreException2(String message) {super(message);}

}
