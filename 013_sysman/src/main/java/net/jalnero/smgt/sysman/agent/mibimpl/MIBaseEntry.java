package net.jalnero.smgt.sysman.agent.mibimpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jax.AgentXEntry;

import net.jalnero.smgt.sysman.agent.CorbaServant;
import net.jalnero.smgt.sysman.agent.MibTrace;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

import org.omg.CORBA.IMP_LIMIT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSIENT;

/**
 * Base class for MIB table entries backed by a CORBA management interface.
 * All concrete entry classes subclass this class.
 */
public abstract class MIBaseEntry extends AgentXEntry {

	/** Name of the static narrow method on the generated Helper class. */
	static private String NARROW_METHOD = "narrow";

	/** Corba object. Like CCM Context or CORBA reference. */
	protected ManagementInterface mi;

	/** The name of the component. */
	private String componentName;

	/** The name of a specific MI MBean object. */
	private String miName = "";

	/** A unique id of the entry within its table. */
	private Integer uid = new Integer(0);

	private boolean cleanup = false;

	/**
	 * Narrows the given reference to the MI type through its generated
	 * Helper class.
	 * 
	 * @param mi a <code>ManagementInterface</code>
	 * @return a <code>ManagementInterface</code>
	 */
	private final ManagementInterface narrow(ManagementInterface mi) {
		// The Helper class is looked up by name, so getMIName() must return a fully qualified
		// interface name whose "<name>Helper" class is loadable and has a static
		// narrow(org.omg.CORBA.Object). This runs from the constructor, so a subclass getMIName()
		// must not depend on that subclass's own fields.
		try {
			// calling the <MI>Helper.narrow(org.omg.CORBA.Object)
			String className = getMIName() + "Helper";
			Class helperClass = Class.forName(className);
			Class[] paramTypes = new Class[] { org.omg.CORBA.Object.class };
			Method m = helperClass.getMethod(NARROW_METHOD, paramTypes);
			Object[] methodArgs = { mi };
			// The target is null because narrow is static.
			return (ManagementInterface) m.invoke(null, methodArgs);
		} catch (Exception e) {
			String msg = "Failed to narrow down " + mi.toString() + " to " + getMIName()
					+ " due to exception " + e;
			error(msg, e);
			// Any lookup or narrow failure ends in IllegalArgumentException, so the constructor
			// fails and no entry is built.
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Returns the mi.
	 * 
	 * @return ManagementInterface
	 */
	protected ManagementInterface getMi() {
		return mi;
	}

	/**
	 * Returns the componentName.
	 * 
	 * @return String
	 */
	public String getComponentName() {
		return componentName;
	}

	/**
	 * Returns the miName.
	 * 
	 * @return String
	 */
	protected String getMiName() {
		return miName;
	}

	/**
	 * Returns a Map from MIB variable names to MI getter methods.
	 * 
	 * @return Map
	 */
	public abstract Map getMIGettersMap();

	/**
	 * Returns the fully qualified name of the MI interface class.
	 * 
	 * @return String
	 */
	public abstract String getMIName();

	/**
	 * Returns uid.
	 * 
	 * @return Integer
	 */
	public Integer getUniqueId() {
		return uid;
	}

	/**
	 * Sets the uid.
	 * 
	 * @param uid The uid to set
	 */
	public void setUniqueId(Integer uid) {
		this.uid = uid;
	}

	/**
	 * Generate the full object id, which is composed of the group object id
	 * plus index variables.
	 */
	public abstract void constructOID();

	/**
	 * Returns the names of all index variables.
	 * 
	 * @return String[]
	 */
	public abstract String[] getIndexNames();

	/**
	 * implement MIB getter method by reflective mechanism. It uses the generated
	 * variable name as the index to find the corresponding MIB variable.
	 * 
	 * @param variableName a <code>String</code> value
	 * @param snmpType a <code>String</code> value
	 * @return a <code>ValueWrapper</code> value
	 */
	protected ValueWrapper miget(String variableName, String snmpType) {
		Map miGettersMap = getMIGettersMap();
		// The map is keyed by MIB variable name and holds public no-arg getters.
		Method getter = (Method) miGettersMap.get(variableName);
		if (getter == null) {
			throw new IllegalArgumentException(
					"Cannot find accessor or MIB variable with name " + variableName);
		}

		Object returnVal = null;
		try {
			// A null argument array means the getter is called with no arguments.
			returnVal = getter.invoke(mi, null);
		} catch (InvocationTargetException e) { // MI call failed, handle and report
			// InvocationTargetException means the MI call itself threw. cleanup may report the
			// component lost, and the caller still gets ServiceNotAvailableException even if
			// cleanup returns quietly.
			cleanup("get" + variableName, e.getCause());
			throw new ServiceNotAvailableException("Failed to retrieve variable " + variableName
					+ '.', e);
		} catch (IllegalAccessException e) {
			// A reflection access failure is treated as a bad variable, not as an unreachable
			// service.
			String msg = "Failed to retrieve variable " + variableName
					+ " due to exception " + e;
			error(msg, e);
			throw new IllegalArgumentException(msg);
		}
		return new ValueWrapper(returnVal, snmpType);
	}

	/**
	 * Set the value for the MIB information.
	 * 
	 * @param variableName a <code>String</code> value
	 * @param value a <code>ValueWrapper</code> object
	 * @return an <code>int</code> value
	 */
	protected int miset(String variableName, ValueWrapper value) {
		// The method name comes from the getters map entry for the variable. An unknown name
		// throws NullPointerException here, outside the try.
		String setterName =
				((Method) getMIGettersMap().get(variableName)).getName();
		String snmpType = value.getSnmpType();
		try {
			Class c = Class.forName(getMIName());
			Method setter = null;
			// Only INTEGER and IPADDRESS are settable, matched case-insensitively. INTEGER needs a
			// method taking a primitive int, and IPADDRESS one taking the dotted String form.
			if (snmpType.equalsIgnoreCase("INTEGER")) {
				setter = c.getMethod(setterName, new Class[] { int.class });
				setter.invoke(mi, new Object[] { new Integer(value.intValue()) });
				return 0;
			} else if (snmpType.equalsIgnoreCase("IPADDRESS")) {
				Class[] cs = new Class[1];
				cs[0] = String.class;
				setter = c.getMethod(setterName, cs);
				setter.invoke(mi, new Object[] { value.stringValue() });
				return 0;
			} else {
				error("Can not set variable " + variableName + ". The SNMP data type is not "
						+ "supported.");
				// Returns 0 after a set and 5 on every failure path, so callers see no exception.
				return 5;
			}
		} catch (Exception e) {
			error("Failed to set variable " + variableName + '.', e);
			return 5;
		}
	}

	/**
	 * extract underlying MI variables and generate the dynamic MIB table.
	 * 
	 * @param miClass a <code>Class</code> value
	 * @param miGettersMap a <code>Map</code> value
	 * @param field2MiGetter a <code>String[][]</code> value
	 */
	protected static void extractMIMembers(Class miClass, Map miGettersMap,
			String[][] field2MiGetter) {
		String varName, getterName;
		// Each row is {MIB variable name, no-arg getter name}. A repeated variable name replaces
		// the earlier getter. A missing getter aborts with IllegalArgumentException, and rows
		// already put stay in the map.
		for (int i = 0; i < field2MiGetter.length; i++) {
			varName = field2MiGetter[i][0];
			getterName = field2MiGetter[i][1];
			try {
				Method getter = miClass.getMethod(getterName);
				miGettersMap.put(varName, getter);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Cannot get getter " + getterName
						+ " from class " + miClass.getName());
			}
		}
	}

	/**
	 * capitalize the first letter of a string.
	 * 
	 * @param str a <code>String</code> value
	 * @return a <code>String</code> value
	 */
	protected String capitalize(String str) {
		// For example, "port" becomes "Port". An empty string throws
		// StringIndexOutOfBoundsException.
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * write a debug trace.
	 * 
	 * @param data a <code>String</code> value
	 */
	public void debug(String data) {
		// The trace prefix needs a non-null uid, so setUniqueId(null) would make every trace call
		// throw.
		MibTrace.debug(getMIName() + " UNIQUE ID:" + (getUniqueId()).intValue() + ':'
				+ data);
	}

	/**
	 * write a info trace.
	 * 
	 * @param data a <code>String</code> value
	 */
	public void info(String data) {
		MibTrace.info(getMIName() + " UNIQUE ID:" + (getUniqueId()).intValue() + ':'
				+ data);
	}

	/**
	 * write an error trace.
	 * 
	 * @param ex a <code>Throwable</code> value
	 */
	public void error(Throwable ex) {
		MibTrace.error(getMIName() + " UNIQUE ID:" + (getUniqueId()).intValue(), ex);
	}

	/**
	 * write an error trace.
	 * 
	 * @param data a <code>String</code> value
	 */
	public void error(String data) {
		MibTrace.error(getMIName() + " UNIQUE ID:" + (getUniqueId()).intValue() + ':'
				+ data);
	}

	/**
	 * write an error trace.
	 * 
	 * @param data a <code>String</code> value
	 * @param ex a <code>Throwable</code> value
	 */
	public void error(String data, Throwable ex) {
		MibTrace.error(getMIName() + " UNIQUE ID:" + (getUniqueId()).intValue() + ':'
				+ data, ex);
	}

	/**
	 * Handles an exception raised by an MI call.
	 * 
	 * @param id a <code>String</code> that identifies the accessed method
	 * @param agex a <code>Throwable</code>.
	 */
	public void cleanup(String id, Throwable agex) {
		// A null cause means there is nothing to classify.
		if (agex == null) {
			return;
		}

		// With no reference the error is logged and thrown back as IllegalArgumentException,
		// prefixed with the method id.
		if (mi == null) {

			// attempt to access non-existing service
			error(agex);
			throw new IllegalArgumentException(id + agex.toString());
		}

		// IMP_LIMIT is only traced at info level. TRANSIENT, OBJECT_NOT_EXIST and TIMEOUT report
		// the component lost to CorbaServant, and anything else is logged as an error. TIMEOUT is
		// matched by exact class name, so its subclasses fall to the error branch.
		if (agex instanceof IMP_LIMIT) {

			// method unsupported, it is OK
			StringBuffer sb = new StringBuffer("Failed to access MI method ");
			sb.append(id).append(" of ");
			sb.append(getComponentName()).append(" due to exception ");
			sb.append(agex);
			MibTrace.info(sb.toString());
		} else if (agex instanceof TRANSIENT || agex instanceof OBJECT_NOT_EXIST) {

			// component is no longer reachable, report it as lost
			CorbaServant.getInstance().componentLost(getComponentName(),
					getMiName(), getMi());
		} else if ((agex.getClass()).getName().equals("org.omg.CORBA.TIMEOUT")) {

			// communication timeout, report the component as lost
			CorbaServant.getInstance().componentLost(getComponentName(),
					getMiName(), getMi());
		} else {

			// Other types of error
			error("Failed to access MI method " + id, agex);
		}
	} // cleanup

	/**
	 * calculate the MIB variable which represents the statistics of last period.
	 * 
	 * @param prevState a <code>Map</code> value
	 * @param timeVar a <code>String</code> value
	 * @param jobsVar a <code>String</code> value
	 * @param curTime a <code>long</code> value
	 * @param curJobs a <code>long</code> value
	 * @return a <code>float</code> value
	 */
	protected float calcAvgTime(Map prevState, String timeVar, String jobsVar, long curTime,
			long curJobs) {
		final String timeKey = "time";
		final String jobsKey = "jobs";
		long preTime = 0;
		long preJobs = 0;

		// An empty map means first call, and the previous values count as 0. Once filled, the map
		// must hold Long values under "time" and "jobs".
		if (prevState.size() > 0) {
			preTime = ((Long) prevState.get(timeKey)).longValue();
			preJobs = ((Long) prevState.get(jobsKey)).longValue();
		}

		// The sample is stored before any check, so the next call always compares against this
		// one, even after a zero or rewind result.
		prevState.put(timeKey, new Long(curTime));
		prevState.put(jobsKey, new Long(curJobs));

		// Checked before the rewind tests, so an unchanged counter gives 0 even if the other went
		// backwards. This also keeps the division below from dividing by zero.
		if ((curTime == preTime) || (curJobs == preJobs)) {
			return 0;
		}

		// If I see a rewind condition, I return -1.
		if (curTime < preTime) {
			info("MIB variable " + timeVar
					+ " rewinded when Agent polled the MI for trap.");
			return -1;
		} else if (curJobs < preJobs) {
			info("MIB variable " + jobsVar
					+ " rewinded when Agent polled the MI for trap.");
			return -1;
		} else {
			// For example, previous 1000 time and 10 jobs with current 1600 and 40 gives 600 / 30
			// = 20.0.
			return (float) (curTime - preTime) / (curJobs - preJobs);
		}
	}

	/**
	 * get the next available MIB index.
	 * 
	 * @param table an <code>MIBaseTable</code> value
	 * @param c a <code>Class</code> value
	 * @param indexName a <code>String</code> value
	 * @return an <code>Integer</code> value
	 */
	public Integer nextIndex(MIBaseTable table, Class c, String indexName) {
		// Indexes are read reflectively through a public no-arg get_<indexName> on class c. An
		// entry whose getter fails is logged and skipped, so its index may be handed out again.
		Set usedIndex = new HashSet();
		Iterator it = table.getEntries().iterator();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			MIBaseEntry entry = (MIBaseEntry) (en.getValue());
			Class[] parameterTypes = new Class[0];
			Object[] arguments = new Object[0];
			String methodName = "get_" + indexName;
			try {
				Method method = c.getMethod(methodName, parameterTypes);
				Integer result = (Integer) method.invoke(entry, arguments);
				usedIndex.add(result);
			} catch (Exception e) {
				error("Failed to get next available '" + indexName + "'.", e);
			}
		}
		Integer index = null;
		// Returns the smallest non-negative index not in use. For example, {0, 1, 3} gives 2. The
		// result is null only if every value below Integer.MAX_VALUE is taken.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			if (!usedIndex.contains(new Integer(i))) {
				index = new Integer(i);
				break;
			}
		}
		return index;
	}

	/**
	 * Construct a new <CODE>MIBaseEntry</CODE> instance.
	 * 
	 * @param mi
	 *            corba reference of the management interface
	 * @param componentName
	 *            name of the component
	 * @param miName
	 *            name of underlying MBean at the component
	 */
	protected MIBaseEntry(ManagementInterface mi, String componentName, String miName) {
		// Narrowing comes first. If it throws, the names are never set.
		this.mi = narrow(mi);
		this.componentName = componentName;
		this.miName = miName;
	}
}
