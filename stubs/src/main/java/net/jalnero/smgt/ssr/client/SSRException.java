package net.jalnero.smgt.ssr.client;

/**
 * Stand-in for the SSR (session state register) client library: a failed SSR operation.
 */
public class SSRException extends Exception {

    public SSRException(String msg) {
        super(msg);
    }
}
