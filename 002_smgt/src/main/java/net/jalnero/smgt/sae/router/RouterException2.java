/*
 * Checked exception carrying an optional message.
 */
package net.jalnero.smgt.sae.router;

public class RouterException2
    extends Exception {

    public RouterException2 () {
        super();
    }

    public RouterException2 (String msg) {
        super(msg);
    }

}
