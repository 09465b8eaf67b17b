/*
 * Finds NIC services through configuration namespaces. Data types come from an admin proxy built
 * from the first "adminEndpoint" value found among the "/hosts/" children of the root. Resolver
 * names are the "/realms/" children that carry a "queryEndpoint" property. Both paths list the
 * root's group members through the config manager and filter them by name prefix.
 */
package net.jalnero.smgt.gateway.nic.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;

public class DynamicInfoAccessor {

    private static LogWriter error = LogWriter.getLogWriter(
            "DynamicInfoAccessor", (byte) 50);

    private NicAdminImpl admin;

    private ConfigMgr confMan;

    private ORB theOrb;

    /**
     * Returns null rather than an empty list when reading the config fails. A single failing
     * getConfig call inside the loop therefore discards the whole result. A null propName accepts
     * every namespace that matches the prefix.
     */
    private final List getChildrenNS(String parentNS, String prefix,
            String propName) {
        List components = null;
        try {
            Set members = confMan.getGroupMembership(parentNS);
            components = new ArrayList();
            Iterator it = members.iterator();
            while (it.hasNext()) {
                String ns = it.next().toString();
                if (ns.startsWith(prefix)
                        && (propName == null || confMan.getConfig(ns).get(
                                propName) != null)) {
                    components.add(ns);
                }
            }
        } catch (ConfigUnavailableException e) {
            error.println("Failed to access chidlren namespaces of root "
                    + parentNS + " due to " + e);
            components = null;
        }
        return components;
    }

    /**
     * Stops at the first namespace whose property is non-null, following the list's iteration
     * order. A namespace whose config cannot be read is logged and skipped.
     */
    private final String getFirstPropValue(List namespaces, String propName) {
        String ns = null;
        String propValue = null;
        Properties props;
        Iterator it = namespaces.iterator();
        while (it.hasNext() && propValue == null) {
            ns = (String) it.next();
            try {
                props = confMan.getConfig(ns);
                propValue = (String) props.get(propName);
            } catch (ConfigUnavailableException e) {
                error.println("Failed to access configuration for namespace "
                        + ns + " due to " + e);
            }
        }
        return propValue;

    }

    /**
     * The proxy is cached in admin after the first success, so later calls reuse it. A failed
     * lookup leaves admin null, and the next call tries again.
     */
    private final NicAdminImpl getNicAdmin() throws NicException {
        if (admin == null) {
            List hosts = getChildrenNS("/", "/hosts/", null);
            if (hosts == null || hosts.size() == 0) {
                throw new NicException(
                        "No running NIC host connetced to this directory.");
            }
            String ior = getFirstPropValue(hosts, "adminEndpoint");
            if (ior == null) {
                throw new NicException(
                        "No running NIC host connetced to this directory.");
            }
            admin = new NicAdminImpl(theOrb, ior);
        }
        return admin;
    }

    public String[] getDataTypes() throws NicException {
        return getNicAdmin().getDataTypes();
    }

    /**
     * Unlike getNicAdmin, a config failure here yields an empty array instead of an exception.
     */
    public String[] getResolvers() {
        List resolvers = getChildrenNS("/", "/realms/", "queryEndpoint");
        String[] ary = null;
        if (resolvers != null) {
            ary = new String[resolvers.size()];
            ary = (String[]) resolvers.toArray(ary);
        } else {
            ary = new String[0];
        }
        return ary;
    }

    private final void clearOrb() {
        theOrb = null;
    }

    public DynamicInfoAccessor(ConfigMgr aConfMan, ORB orb) {
        clearOrb();
        confMan = aConfMan;
        theOrb = orb;
    }

}
