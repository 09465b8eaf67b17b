/*
 * Exception with no data fields; the no-argument constructor uses its repository id as the Java
 * message, and the other uses _s verbatim.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.UserException;

/**
 * Supertype: org.omg.CORBA.UserException
 */
public final class OutOfSync extends UserException {
    public OutOfSync() {
        super(OutOfSyncHelper.id());
    }

    public OutOfSync(String _s) {
        super(_s);
    }
}
