/*
 * User exception that carries a text message. Each constructor passes the repository id from
 * UnknownRouterHelper to the superclass, and the two-argument form appends the detail after a
 * space.
 */
package net.jalnero.smgt.sae.event;

public final class UnknownRouter extends org.omg.CORBA.UserException {
    public String message = "";

    public UnknownRouter() {
        super(UnknownRouterHelper.id());
    } // ctor

    public UnknownRouter(String _detail, String _message) {
        super(UnknownRouterHelper.id() + ' ' + _detail);
        message = _message;
    } // ctor

    public UnknownRouter(String _message) {
        super(UnknownRouterHelper.id());
        message = _message;
    } // ctor
} // class UnknownRouter
