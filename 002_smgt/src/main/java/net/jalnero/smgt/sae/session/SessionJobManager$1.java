/*
 * Holds the SessionJobManager passed to its constructor.
 */
package net.jalnero.smgt.sae.session;

final class SessionJobManager$1 {
    final SessionJobManager owner;

    SessionJobManager$1(SessionJobManager manager) {
        owner = manager;
    }
}
