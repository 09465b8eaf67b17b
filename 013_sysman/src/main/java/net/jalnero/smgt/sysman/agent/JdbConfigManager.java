/*
 * Builds LdapConnection objects for the JDBs listed in system properties and caches them, and
 * tells whether a host name refers to this machine. The list is parsed on the first
 * getAllLdapConnections call, and that same array is returned afterwards, so later property
 * changes are not seen. getBaseDn reads its property again on every call.
 */
package net.jalnero.smgt.sysman.agent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.sysman.agent.mibimpl.JdbSnmpConstants;

/**
 * The JDBs (LDAP servers) the agent monitors, from system properties: sysman.jdb.urls (ldap://
 * host:port URLs separated by commas; the position is the slot), sysman.jdb.principal and
 * sysman.jdb.credentials, sysman.jdb.base-dn (default o=UMC).
 */
public class JdbConfigManager
{
    public static final String PREFIX = "sysman.jdb.";

    private static final JdbConfigManager instance = new JdbConfigManager();

    /**
     * Null until the first getAllLdapConnections call; guarded by that synchronized method.
     */
    private LdapConnection[] connections;

    public static JdbConfigManager getInstance()
    {
        return instance;
    }

    public synchronized LdapConnection[] getAllLdapConnections()
    {
        if (connections == null)
        {
            List list = new ArrayList();
            String urls = System.getProperty(PREFIX + "urls", "").trim();
            // An unset or blank property yields an empty array; spaces around the commas are
            // dropped.
            String[] each = urls.length() == 0 ? new String[0] : urls.split("\\s*,\\s*");
            for (int i = 0; i < each.length; i++)
            {
                boolean secure = each[i].startsWith("ldaps://");
                String hostPort = each[i].substring(each[i].indexOf("//") + 2).replaceAll("/.*", "");
                int colon = hostPort.lastIndexOf(':');
                list.add(new LdapConnection(colon < 0 ? hostPort : hostPort.substring(0, colon),
                        colon < 0 ? (secure ? 636 : 389) : Integer.parseInt(hostPort.substring(colon + 1)),
                        i, System.getProperty(PREFIX + "principal"),
                        System.getProperty(PREFIX + "credentials"), secure,
                        secure ? "net.jalnero.smgt.lib.des.JdbSSLSocketFactory" : null));
            }
            connections = (LdapConnection[]) list.toArray(new LdapConnection[list.size()]);
        }
        return connections;
    }

    public String getBaseDn()
    {
        return System.getProperty(PREFIX + JdbSnmpConstants.SM_BASEDN, JdbSnmpConstants.DEFAULT_BASE_DN);
    }

    /** True for a name of this machine: localhost, a loopback or one of its interfaces' addresses. */
    public static boolean isLocalHost(String hostName)
    {
        try
        {
            InetAddress address = InetAddress.getByName(hostName);
            // getByName may run a DNS lookup; any failure, such as an unknown name, counts as not
            // local.
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private JdbConfigManager()
    {
    }
}
