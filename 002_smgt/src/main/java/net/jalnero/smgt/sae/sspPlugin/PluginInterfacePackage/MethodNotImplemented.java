/*
 * Exception with no data fields for an operation the plugin does not provide; the no-argument form
 * uses the repository id as its Java message.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.UserException;

/**
 * Supertype: org.omg.CORBA.UserException
 */
public final class MethodNotImplemented extends UserException {
    public MethodNotImplemented() {
        super(MethodNotImplementedHelper.id());
    }

    public MethodNotImplemented(String _s) {
        super(_s);
    }
}
