package net.jalnero.smgt.sysman.agent.mibimpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jax.AgentXEntry;
import jax.AgentXTable;
import jax.AgentXVarBind;

import net.jalnero.smgt.sysman.agent.CorbaTrace;
import net.jalnero.smgt.sysman.common.GroupDefinition;
import net.jalnero.smgt.sysman.common.PredefinedGroups;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

/**
 * This class represents a table at management instrumentation. It is used also
 * to store related operations.
 */
public abstract class MIBaseTable extends AgentXTable {

	// Entry index
	private short miIndex;

	// <index of entry, object of entry>
	private Map index2Entry;

	/**
	 * Default constructor.
	 */
	public MIBaseTable() {
		// index of MIB variable that matches with the MI
		miIndex = 0;
		// Maps unique id to entry and mirrors the parent table's entries. addEntry and removeEntry
		// keep the two in step.
		index2Entry = new HashMap<Integer, MIBaseEntry>();
		init();
	}

	/**
	 * Constructor passing the shared flag to the parent table.
	 * 
	 * @param shared
	 *            a <code>boolean</code> value
	 */
	public MIBaseTable(boolean shared) {
		super(shared);
		miIndex = 0;
		index2Entry = new HashMap();
		init();
	}

	/**
	 * Initialize the table with the entry in it.
	 */
	private void init() {
		// Picks up entries the parent table already holds, keyed by their unique ids.
		Enumeration enumer = elements();
		MIBaseEntry entry = null;
		while (enumer.hasMoreElements()) {
			entry = (MIBaseEntry) enumer.nextElement();
			index2Entry.put(entry.getUniqueId(), entry);
		}
	}

	/**
	 * get the index for the mib table.
	 * 
	 * @return an <code>Integer</code> value
	 */
	private final Integer createUniqueId() {
		// Ids run from 0 up to Short.MAX_VALUE - 1, then wrap to 0. They also restart at 0
		// whenever the table is empty, so ids 0, 1, 2 followed by removing all three makes the
		// next id 0. The reset at MAX_VALUE keeps the short increment from going negative.
		// Ids still held by a registered entry are skipped.
		Integer uid;
		do {
			if ((size() == 0) || (miIndex == Short.MAX_VALUE)) {
				miIndex = 0;
			}
			uid = new Integer(miIndex);
			miIndex++;
		} while (index2Entry.containsKey(uid));
		return uid;
	}

	/**
	 * Returns the data for the given variable through getVarBindOpen.
	 * 
	 * @param entry
	 *            a <code>AgentXEntry</code> value
	 * @param column
	 *            a <code>long</code> value
	 * @return a <code>AgentXVarBind</code> value
	 */
	public AgentXVarBind getVarBind(AgentXEntry entry, long column) {
		return getVarBindOpen(entry, column);
	}

	/**
	 * Return the variable bind for the entry.
	 * 
	 * @param entry
	 *            a <code>AgentXEntry</code> value
	 * 
	 * @param column
	 *            a <code>long</code> value
	 * 
	 * @return a <code>AgentXVarBind</code> value
	 */
	protected abstract AgentXVarBind getVarBindOpen(AgentXEntry entry, long column);

	/**
	 * Register a new Management Interface by creating a new MBEntry for it and
	 * adding it to the table.
	 * 
	 * @param compName
	 *            string value
	 * @param miName
	 *            string value
	 * @param mi
	 *            a <code>ManagementInterface</code> value
	 * @return an <code>Integer</code> value
	 * @exception Exception
	 *                if an error occurs
	 */
	public synchronized Integer registerMI(String compName, String miName,
			ManagementInterface mi) throws Exception {

		GroupDefinition group = PredefinedGroups.getGroupDefByMiName(miName);
		Integer uid;

		// Single-row groups always use uid 0, and any existing entry at 0 is removed first. If
		// entries exist but none is at 0, unregisterMI only logs.
		if (group.isSingleRow()) {
			uid = new Integer(0);
			if (index2Entry.size() > 0) {

				// entry already exists, then delete it
				//
				unregisterMI(miName, uid);
			}
		} else {
			uid = createUniqueId();
		}

		// The entry's constructor and init_ methods run while its uid is still the default 0.
		MIBaseEntry entry = createEntryFromMI(group.getEntry(), compName, miName, mi);

		if (CorbaTrace.debug.isActive()) {
			StringBuffer sb = new StringBuffer();
			sb.append("Successfully create MI MIB Entry for ");
			sb.append(compName).append(":").append(miName);
			CorbaTrace.debug(sb.toString());
		}

		// The uid must be set before addEntry, because addEntry keys index2Entry by it.
		entry.setUniqueId(uid);
		addEntry(entry);
		return uid;
	} // registerMI

