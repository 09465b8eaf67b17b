/*
 * Keeps an SNMP table of replication-agreement status between each local JDB slot and its
 * configured neighbors, and refreshes it lazily from LDAP. Every get, get-next and set first calls
 * updateEntries. At most once per UPDATE_FREQUENCY, that reloads the community file helper,
 * searches each JDB connection for agreements in both directions, and drops rows that pass did not
 * refresh. TO rows come from agreements on the local JDB that point at a neighbor; FROM rows come
 * from agreements on the neighbor that point back at the local host. Rows are keyed and created
 * through the inner EntryManager, which also registers them with the base table.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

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
import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbCommunityTable;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxJdbNeighborRole;

public class JuniSdxJdbCommunityTableImpl extends JuniSdxJdbCommunityTable {

	private static final String EQUAL = "=";

	private static LogWriter error = LogWriter.getLogWriter(
			"JuniSdxJdbCommunityTable", (byte) 50);

	private static LogWriter deb = LogWriter.getLogWriter(
			"JuniSdxJdbCommunityTable", (byte) 90);

	public static int TO = 1;

	public static int FROM = 2;

	/**
	 * Created during class initialization, so the constructor's first refresh runs then; error,
	 * deb, TO and FROM are declared above it and are already set, and moving them below would
	 * leave them unset during that refresh.
	 */
	private static JuniSdxJdbCommunityTableImpl m_instance = new JuniSdxJdbCommunityTableImpl();

	private EntryManager m_entryManager = new EntryManager();

	/**
	 * Time of the last finished refresh in milliseconds; because it starts at 0, the first
	 * interval check measures from the epoch.
	 */
	private long m_lastUpdateTime = 0;

	private JdbCommunityFileHelper m_fileHelper = new JdbCommunityFileHelper();

	public static JuniSdxJdbCommunityTableImpl getInstance() {
		return m_instance;
	}

	/**
	 * Synchronized, and re-checks the interval, so that when several threads pass the
	 * unsynchronized check in updateEntries only the first one refreshes. One timestamp serves the
	 * whole pass: rows stamped with it in updateTable survive, and removeStaleEntry drops all
	 * others.
	 */
	private final synchronized void updateCommunityTable() {
		if (System.currentTimeMillis() - m_lastUpdateTime >= JdbSnmpConstants.UPDATE_FREQUENCY) {
			long currentTime = System.currentTimeMillis();
			m_fileHelper.update();
			updateTable(currentTime);
			// When community mode is off, updateTable stamps nothing, so this pass removes every
			// row.
			removeStaleEntry(currentTime);
			m_lastUpdateTime = currentTime;
		}
	}

	public AgentXVarBind getElement(AgentXOID name) {
		updateEntries();
		return super.getElement(name);
	}

	public int setElement(AgentXSetPhase phase, AgentXVarBind vb) {
		updateEntries();
		return super.setElement(phase, vb);
	}

	public AgentXVarBind getNextElement(AgentXOID name) {
		updateEntries();
		return super.getNextElement(name);
	}

	/**
	 * Removes each row whose stamp is older than this pass, from the base table through
	 * removeEntry and from the EntryManager map through the iterator over its values view.
	 */
	private final void removeStaleEntry(long currentTime) {
		Iterator it = m_entryManager.getElements().iterator();
		while (it.hasNext()) {
			JuniSdxJdbCommunityEntryImpl entry = (JuniSdxJdbCommunityEntryImpl) it.next();
			if (entry.get_lastUpdateTime() < currentTime) {
				removeEntry(entry);
				it.remove();
			}
		}
	}

	private final void updateTable(long update) {
		if (!m_fileHelper.isCommunityMode()) {
			return;
		}

		// condition is met, update the stats.
		LdapConnection[] jdbs = getLdapConnection();
		// A null array yields no searches and null slots are skipped; a failure on one JDB is
		// logged and the remaining JDBs are still searched.
		for (int i = 0; jdbs != null && i < jdbs.length; i++) {
			if (jdbs[i] != null) {
				// do the search to populate the entries.
				try {
					int jdbIndex = jdbs[i].getSlot();
					createAndUpdateNeighborEntries(jdbIndex, jdbs[i], update);
				} catch (Exception e) {
					if (error.isActive()) {
						// still continue to the next jdb entry
						error.println("Problem doing ldap search: ", e);
					}
				}
			}
		}
	}

	/**
	 * For each primary neighbor, a TO row is refreshed only when this node has the primary role,
	 * while a FROM row is always looked up; secondary neighbors get TO rows only when this node is
	 * primary, and never FROM rows.
	 */
	private final void createAndUpdateNeighborEntries(int jdbIndex,
			LdapConnection toConn, long update) {

		String agreementBases = createAgreementBase();
		boolean isPrimary = m_fileHelper.isPrimaryRole();
		Iterator it = m_fileHelper.getPrimaryNeighbors().iterator();
		while (it.hasNext()) {
			String pNeighbor = (String) it.next();
			if (isPrimary) {
				updateAToEntry(jdbIndex, pNeighbor,
						EnumJuniSdxJdbNeighborRole.PRIMARY_NEIGHBOR, toConn,
						agreementBases, update);
			}
			updateFromEntry(jdbIndex, pNeighbor, toConn, agreementBases, update);
		}
		if (isPrimary) {
			it = m_fileHelper.getSecondaryNeighbors().iterator();
			while (it.hasNext()) {
				String sNeighbor = (String) it.next();
				updateAToEntry(jdbIndex, sNeighbor,
						EnumJuniSdxJdbNeighborRole.SECONDARY_NEIGHBOR, toConn,
						agreementBases, update);
			}
		}
	}

	private final JdbConfigManager getJdbConfigManager() {
		return JdbConfigManager.getInstance();
	}

	private static Class jdbSslSocketFactoryClass;

	/**
	 * Searches one level under the agreement base on the local JDB for agreements that name the
	 * neighbor as replica host, and refreshes the TO row for each result whose host resolves to
	 * the same address. An unresolvable neighbor gives a null filter and no search.
	 */
	private final void updateAToEntry(int idx, String pNeighbor, int role,
			LdapConnection toConn, String agreementBases, long update) {
		// used as a filter to find the matched replication agreements
		InetAddress address = getAddress(pNeighbor);
		String filter = createReplicationFilterWith(address);
		if (filter == null) {
			return;
		}

		NamingEnumeration namings = null;
		try {
			namings = LdapSearch.getInstance()
					.doOneLevelSearch(toConn, agreementBases, filter,
							JdbSnmpConstants.COMMUNITY_ATTR);
			if (deb.isActive()) {
				deb.println("Do a To direction ldapsearch for " + filter);
			}
			while (namings != null && namings.hasMore()) {
				SearchResult searchRes = (SearchResult) namings.next();
				Attributes attr = searchRes.getAttributes();
				// The filter also matches names that begin with the host plus a dot, so each
				// result is checked again by resolved address.
				if (!isMatchedHost(attr, address))
					continue;

				JuniSdxJdbCommunityEntryImpl entry = m_entryManager.get(idx,
						pNeighbor, TO);
				if (entry != null) {
					entry.set_juniSdxJdbNeighborRole(role);
					updateEntry(attr, entry, update);
				}
			}
		} catch (NamingException ne) {
			if (error.isActive()) {
				error.println("Error search for community To entries ", ne);
			}
		} catch (Exception ne) {
			if (error.isActive())
				error.println("Error search To entry", ne);
		} finally {
			// Closed in finally, so the enumeration is released whether the loop ends normally or
			// the search throws.
			if (namings != null) {
				try {
					namings.close();
				} catch (NamingException ne) {
					// nothing more to release
				}
			}
		}
	}

	/**
	 * Compares addresses, not names, so an alias or canonical name of the same machine matches; a
	 * missing attribute, a null value, a lookup error or an unresolvable host all give false.
	 */
	private final boolean isMatchedHost(Attributes attr, InetAddress host) {
		Attribute hostAttr = attr.get("nsDS5ReplicaHost");
		if (hostAttr != null) {
			try {
				String hostStr = (String) hostAttr.get();
				if (hostStr != null) {
					return host.equals(getAddress(hostStr));
				}
			} catch (NamingException e) {
				if (error.isActive()) {
					error.println("Error searching for Replica host", e);
				}
			}
		}
		return false;
	}

	/**
	 * For host h with canonical name c, builds
	 * (&(|(nsDS5ReplicaHost=h)(nsDS5ReplicaHost=c)(nsDS5ReplicaHost=h.*))(objectClass=nsDS5ReplicationAgreement));
	 * the third term is a substring match on any name that starts with h followed by a dot.
	 */
	private final String createReplicationFilterWith(InetAddress address) {
		if (address == null) {
			return null;
		}
		String host = address.getHostName();
		String canHost = address.getCanonicalHostName();
		StringBuffer bf = new StringBuffer();

		bf.append("(&");
		bf.append('(');
		bf.append('|');

		bf.append('(');
		bf.append("nsDS5ReplicaHost");
		bf.append(EQUAL);
		bf.append(host);
		bf.append(')');

		bf.append('(');
		bf.append("nsDS5ReplicaHost");
		bf.append(EQUAL);
		bf.append(canHost);
		bf.append(')');

		bf.append('(');
		bf.append("nsDS5ReplicaHost");
		bf.append(EQUAL);
		bf.append(host);
		bf.append(".*");
		bf.append(")");

		bf.append(")");

		bf.append('(');
		bf.append("objectClass");

		bf.append(EQUAL);
		bf.append("nsDS5ReplicationAgreement");

		bf.append(")");

		bf.append(")");

		return bf.toString();
	}

	/**
	 * Host names that JdbConfigManager treats as local map to this machine's address; any failure
	 * is logged and null is returned, which callers treat as no match or no search.
	 */
	private final InetAddress getAddress(String hostName) {
		InetAddress address = null;
		try {
			if (JdbConfigManager.isLocalHost(hostName)) {
				address = InetAddress.getLocalHost();
			} else {
				address = InetAddress.getByName(hostName);
			}
		} catch (Exception e) {
			if (error.isActive())
				error.println("Could not resolve the address of " + hostName, e);
		}
		return address;
	}

	/**
	 * Opens a connection to the neighbor, derived from the local one, and searches there for
	 * agreements whose replica host resolves to this JDB's own host, filling the FROM row, whose
	 * role is always set to primary neighbor.
	 */
	private final void updateFromEntry(int idx, String pNeighbor,
			LdapConnection toConn, String agreementBase, long update) {

		String host = toConn.getHost();
		// used as a filter to find the matched replication agreements
		InetAddress address = getAddress(host);
		String filter = createReplicationFilterWith(address);
		if (filter == null) {
			return;
		}
        boolean isSecure = m_fileHelper.isSecurityStrict();
        // Naming the array class and taking its component type resolves the socket factory class;
        // it is loaded once and only its name goes to the derived connection.
        if (jdbSslSocketFactoryClass == null)
            jdbSslSocketFactoryClass = loadClass("[Lnet.jalnero.smgt.lib.des.JdbSSLSocketFactory;", false);
        String socketFactoryName = jdbSslSocketFactoryClass.getName();
		LdapConnection neighborConn = toConn.deriveConnectionWith(pNeighbor, null, isSecure, 
		        socketFactoryName);
		NamingEnumeration namings = null;
		try {
			if (deb.isActive()) {
				deb.println("Do a From direction ldapsearch for " + filter);
			}
			namings = LdapSearch.getInstance().doOneLevelSearch(neighborConn,
					agreementBase, filter, JdbSnmpConstants.COMMUNITY_ATTR);
			while (namings != null && namings.hasMore()) {
				try {
					SearchResult searchRes = (SearchResult) namings.next();
					Attributes attr = searchRes.getAttributes();
					if (!isMatchedHost(attr, address))
						continue;

					JuniSdxJdbCommunityEntryImpl entry = m_entryManager.get(
							idx, pNeighbor, FROM);
					if (entry != null) {
						entry.set_juniSdxJdbNeighborRole(EnumJuniSdxJdbNeighborRole.PRIMARY_NEIGHBOR);
						updateEntry(attr, entry, update);
					} else return;
				} catch (NamingException e) {
					if (error.isActive())
						error.println("Error updating neighbor from entry", e);
				}
			}
		} catch (NamingException e) {
			if (error.isActive())
				error.println("Error searching neighbor from entry", e);
		} catch (Exception ne) {
			if (error.isActive())
				error.println("Error search From entry", ne);
		} finally {
			if (namings != null) {
				try {
					namings.close();
				} catch (NamingException ne) {
					// nothing more to release
				}
			}
		}
		neighborConn.close();
	}

	/**
	 * With base DN o=example this gives cn=replica,cn="o=example",cn=mapping tree,cn=config; the
	 * quotes keep the DN's own commas and equals signs inside one value.
	 */
	private final String createAgreementBase() {
		JdbConfigManager manager = getJdbConfigManager();
		String dn = manager.getBaseDn();
		StringBuffer bf = new StringBuffer();
		bf.append("cn=replica");
		bf.append(',');
		bf.append('c');
		bf.append('n');
		bf.append(EQUAL);
		bf.append('"');
		bf.append(dn);
		bf.append('"');

		bf.append(',');
		bf.append("cn=mapping tree,cn=config");
		return bf.toString();
	}

	/**
	 * Copies status, change count and update start and end times onto the row, each only when
	 * present. The row is stamped with this pass's time only when at least one attribute came
	 * back; otherwise it is removed as stale.
	 */
	private final void updateEntry(Attributes attr,
			JuniSdxJdbCommunityEntryImpl entry, long update)
			throws NamingException {
		if (entry == null) {
			return;
		}
		if (deb.isActive()) {
			deb.println("Update community entry "
					+ new String(entry.get_juniSdxJdbNeighbor()));
		}
		String value = null;
		value = getAttributeValueFor(attr, "nsds5replicaLastUpdateStatus");
		if (value != null) {
			entry.set_juniSdxJdbLastStatus(value.getBytes());
		}

		value = getAttributeValueFor(attr, "nsds5replicaChangesSentSinceStartup");
		if (value != null) {
			long changeNum = 0;
			// An empty value or "0" counts as zero; otherwise the number between the first ':' and
			// the first '/' is parsed, so "3:45/0" gives 45. A value with no '/' or a non-numeric
			// part throws, and the exception reaches the caller's catch.
			if (!"".equals(value) && !"0".equals(value)) {
				changeNum = Long.parseLong(
						value.substring(value.indexOf(":") + 1,
								value.indexOf("/")));
			}
			entry.set_juniSdxJdbChangesSent(changeNum);
		}

		value = getAttributeValueFor(attr, "nsds5replicaLastUpdateStart");
		if (value != null) {
			entry.set_juniSdxJdbLastUpdateStartTime(value.getBytes());
		}

		value = getAttributeValueFor(attr, "nsds5replicaLastUpdateEnd");
		if (value != null) {
			entry.setJuniSdxJdbLastUpdateEndTime(value);
		}
		if (attr.size() > 0) {
			entry.set_lastUpdateTime(update);
			if (deb.isActive()) {
				deb.println("Sucessfully udpated the entry :  "
						+ new String(entry.get_juniSdxJdbNeighbor()));
			}
		}
	}

	/**
	 * Returns the first value of the named attribute as a String, or null when the attribute set
	 * or the attribute is absent.
	 */
	private final String getAttributeValueFor(Attributes attr, String id)
			throws NamingException {
		if (attr == null)
			return null;

		String value = null;
		Attribute updateStatus = attr
				.get(id);
		if (updateStatus != null) {
			value = (String) updateStatus.get();
		}
		return value;
	}

	/**
	 * This unsynchronized check avoids taking the lock on every request; updateCommunityTable
	 * checks again under the lock.
	 */
	public void updateEntries() {
		if (System.currentTimeMillis() - m_lastUpdateTime >= JdbSnmpConstants.UPDATE_FREQUENCY) {
			JuniSdxJdbCommunityTableImpl.this.updateCommunityTable();
		}
	}

	private final LdapConnection[] getLdapConnection() {
		JdbConfigManager manager = getJdbConfigManager();
		return manager.getAllLdapConnections();
	}
    
    /**
     * With keepArray true the named class is returned; with keepArray false, the component type of the named
     * array class. A missing class is rethrown as NoClassDefFoundError.
     */
    static Class loadClass(String className, boolean keepArray)
    {
        try
        {
            Class c = Class.forName(className);
            if(!keepArray)
            {
                c = c.getComponentType();
            }
            return c;
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }



	/**
	 * Maps a key built from slot, neighbor name and direction to its row, so repeated passes
	 * update the same row instead of adding a duplicate.
	 */
	private class EntryManager {
		private HashMap m_entryTable = new HashMap();

		/**
		 * ensure consistency. If there is already a
		 * JuniSdxJdbCommunityEntryImpl with the key specified, just returns it.
		 * Otherwise a new entry is created and added to the table.
		 * 
		 * 
		 * @param idx
		 * @param pNeighbor
		 * @param role
		 * @return JuniSdxJdbCommunityEntryImpl, or null if pNeighbor is null
		 */
		public JuniSdxJdbCommunityEntryImpl get(int idx, String pNeighbor,
				int role) {
			if (pNeighbor == null) {
				return null;
			}
			// For slot 3, neighbor hostA and direction TO, the key is 3.hostA.1; the last part is
			// the TO/FROM direction, not the neighbor role.
			String key = createKey(idx, pNeighbor, role);
			JuniSdxJdbCommunityEntryImpl entry = (JuniSdxJdbCommunityEntryImpl) m_entryTable
					.get(key);
			if (entry == null) {
				entry = new JuniSdxJdbCommunityEntryImpl(idx, pNeighbor
						.getBytes(), role);
				set(key, entry);
				// New rows are registered with the base table here; removeStaleEntry is the
				// matching removal.
				addEntry(entry);
			}
			return entry;
		}

		private final String createKey(int jdbindex, String pNeighbor, int role) {
			return new StringBuffer().append(jdbindex).append('.')
					.append(pNeighbor).append('.').append(role).toString();
		}

		/**
		 * Put a new entry to the table. If there is already a
		 * JuniSdxJdbCommunityEntryImpl, just overwrite it with the key
		 * specified.
		 * 
		 * 
		 * @param key
		 * @param entry
		 */
		private final void set(String key, JuniSdxJdbCommunityEntryImpl entry) {
			m_entryTable.put(key, entry);
		}

		public Collection getElements() {
			return m_entryTable.values();
		}
	}

	/**
	 * Private, so the instance held by getInstance is the only one; the table is filled as soon as
	 * it is built.
	 */
	private JuniSdxJdbCommunityTableImpl() {
		updateCommunityTable();
	}
}
