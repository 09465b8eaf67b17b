/*
 * Factory contract for building empty MINotification values on request.
 */
package net.jalnero.smgt.sysman.mi;

public interface MINotificationValueFactory extends org.omg.CORBA.portable.ValueFactory {
        MINotification create();
    }
