/*
 * Supplies MINotificationImpl instances to the ORB, either blank or filled from a stream.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA_2_3.portable.InputStream;

public class MINotificationValueFactoryImpl
        implements MINotificationValueFactory
    {
    public java.io.Serializable read_value(InputStream is) {
        // Creates a blank instance, then _read fills the five fields in marshalled order.
        MINotificationImpl result = new MINotificationImpl();
        result._read(is);
        return (java.io.Serializable)result;
    }

    public MINotification create() {
        return new MINotificationImpl();
    }
    }
