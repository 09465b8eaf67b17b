/*
 * Serves the SNMP table of directory-server details (version, start and current time, replication
 * mode), one row per LDAP connection from JdbConfigManager. Every get, get-next or set first calls
 * updateEntries, which rebuilds the table at most once per JdbSnmpConstants.UPDATE_FREQUENCY. A
 * rebuild queries "cn=monitor" for the time and version attributes and the replica config entry
 * for the mode, then stamps each refreshed row. Rows not stamped in that pass are dropped. The
 * single instance is built when the class loads, and its constructor runs the first rebuild, so
 * loading the class already contacts every configured server.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sysman.agent.JdbConfigManager;
import net.jalnero.smgt.sysman.agent.LdapConnection;
import net.jalnero.smgt.sysman.agent.LdapSearch;
import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbServerInfoTable;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxJdbDirectoryMode;

public class JuniSdxJdbServerInfoTableImpl extends JuniSdxJdbServerInfoTable {

    static public LogWriter error = 
        LogWriter.getLogWriter("JuniSdxJdbServerInfoTable", (byte) 50);

    static public LogWriter info =
        LogWriter.getLogWriter("JuniSdxJdbServerInfoTable", (byte) 20);

    /**
     * Built eagerly at class load; the private constructor calls init, so the first LDAP refresh
     * happens here rather than on the first SNMP request.
     */
    static private JuniSdxJdbServerInfoTableImpl m_instance =
        new JuniSdxJdbServerInfoTableImpl();  

    /* last update time */
    private long m_lastUpdateTime = 0;

    // entries keyed by the server's host and port
    private Map m_internalJdbIpToInfoEntry = new HashMap();
 
    static public JuniSdxJdbServerInfoTableImpl getInstance() {
        return m_instance;
    }

    /**
     * Synchronized so that two concurrent requests cannot both rebuild the table; the interval
     * check is repeated here under the lock because updateEntries checks it without locking.
     */
    private final synchronized void updateServerInfoTable() {
        long updateTime = System.currentTimeMillis();

        if (updateTime - m_lastUpdateTime < JdbSnmpConstants.UPDATE_FREQUENCY) {
            return;
        }

        // One timestamp is shared by every row refreshed in this pass and by the stale sweep, so a
        // refreshed row carries exactly updateTime and survives the strict "<" test in
        // removeStaleEntries.
        updateTime = System.currentTimeMillis();

        updateTable(updateTime);

        removeStaleEntries(updateTime);

        // Recorded only after the sweep, so a request arriving mid-rebuild waits on the lock and
        // then sees the new time and skips a second rebuild.
        m_lastUpdateTime = updateTime;
    }
    
    /**
     * initialize the JDB serverinfo table.
     */
    protected void init() {
        updateServerInfoTable();
    }

    private final void updateTable(long updateTime) {
        JuniSdxJdbServerInfoEntryImpl serverInfoEntry;

        LdapConnection[] conns = getLdapConnection();

        if (conns == null) {
            return;
        }

        // A failure on one connection is logged and the loop moves on; that row is not stamped and
        // is therefore removed by the sweep of the same pass.
        for (int i = 0; i < conns.length; i++) {
            try {
                String basicUrl = conns[i].getHostAndPort();
                serverInfoEntry = getEntry(basicUrl, conns[i].getSlot());
                updateEntry(conns[i], serverInfoEntry, updateTime);
            } catch (Exception ex) {
                if (error.isActive()) {
                    error.println("Problem when updating Jdb serverInfo table", ex);
                }
            }
        }
    }

    /**
     * Rows are keyed by host and port, not by slot; the index argument is used only when a row is
     * first created, so a later change of slot for the same host keeps the old index.
     */
    private final JuniSdxJdbServerInfoEntryImpl getEntry(String iPAddress, int index) {

        JuniSdxJdbServerInfoEntryImpl serverInfoEntry =
            (JuniSdxJdbServerInfoEntryImpl) m_internalJdbIpToInfoEntry.get(iPAddress);

        if (serverInfoEntry == null) {
            serverInfoEntry = new JuniSdxJdbServerInfoEntryImpl(index);
            m_internalJdbIpToInfoEntry.put(iPAddress, serverInfoEntry);
            // Registers the new row with the base table so SNMP walks can reach it; the map and
            // the base table must stay in step, which removeStaleEntries also keeps.
            addEntry(serverInfoEntry);
        }
 
        return serverInfoEntry;
    }

    private final void removeStaleEntries(long updateTime) {
        // remove stale dbserver info entries
        Iterator itor = m_internalJdbIpToInfoEntry.values().iterator();
        while (itor.hasNext()) {
            JuniSdxJdbServerInfoEntryImpl staleEntry = 
                (JuniSdxJdbServerInfoEntryImpl) itor.next();

            // Example: a server that answered at time 1000 but threw at time 2000 still holds 1000
            // < 2000, so it is removed from both the base table and the map; a later successful
            // pass recreates it through getEntry.
            if (staleEntry.get_lastUpdateTime() < updateTime) {
                removeEntry(staleEntry); 
                itor.remove();
            }
        }
    }
     
    private final void updateEntry(
            LdapConnection conn,
            JuniSdxJdbServerInfoEntryImpl serverInfoEntry,
            long updateTime)
    throws javax.naming.NamingException {

        // Order matters only for the stamp: set_lastUpdateTime runs last, so if fillEntry throws,
        // the row stays unstamped and is swept. A failure in updateEntryMode never prevents the
        // stamp, because that method handles its own errors.
        fillEntry(conn, serverInfoEntry);
        updateEntryMode(conn, serverInfoEntry, JdbConfigManager.getInstance()
            .getBaseDn());
        serverInfoEntry.set_lastUpdateTime(updateTime);
    }

    private final void fillEntry(
            LdapConnection conn, 
            JuniSdxJdbServerInfoEntryImpl serverInfoEntry) 
    throws NamingException {
        // get attributes from ldapsearch
        Attributes attributes = LdapSearch.getInstance().getAttributes(conn,
            "cn=monitor",
            JdbSnmpConstants.SERVER_INFO_ATTR);

        NamingEnumeration namingEmt = attributes.getAll();
        while (namingEmt.hasMore()) {
            Attribute attribute = (Attribute) namingEmt.next();
            // Attribute IDs are matched without regard to case and only the first value of each is
            // read; any other attribute returned by the search is ignored.
            if ("version"
                    .equalsIgnoreCase(attribute.getID())) {
                // The version is stored as bytes in the platform default charset, while the two
                // times stay strings.
                serverInfoEntry.set_juniSdxJdbServerVersion(((String) attribute.get(0))
                        .getBytes());
            } else if ("currenttime"
                    .equalsIgnoreCase(attribute.getID())) {
                serverInfoEntry.set_juniSdxJdbCurrentTime((String) attribute.get(0));
            } else if ("starttime"
                    .equalsIgnoreCase(attribute.getID())) {
                serverInfoEntry.set_juniSdxJdbStartTime((String) attribute.get(0));
            }
        }
    }

    private final void updateEntryMode(
            LdapConnection conn, 
            JuniSdxJdbServerInfoEntryImpl serverInfoEntry,
            String directyBaseDn) {

        int mode = 0;
        NamingEnumeration naming = null;

        String filter = "(objectClass=nsDS5Replica)";
        // For a base DN of "o=example" this builds cn=replica,cn="o=example",cn=mapping
        // tree,cn=config, the object searched with object scope.
        String base = new StringBuffer()
                .append("cn=replica,cn=\"")
                .append(directyBaseDn)
                .append("\",cn=mapping tree,cn=config").toString();      
        
        try {
            naming = LdapSearch.getInstance().doObjectScopeSearch(conn, base, filter,
                JdbSnmpConstants.REPLICA_ATTR);
            // With no result the method returns early, so the row keeps whatever mode it already
            // had.
            if (naming == null) {
                return;
            }

            if (!naming.hasMore()) {
                // make it primary
                mode = EnumJuniSdxJdbDirectoryMode.COMMUNITY_PRIMARY;
            } else {
                SearchResult searchResult = (SearchResult) naming.next();

                Attributes attributes = searchResult.getAttributes();
                Attribute modeAttr = attributes
                        .get("nsDS5ReplicaType");

                if (modeAttr != null) {
                    String modeValue = (String) modeAttr.get();
                    // The replica type number is used directly as the mode value; a non-numeric
                    // value raises NumberFormatException and the mode becomes 0.
                    mode = Integer.parseInt(modeValue.trim());
                } else {
                    // make it primary for conservative
                    mode = EnumJuniSdxJdbDirectoryMode.COMMUNITY_PRIMARY;
                }
            }
            naming.close();
        } catch (NameNotFoundException ex) {
            // No replica config entry under that base means the server is not replicated. These
            // catches must stay before the NamingException catch, since both exceptions are
            // subclasses of it.
            mode = EnumJuniSdxJdbDirectoryMode.STAND_ALONE;
        } catch (CommunicationException ex) {
            // On a lost connection the previously known mode is kept instead of reporting unknown.
            mode = serverInfoEntry.get_juniSdxJdbMode();
        } catch (NumberFormatException ex) {
            mode = 0; // unknown
        } catch (NamingException ex) {
            mode = 0; // unknown;
        } finally {
            if (naming != null) {
                try {
                    naming.close();
                } catch (NamingException ex) {
                    // nothing more to release
                }
            }
        }

        serverInfoEntry.set_juniSdxJdbMode(mode);
    }


    private final LdapConnection[] getLdapConnection() {

        return JdbConfigManager.getInstance().getAllLdapConnections();
    }

    public void updateEntries() {

        // Cheap check without the lock, so most requests skip synchronization; the locked method
        // checks again.
        if (System.currentTimeMillis() - m_lastUpdateTime >= JdbSnmpConstants.UPDATE_FREQUENCY) {
            updateServerInfoTable();
        }
    }

    /**
     * Each SNMP get, get-next and set first refreshes the rows if the interval has passed, then
     * defers to the generated base table.
     */
    public AgentXVarBind getElement(AgentXOID oid) {
        updateEntries();
        return super.getElement(oid);
    }

    public int setElement(AgentXSetPhase phase, AgentXVarBind inVb) {
        updateEntries();
        return super.setElement(phase, inVb);
    }

    public AgentXVarBind getNextElement(AgentXOID oid) {
        updateEntries();
        return super.getNextElement(oid);
    }

    private JuniSdxJdbServerInfoTableImpl() {
        init();
    }
}
