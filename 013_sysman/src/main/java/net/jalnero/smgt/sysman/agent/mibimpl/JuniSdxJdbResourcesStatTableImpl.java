/*
 * Keeps an SNMP table of per-directory-server resource statistics current by reading the
 * cn=monitor entry of each configured LDAP connection. Every get, get-next or set request first
 * calls updateEntries, which refreshes at most once per UPDATE_FREQUENCY interval. A refresh
 * creates or reuses one row per host-and-port key, fills it from the returned attributes, then
 * drops rows not stamped in that pass. The map and the base table hold the same rows and are
 * changed together, and the singleton does its first refresh while it is being built.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import jax.AgentXOID;
import jax.AgentXSetPhase;
import jax.AgentXVarBind;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sysman.agent.JdbConfigManager;
import net.jalnero.smgt.sysman.agent.LdapConnection;
import net.jalnero.smgt.sysman.agent.LdapSearch;
import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbResourcesStatTable;

public class JuniSdxJdbResourcesStatTableImpl extends JuniSdxJdbResourcesStatTable {
    /**
     * Declared before m_instance, so it is already set when the constructor's first refresh logs a
     * problem.
     */
    public static LogWriter error = LogWriter.getLogWriter("JuniSdxJdbResourceStatTable",
			(byte) 50);
    
    private static JuniSdxJdbResourcesStatTableImpl m_instance = 
        new JuniSdxJdbResourcesStatTableImpl();
    
    private long m_lastUpdateTime = 0;
    /**
     * Values are the same row objects added to the base table, so removing a key must go with
     * removeEntry.
     */
    private Map m_internalJdbIpToEntry = new HashMap(1); 

    public static JuniSdxJdbResourcesStatTableImpl getInstance() {
        return m_instance;
    }
    
    /**
     * The time check is repeated under the lock because several requests can pass the unlocked
     * check in updateEntries together; only the first to enter refreshes.
     */
    private final synchronized void updateResourcesTable() {
        if ((System.currentTimeMillis() - m_lastUpdateTime) < JdbSnmpConstants.UPDATE_FREQUENCY) {
            return;
        }
        long currTime = System.currentTimeMillis();
        updateTable(currTime);
        
        // Remove all stale entries.
        removeStaleEntries(currTime);
        m_lastUpdateTime = currTime;
        
    }
    
    /**
     * Rows not stamped in this pass, because their connection is gone or their update threw, leave
     * both the base table and, through the iterator, the map.
     */
    private final void removeStaleEntries(long updateTime) {
        Iterator it = m_internalJdbIpToEntry.values().iterator();
        JuniSdxJdbResourcesStatEntryImpl entry;
        while (it.hasNext()) {
            entry = (JuniSdxJdbResourcesStatEntryImpl) it.next();
            if (entry.get_lastUpdateTime() < updateTime) {
                removeEntry(entry);
                it.remove();
            }
        }
    }
    
    private final void updateTable(long updateTime) {
        //Get all the JDBs from JDBConfigManager
        LdapConnection[] jdbs = getLdapConnection();
        
        // A null array fills no rows, so the stale pass that follows removes every existing row.
        for(int i=0;jdbs!=null && i < jdbs.length; i++) {
            // The try covers one connection, so a failure on one server leaves only that row
            // unstamped and the loop moves to the next.
            try {
        //  1. First get the entry for the jdb, meaning get the entry with 
        //  the given <ip>:<port> or get a new clear entry for it.
           String ldapUrl = jdbs[i].getHostAndPort();
           JuniSdxJdbResourcesStatEntryImpl entry = getEntry(ldapUrl, jdbs[i].getSlot());
        
        //  2. Populate this entry with the resources stat attributes
           updateEntry(jdbs[i], entry, updateTime);    
            } catch(Exception e) {
                if (error.isActive())
                    error.println("Problem when updating Jdb resource stats table", e);
            }
        }
    }
    
    /**
     * The slot is used only when a row is first made for a key; an existing row keeps its index.
     */
    private final JuniSdxJdbResourcesStatEntryImpl getEntry(String basicUrl, int jdbIndex) {
        JuniSdxJdbResourcesStatEntryImpl entry = (JuniSdxJdbResourcesStatEntryImpl) m_internalJdbIpToEntry.get(basicUrl);
        if (entry == null) {
            entry = new JuniSdxJdbResourcesStatEntryImpl(jdbIndex);
            m_internalJdbIpToEntry.put(basicUrl, entry);
            addEntry(entry);
        }
        return entry;
    }

    private final void updateEntry(LdapConnection conn, 
        JuniSdxJdbResourcesStatEntryImpl entry, long updateTime) 
            throws NamingException {
    //  GET THE RESOURCES ATTRIBUTES 
         Attributes resourceAttrs = LdapSearch.getInstance().getAttributes(conn,"cn=monitor",JdbSnmpConstants.RESOURCES_ATTR);

         // Attributes are matched by ID ignoring case, only the first value of each is parsed, and
         // unlisted IDs are skipped; "threads" with value "12" sets 12 active threads. A value
         // that fails to parse throws before the stamp, so the row counts as stale.
         NamingEnumeration nmEmt = resourceAttrs.getAll();
         
         while (nmEmt.hasMore()) {
             // For each of the attribute, set it in the resource stat table.
             Attribute attribute = (Attribute) nmEmt.next();
             if ("threads".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbActiveThreads(Long.parseLong((String)attribute.get(0)));
                  continue;
             }
             if ("currentconnections".equalsIgnoreCase(attribute.getID())){
                 entry.set_juniSdxJdbCurrentConnections(Long.parseLong((String)attribute.get(0)));
                 continue;
             }
             if ("totalconnections".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbTotalConnections(Long.parseLong((String)attribute.get(0)));
                  continue;
             }
             if ("dtablesize".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbDtableSize(Integer.parseInt((String)attribute.get(0)));
                  continue;
             }
             if ("readwaiters".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbReadWaiters(Long.parseLong((String)attribute.get(0)));
                  continue;
             }
             if ("opsinitiated".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbOpsInitiated(Long.parseLong((String)attribute.get(0)));
                  continue;
             }
             if ("opscompleted".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbOpsCompleted(Long.parseLong((String)attribute.get(0)));
                  continue;
             }
             if ("entriessent".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbEntriesSent(Long.parseLong((String)attribute.get(0)));
                  continue;
             }
             if ("bytessent".equalsIgnoreCase(attribute.getID())){
                  entry.set_juniSdxJdbBytesSent(Long.parseLong((String)attribute.get(0)));
             }
         }
         // Reached only when the lookup above succeeded.
         entry.set_lastUpdateTime(updateTime);
        
    }
    
    /**
     * This is the unlocked fast path; updateResourcesTable checks the time again under its lock.
     */
    public void updateEntries() {
        // Refresh at most once per update interval
        if ((System.currentTimeMillis() - m_lastUpdateTime) >= JdbSnmpConstants.UPDATE_FREQUENCY) {
            updateResourcesTable();
        }
    }
    
    /**
     * Refreshing first keeps each reply at most one update interval old.
     */
    public AgentXVarBind getElement(AgentXOID varBindChoice) {
        updateEntries();
        return super.getElement(varBindChoice);
    }
    
    public int setElement(AgentXSetPhase agentXSetPhase, AgentXVarBind varBind) {
        updateEntries();
        return super.setElement(agentXSetPhase, varBind);
    }
    
    public AgentXVarBind getNextElement(AgentXOID varBindChoice) {
        updateEntries();
        return super.getNextElement(varBindChoice);
    }
    
    //  GET ALL LDAP CONNECTIONS FROM CONFIG MANAGER (NOT DIRECTORY)
    private final LdapConnection[] getLdapConnection() {
        LdapConnection[] jdbs = null;
        jdbs = JdbConfigManager.getInstance().getAllLdapConnections();
        
        return jdbs;
    }
        
    /**
     * Private, so m_instance is the only table; its first refresh runs during class
     * initialization.
     */
    private JuniSdxJdbResourcesStatTableImpl() {
        super();
        m_lastUpdateTime = 0;
        updateResourcesTable();
    }
}
