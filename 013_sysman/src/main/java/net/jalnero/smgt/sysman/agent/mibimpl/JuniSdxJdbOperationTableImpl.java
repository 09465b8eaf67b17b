/*
 * Serves an SNMP table of per-directory-server operation counters, with one row per configured
 * LDAP connection, read from each server's cn=snmp,cn=monitor entry. Get, get-next and set
 * requests all call updateEntries first, which does nothing within UPDATE_FREQUENCY of the last
 * refresh. Otherwise the synchronized updateOperationTable looks up or creates each row by host
 * and port and copies each counter that parses to a non-negative number into it. It then stamps
 * the row and removes rows that missed this pass. The host-and-port map and the base table are
 * changed together, and the singleton does its first refresh in its constructor.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbOperationTable;

public class JuniSdxJdbOperationTableImpl extends JuniSdxJdbOperationTable {

    /**
     * Declared before m_instance, so it is already set when the constructor's first refresh logs a
     * problem during class initialization.
     */
    public static LogWriter error = LogWriter.getLogWriter("JuniSdxJdbOperationTableImpl",
			(byte) 50);
		 
    private static JuniSdxJdbOperationTableImpl m_instance = 
        new JuniSdxJdbOperationTableImpl();
    
    /**
     * Keys are host-and-port strings; values are the same row objects added to the base table, so
     * every removal from one must be matched in the other.
     */
    private Map m_ipToEntry = new HashMap();
    /**
     * Starting at zero makes the first time check pass, so the constructor's refresh always reads
     * the servers.
     */
    private long m_lastUpdateTime = 0l;
    
    public static JuniSdxJdbOperationTableImpl getInstance() {
        return m_instance;
    }
        
    /**
     * This check runs without the lock as a fast path; updateOperationTable repeats it once it
     * holds the lock.
     */
    public void updateEntries() {
        if ((System.currentTimeMillis() - m_lastUpdateTime) < JdbSnmpConstants.UPDATE_FREQUENCY){
            return;
        }
        //  Update the OperationEntryTable
        updateOperationTable();
    }
    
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
    
    /**
     * The check is repeated under the lock because several requests can pass the unlocked check
     * together; only the first to enter refreshes, and the rest see the new time and return.
     */
    private final synchronized void updateOperationTable() {
        if ((System.currentTimeMillis() - m_lastUpdateTime) < JdbSnmpConstants.UPDATE_FREQUENCY) {
            return;
        }
        // One timestamp serves the whole pass, so every row stamped now equals it, and
        // removeStaleEntries can tell these rows from rows stamped in earlier passes.
        long currTime = System.currentTimeMillis();
        
        LdapConnection[] jdbs = getLdapConnection();
        
        // A null array fills no rows, so the stale pass below removes every existing row.
        for (int i = 0; jdbs != null && i < jdbs.length; i++) {
            
            //  1. First get the entry for the jdb, meaning get the entry 
            //  for the given ldapurl or get a new clear entry for it.
            String ldapUrl = jdbs[i].getHostAndPort();
            JuniSdxJdbOperationEntryImpl entry = getEntry(ldapUrl, jdbs[i].getSlot());
            
            //  2. Update the entry 
            try {
                // An exception here leaves that row's stamp at its old value, so the row is
                // dropped in step 3 of this same pass, while the loop goes on to the next server.
                updateEntry(entry,jdbs[i], currTime);
            } catch(Exception e) {
                if (error.isActive())
                    error.println("Problem updating operation table : ", e);
            }
        }
        
        //  3. Remove all stale entries.
        removeStaleEntries(currTime);
        
        // Set after the stale pass, so a request arriving during the refresh waits on the lock and
        // then sees the finished table.
        m_lastUpdateTime = currTime;
    }
    
    /**
     * The slot is used only when a row is first made for a key; an existing row keeps the index it
     * was created with.
     */
    private final JuniSdxJdbOperationEntryImpl getEntry(String ldapUrl, int jdbIndex) {
        JuniSdxJdbOperationEntryImpl entry = (JuniSdxJdbOperationEntryImpl) m_ipToEntry.get(ldapUrl);
        if (entry == null) {
            entry = new JuniSdxJdbOperationEntryImpl(jdbIndex);
            m_ipToEntry.put(ldapUrl, entry);
            addEntry(entry);
        }
        return entry;
    }
    
    /**
     * Rows not stamped with this pass's time are removed from the base table and, through the
     * iterator, from the map, which avoids a ConcurrentModificationException.
     */
    private final void removeStaleEntries(long updateTime) {
        Iterator it = m_ipToEntry.values().iterator();
        JuniSdxJdbOperationEntryImpl entry;
        while (it.hasNext()) {
            entry = (JuniSdxJdbOperationEntryImpl) it.next();
            if (entry.get_lastUpdateTime() < updateTime) {
                removeEntry(entry);
                it.remove();
            }
        }
    }
    
    private final void updateEntry(JuniSdxJdbOperationEntryImpl entry, LdapConnection conn, long updateTime) throws Exception {

        // If this lookup returns no attributes, every counter and the stamp stay as they were, so
        // the row is removed as stale.
        Attributes  operationsAttrs  = LdapSearch.getInstance().getAttributes(conn, "cn=snmp,cn=monitor", JdbSnmpConstants.OPERATIONS_ATTR);
        
        // A result of -1 means missing, unreadable or non-numeric, and skipping the setter keeps
        // the previous pass's counter; for example "42" sets 42, while "abc" is logged and leaves
        // the old value.
        long value = getValueAndParseToLong(operationsAttrs,"anonymousbinds");
        if (value >= 0) {
            entry.set_juniSdxJdbAnonymousBinds(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"unauthbinds");
        if (value >= 0) {
            entry.set_juniSdxJdbUnauthBinds(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"simpleauthbinds");
        if (value >= 0) {
            entry.set_juniSdxJdbSimpleAuths(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"strongauthbinds");
        if (value >= 0) {
            entry.set_juniSdxJdbStrongAuths(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"bindsecurityerrors");
        if (value >= 0) {
            entry.set_juniSdxJdbBindsSecurityErr(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"inops");
        if (value >= 0) {
            entry.set_juniSdxJdbInOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"readops");
        if (value >= 0) {
            entry.set_juniSdxJdbReadOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"compareops");
        if (value >= 0) {
            entry.set_juniSdxJdbCompareOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"addentryops");
        if (value >= 0) {
            entry.set_juniSdxJdbAddEntryOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"removeentryops");
        if (value >= 0) {
            entry.set_juniSdxJdbDeleteEntryOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"modifyentryops");
        if (value >= 0) {
            entry.set_juniSdxJdbModifyEntryOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"modifyrdnops");
        if (value >= 0) {
            entry.set_juniSdxJdbModifyDNOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"listops");
        if (value >= 0) {
            entry.set_juniSdxJdbListOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"searchops");
        if (value >= 0) {
            entry.set_juniSdxJdbSearchOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"onelevelsearchops");
        if (value >= 0) {
            entry.set_juniSdxJdbOneLevelSearchOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"wholesubtreesearchops");
        if (value >= 0) {
            entry.set_juniSdxJdbSubtreeSearchOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"referrals");
        if (value >= 0) {
            entry.set_juniSdxJdbReferralsOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"chainings");
        if (value >= 0) {
            entry.set_juniSdxJdbChainingsOps(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"securityerrors");
        if (value >= 0) {
            entry.set_juniSdxJdbForwardSecurityErr(value);
        }
        
        value = getValueAndParseToLong(operationsAttrs,"errors");
        if (value >= 0) {
            entry.set_juniSdxJdbOtherErrors(value);
        }

        // Any returned attribute counts, even if none of the values parsed, so such a row survives
        // with its old counters.
        if (operationsAttrs.size() > 0) { //Update only if set 
            entry.set_lastUpdateTime(updateTime);
        }
    }
        
    /**
     * Only the first value of the attribute is read, and it is cast to String.
     */
    private final long getValueAndParseToLong(Attributes attrs, String attrId) {
        Attribute attr = attrs.get(attrId);
        if (attr != null) {
            String value = null;
            try {
                value = (String) attr.get();
            } catch(NamingException nex) {
                if (error.isActive())
                    error.println("Problem retrieving Attribute " + attrId, nex);
            }
            // A NamingException leaves value null, which parseLong turns into -1.
            return parseLong(value);
        } else {
            return -1; // not a number                 
        }
    }
    
    /**
     * A negative string such as "-5" parses and is returned as -5, and callers skip it just as
     * they skip a failure.
     */
    private final long parseLong(String value) {
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch(NumberFormatException ex) {
                if (error.isActive())
                    error.println("Not a valid number " + value, ex);
            }
        }
        return -1; // not a number
    }
    
    private final JdbConfigManager getConfigManager() {
        return JdbConfigManager.getInstance();
    }
    
    private final LdapConnection[] getLdapConnection() {
        LdapConnection[] jdbs = null;
        jdbs = getConfigManager().getAllLdapConnections();
        return jdbs;
    }
    
    /** Creates a new instance of JuniSdxJdbOperationTableImpl */
    protected JuniSdxJdbOperationTableImpl() {
        // Instance fields are set before this body runs, so the map exists when the first refresh
        // adds rows.
        super();
        updateOperationTable();
    }
    
}
