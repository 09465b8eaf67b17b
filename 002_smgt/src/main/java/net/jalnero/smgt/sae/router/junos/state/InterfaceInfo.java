package net.jalnero.smgt.sae.router.junos.state;

import java.util.HashMap;

import net.jalnero.smgt.sae.router.junos.rpc.Interface;

import org.w3c.dom.Element;

/**
 * Policy state of one router interface: its name and router properties, the attachments the role
 * processors made to it (attribute name to attached list), and, until the attachments are
 * created from it, the interface's service (family) element read from the router.
 */
public class InterfaceInfo implements Cloneable {
    String name;
    HashMap attributes;
    Element service;
    private String description;
    private String mtu;
    private String speed;

    /** The id of an interface unit, for configuration operations on it. */
    public static JunosProvisioningId forInterface(String intfName, String unit) {
        return new JunosProvisioningId(Interface.getInterfaceNS(intfName), unit);
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String attachment) {
        return (String) attributes.get(attachment);
    }

    public String getDescription() {
        return description;
    }

    /** The interface name, as shown for the interface. */
    public String getDisplayName() {
        return name;
    }

    /** The MTU, 0 if the router gave none. */
    public int getMtu() {
        return (int) getMtuValue();
    }

    public long getMtuValue() {
        return parse(mtu);
    }

    /** The speed, 0 if the router gave none or not as a number. */
    public long getSpeedValue() {
        return parse(speed);
    }

    private static long parse(String value) {
        try {
            return (value == null) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Equal when the router's view of the interface is the same; attachments are not compared. */
    public boolean equals(Object o) {
        if (!(o instanceof InterfaceInfo)) {
            return false;
        }
        InterfaceInfo i = (InterfaceInfo) o;
        return same(name, i.name) && same(description, i.description) && same(mtu, i.mtu)
            && same(speed, i.speed)
            && (service == null ? i.service == null : i.service != null && service.isEqualNode(i.service));
    }

    private static boolean same(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }

    public Object clone() {
        try {
            InterfaceInfo copy = (InterfaceInfo) super.clone();
            copy.attributes = (HashMap) attributes.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String toString() {
        return name + attributes;
    }

    public InterfaceInfo(Interface intf) {
        name = intf.getName();
        description = intf.getDescription();
        mtu = intf.getMtu();
        speed = intf.getSpeed();
        service = intf.getService();
        attributes = new HashMap();
    }
}
