/*
 * A closed set of four interface kinds, each with a name and a numeric type; the private
 * constructor keeps any other instance from being made. readResolve maps a deserialized copy back
 * onto the constant of the same name, so comparing with == still works after serialization.
 */
package net.jalnero.smgt.policy.meta;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The kind of interface a service activation point stands for; with the router type
 * it selects the translation registry.
 */
public final class InterfaceCapabilities implements Serializable {
    static final long serialVersionUID = 1L;

    public static final InterfaceCapabilities IPV4 = new InterfaceCapabilities("ipv4", 0);
    public static final InterfaceCapabilities IPV6 = new InterfaceCapabilities("ipv6", 1);
    public static final InterfaceCapabilities L2TP = new InterfaceCapabilities("l2tp", 2);
    public static final InterfaceCapabilities IO2 = new InterfaceCapabilities("io2", 3);

    private final String name;
    private final int interfaceType;

    private InterfaceCapabilities(String name, int interfaceType) {
        this.name = name;
        this.interfaceType = interfaceType;
    }

    /** 0 IPv4, 1 IPv6, 2 L2TP, 3 PacketCable (IO2). */
    public int getInterfaceType() {
        return interfaceType;
    }

    public String toString() {
        return name;
    }

    private Object readResolve() throws ObjectStreamException {
        InterfaceCapabilities[] all = {IPV4, IPV6, L2TP, IO2};
        for (int i = 0; i < all.length; i++)
            if (all[i].name.equals(name))
                return all[i];
        // A name that matches no constant keeps the deserialized object as it is.
        return this;
    }
}