	/**
	 * Unregister a Management Interface by removing the entry from the table.
	 * 
	 * @param miName
	 *            string value
	 * @param index
	 *            <code>Integer</code> value
	 * @return Integer
	 */
	public synchronized Integer unregisterMI(String miName, Integer index) {
		// An unknown index is logged and returned unchanged, with no exception.
		MIBaseEntry entry = (MIBaseEntry) index2Entry.get(index);

		if (entry == null) {
			CorbaTrace.error("UnregisterMI: Can't find Entry: " + miName + ':' + index);
			return index;
		}

		removeEntry(entry);

		if (CorbaTrace.debug.isActive()) {
			StringBuffer sb = new StringBuffer("MI entry ");
			sb.append(miName).append(" at index ");
			sb.append(index).append(" is removed successfully.");
			CorbaTrace.debug(sb.toString());
		}

		return index;
	}

	/**
	 * Creates an instance of the specified MI entry class.
	 * 
	 * @param className
	 *            a <code>String</code> value
	 * @param compName
	 *            a <code>String</code> value
	 * @param miName
	 *            a <code>String</code> value
	 * @param mi
	 *            a <code>ManagementInterface</code> value
	 * @return a <code>MIBaseEntry</code> object
	 * @exception Exception
	 *                if an error occurs
	 */
	private final MIBaseEntry createEntryFromMI(String className, String compName,
			String miName, ManagementInterface mi) throws Exception {
		// Find entry constructor
		Class[] consParams = new Class[3];
		consParams[0] = ManagementInterface.class;
		consParams[1] = String.class;
		consParams[2] = String.class;
		// The entry class needs a public (ManagementInterface, String, String) constructor.
		Object[] consArgs = new Object[] { mi, compName, miName };

		// Create an empty new entry and initialize its index
		Class entryClass = Class.forName(className);
		Constructor con = entryClass.getConstructor(consParams);
		MIBaseEntry entry = (MIBaseEntry) con.newInstance(consArgs);
		String[] indexNames = entry.getIndexNames();

		Class[] parameterTypes = new Class[0];
		Object[] arguments = new Object[0];
		// A public no-arg init_<name> runs for each index name, in getIndexNames order. This must
		// happen before constructOID, which builds the OID from the index values.
		for (int i = 0; i < indexNames.length; i++) {
			String initMethodName = "init_" + indexNames[i];
			Method initMethod = entryClass.getMethod(initMethodName, parameterTypes);
			initMethod.invoke(entry, arguments);
		}
		entry.constructOID();
		return entry;
	} // createEntryFromMI

	/**
	 * add an entry.
	 * 
	 * @param entry
	 *            a <code>MIBaseEntry</code> value
	 */
	private final void addEntry(MIBaseEntry entry) {
		index2Entry.put(entry.getUniqueId(), entry);
		super.addEntry(entry);
	}

	/**
	 * remove an entry.
	 * 
	 * @param entry
	 *            a <code>MIBaseEntry</code> value
	 */
	private final void removeEntry(MIBaseEntry entry) {
		index2Entry.remove(entry.getUniqueId());
		super.removeEntry(entry);
	}

	/**
	 * Returns the entries.
	 * 
	 * @return Set
	 */
	protected Set getEntries() {
		return index2Entry.entrySet();
	}
}
