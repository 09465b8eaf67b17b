package net.jalnero.smgt.licSvr.util;

/*
 * Stand-in (stubs/): part of the licence server's client library, written from its use in
 * sae/license/LicenseClient.
 */

/** The challenge-response exchange failed on the client side (bad or stale answer, unknown peer). */
public class CHAPServerException extends Exception {
    public CHAPServerException(String message) {
        super(message);
    }
}
