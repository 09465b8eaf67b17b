/*
 * RouterException subtype taking only a message; RouterException handlers catch it.
 */
package net.jalnero.smgt.sae.router;

public class RouterInitException
    extends RouterException {

    public RouterInitException (String msg) {
        super(msg);
    }

}
