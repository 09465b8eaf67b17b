/*
 * Collects user sessions in insertion order; getSessions returns the internal list itself, so
 * changes made through it alter this object, and duplicates or nulls are kept.
 */
package net.jalnero.smgt.sae.session;

import java.util.LinkedList;
import java.util.List;

public class UserSessionList {

    private LinkedList sessions;

    public void addSession( UserSession s ) {
        sessions.add( s );
    }

    public List getSessions() {
        return sessions;
    }

    // initialize data members
    private final void init() {
        sessions = new LinkedList();
    }

    public UserSessionList() {
        super();
        init();
    }
}
