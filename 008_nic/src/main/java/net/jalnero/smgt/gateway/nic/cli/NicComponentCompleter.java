/*
 * Supplies CLI completion candidates for NIC commands and attributes, chosen by the META_NODE
 * entry of the environment map. Data types and component names come from an admin feature, locator
 * names come from an access feature, and scenario names come from a configuration manager built
 * from nic.properties. Each source is created on first use and cached. The candidates are filtered
 * by the typed prefix, and any failure is logged while the list collected so far is returned.
 */
package net.jalnero.smgt.gateway.nic.cli;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.cli.Completer;
import net.jalnero.smgt.cli.tree.meta.om.CliArgument;
import net.jalnero.smgt.cli.tree.meta.om.CliAttribute;
import net.jalnero.smgt.gateway.nic.cli.commands.Commands;
import net.jalnero.smgt.gateway.nic.protocol.NicAccess;
import net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * A <code>NicComponentCompleter</code> - completer for NIC.
 */
public class NicComponentCompleter implements Completer {

    private static final LogWriter error = LogWriter.getLogWriter("NicComponentCompleter", (byte) 50);

    private static final LogWriter debug = LogWriter.getLogWriter("NicComponentCompleter", (byte) 10);

    /**
     * Created on the first completion that needs it and reused for all later ones.
     */
    private NicAccess access;
    private NicAdminImpl admin;

    private ConfigMgr configMgr = null;

    /**
     * The slot is used only when the admin feature is first created. Later calls return the cached
     * instance whatever slot is passed.
     */
    private final NicAdminImpl getNicAdmin(int slot) {
        if (admin == null) {
            admin = Commands.initAdminFeature(slot);
        }

        return admin;
    }

    private final NicAccess getNicAccess(int slot) {
        if (access == null) {
            access = Commands.initAccessFeature(slot);
        }

        return access;
    }

    /**
     * Synchronized, so only one thread builds the manager. The build copies the static DN base
     * from nic.properties, or the default shown, into the key the config library reads. Any
     * exception leaves configMgr null, so the next call tries again.
     */
    private final synchronized ConfigMgr getConfig(CliAttribute attr) {
        try {
            if (configMgr == null) {
                Properties props = new Properties();
                FileInputStream in = new FileInputStream(new File("../nic/etc/nic.properties"));
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                String staticDn = props.getProperty("nic.staticConfigDN.base",
                        "l=NIC, ou=staticConfiguration, ou=Configuration, o=Management,o=umc");
                props.put("Config.net.jalnero.smgt.lib.config.staticConfigDN", staticDn);
                // The properties given to the factory therefore carry no dynamic configuration DN.
                props.remove("Config.net.jalnero.smgt.lib.config.dynamicConfigDN");

                configMgr = ConfigMgrFactory.getConfigMgr(props);
            }
        } catch (Exception ignore) {
        }

        return configMgr;
    }

    private final String[] getScenarioNames(CliAttribute attr, Map env) {
        String[] values = null;

        ConfigMgr mgr = getConfig(attr);

        String type = "/";

        try {
            if (mgr != null) {
                Set set = mgr.getGroupMembership(type, false);
                values = new String[set.size()];
                set.toArray(values);
            }
        } catch (ConfigUnavailableException ignore) {
        }

        // Null when no manager could be built or the group lookup failed, and the completer then
        // offers nothing.
        return values;
    }

    public Collection complete(Map env, String val) {
        List completions = new ArrayList();

        try {
            String[] values = null;
            String[] locators = null;
            String[] others = null;
            boolean removeDel = false;

            Object mn = env.get("META_NODE");

            if (debug.isActive()) {
                debug.println("Getting completers for " + mn);
            }

            if (mn instanceof CliAttribute) {
                CliAttribute attr = (CliAttribute) mn;
                // key-type and value-type complete to data types, scenario-name completes to
                // scenario names, and any other attribute completes to realm component names.
                if (attr.getName().equals("key-type") || attr.getName().equals("value-type")) {
                    values = getNicAdmin(0).getDataTypes();
                } else if (attr.getName().equals("scenario-name")) {
                    values = getScenarioNames(attr, env);
                    // Makes the final loop strip one leading slash from each name, so "/s1" is
                    // offered as "s1".
                    removeDel = true;
                } else {
                    values = getNicAdmin(0).getComponentNames("/realms/*");
                }

            } else {
                // Any node that is not a CliAttribute is cast to CliArgument. A different node
                // type throws ClassCastException, which the catch below logs.
                CliArgument arg = (CliArgument) mn;
                String type = (arg == null) ? "" : (arg.getCommand().getName().equals("resolver") ? "/realms/*"
                        : (arg.getCommand().getName().equals("agent") ? "/agents/*" : null));

                if (type != null) {
                    NicAdminImpl nicAdmin = getNicAdmin(0);
                    others = nicAdmin.getComponentNames(type);
                }

                // Locator names are fetched for a null argument or for one named locator, and they
                // are placed after any component names.
                if (arg == null || arg.getName().equals("locator")) {
                    NicAccess access = getNicAccess(0);
                    locators = access.getFeatureNames("NicLocator");
                }

                if (others != null) {
                    if (locators != null) {
                        int size = others.length + locators.length;
                        values = new String[size];

                        System.arraycopy(others, 0, values, 0, others.length);
                        System.arraycopy(locators, 0, values, others.length, locators.length);
                    } else {
                        values = others;
                    }
                } else {
                    values = locators;
                }
            }

            // The null check covers sources that returned nothing, such as scenario names when no
            // config manager exists.
            for (int i = 0; values != null && (i < values.length); i++) {
                String curName = values[i];

                if (removeDel && curName.startsWith("/")) {
                    curName = curName.substring(1);
                }

                // A null prefix accepts every name. Otherwise "re" keeps "realm1" but drops
                // "agent1".
                if ((val == null) || ((curName.length() >= val.length()) && curName.startsWith(val))) {
                    completions.add(new Entry(curName, ""));
                }
            }
        } catch (Throwable xcp) {
            // Catching Throwable lets a failing admin, access or cast still return the list, which
            // may be empty, instead of ending completion with an exception.
            error.println("Failed to complete " + val + " due to " + xcp);
        }

        return completions;
    }
}
