package net.jalnero.smgt.sae.router.junose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;

/**
 * The SAPs of a router driver, in the order they were registered, found by interface name
 * (several SAPs may share a name; the last registered wins a single lookup) or by ifIndex.
 * Callers synchronize on the driver.
 */
class InterfaceMap {
    private final Set saps = new LinkedHashSet();
    private final Map byName = new HashMap();
    private final Map byIndex = new HashMap();

    private static String nameOf(InterfaceServiceActivationPoint sap) {
        return sap.getICC().getInterfaceName();
    }

    /** Registers sap; false if it was registered already. */
    boolean addInterface(InterfaceServiceActivationPoint sap) {
        if (!saps.add(sap))
            return false;
        List named = (List) byName.get(nameOf(sap));
        if (named == null)
            byName.put(nameOf(sap), named = new ArrayList(1));
        named.add(sap);
        byIndex.put(new Integer(sap.getICC().getIfIndex()), sap);
        return true;
    }

    /** Unregisters sap; false if it was not registered. */
    boolean removeInterface(InterfaceServiceActivationPoint sap) {
        if (!saps.remove(sap))
            return false;
        List named = (List) byName.get(nameOf(sap));
        if (named != null) {
            named.remove(sap);
            if (named.isEmpty())
                byName.remove(nameOf(sap));
        }
        Integer index = new Integer(sap.getICC().getIfIndex());
        if (byIndex.get(index) == sap) {
            byIndex.remove(index);
            // another SAP registered under the same index takes its place
            for (Iterator i = saps.iterator(); i.hasNext();) {
                InterfaceServiceActivationPoint other = (InterfaceServiceActivationPoint) i.next();
                if (other.getICC().getIfIndex() == index.intValue())
                    byIndex.put(index, other);
            }
        }
        return true;
    }

    InterfaceServiceActivationPoint getInterfaceByIndex(int ifIndex) {
        return (InterfaceServiceActivationPoint) byIndex.get(new Integer(ifIndex));
    }

    /** The last registered SAP named ifName, or null. */
    InterfaceServiceActivationPoint getLastInterface(String ifName) {
        List named = (List) byName.get(ifName);
        return named == null ? null : (InterfaceServiceActivationPoint) named.get(named.size() - 1);
    }

    /** The SAPs named ifName; empty if none. */
    List getInterfaces(String ifName) {
        List named = (List) byName.get(ifName);
        return named == null ? new ArrayList() : new ArrayList(named);
    }

    List getAllInterfaces() {
        return new ArrayList(saps);
    }

    int size() {
        return saps.size();
    }
}
