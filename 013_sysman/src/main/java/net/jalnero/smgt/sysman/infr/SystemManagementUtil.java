package net.jalnero.smgt.sysman.infr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.Servant;

/**
 * This class provides a single point to communicate with the sysman classes.
 * When the sysman property is enabled, the class uses reflection to invoke
 * methods in the sysman client classes, so those classes only need to be
 * present at runtime.
 */
public class SystemManagementUtil {

	/**
	 * The property name to be used by system management.
	 */
	public static final String SYSMAN_ENABLED = "net.jalnero.smgt.sysman.agent.sysmanenable";

	/**
	 * Sysman classes are named only as strings and looked up by reflection, so this class still
	 * loads when the sysman client libraries are absent.
	 */
	private final static String SYSMAN = "net.jalnero.smgt.sysman.infr.SystemManagement";

	private final static String ORB = "org.omg.CORBA.ORB";

	private final static String SERVANT = "org.omg.PortableServer.Servant";

	/**
	 * This class is only checked for presence; no method takes it as a parameter type.
	 */
	private final static String MINOTIFICATION = "net.jalnero.smgt.sysman.mi.MINotification";

	private final static String NOTIFICATION = "net.jalnero.smgt.sysman.mi.Notification";

	/**
	 * The Method fields are assigned only in the static block. All of them are set only when
	 * smClassLoaded ends up true, so callers should check smInstalled() before calling the
	 * wrappers below.
	 */
	private static Method defaultInitializeMethod;

	private static Method initializeMethod;

	private static Method registerMethod;

	private static Method unregisterMethod;

	private static Method notifyMethod;

	private static Method unregisterAllMethod;

	private static boolean smClassLoaded = false;

	private final static LogWriter info = LogWriter.getLogWriter(
			"SystemManagementUtil",
			(byte) 20);

	/**
	 * These are lazily filled caches for the String and Properties classes, shared by both
	 * initialize lookups.
	 */
	static Class stringClass;
	static Class propertiesClass;

	static {

		// The property is read once at class load to decide whether to resolve the methods.
		// Setting it later never loads them.
		if (smEnabled()) {
			try {
				Class sysmanCls = Class.forName(SYSMAN);

				Class orbCls = Class.forName(ORB);

				Class servantCls = Class.forName(SERVANT);

				// only checks that the class is available
				Class.forName(MINOTIFICATION);

				Class notificationCls = Class.forName(
						NOTIFICATION);

				// An array descriptor with isClass false returns the component type. For example,
				// "[Ljava.lang.String;" yields String and "[Ljava.util.Properties;" yields
				// Properties, so this looks up initialize(ORB, String, Properties).
				initializeMethod = sysmanCls.getMethod(
						"initialize",
						new Class[] { orbCls,
								stringClass != null
										? stringClass
										: (stringClass = classForName(
												"[Ljava.lang.String;",
												false)),
								propertiesClass != null
										? propertiesClass
										: (propertiesClass = classForName(
												"[Ljava.util.Properties;",
												false)) });

				
				// This is the two-argument initialize(ORB, String). It reuses stringClass when the
				// lookup above already cached it.
				defaultInitializeMethod = sysmanCls.getMethod(
						"initialize",
						new Class[] { orbCls,
								stringClass != null
										? stringClass
										: (stringClass = classForName(
												"[Ljava.lang.String;",
												false))
						});

				
				registerMethod = sysmanCls.getMethod(
						"register",
						new Class[] { servantCls });

				unregisterMethod = sysmanCls.getMethod(
						"unregister",
						new Class[] { servantCls });

				unregisterAllMethod = sysmanCls.getMethod(
						"unregisterAll",
						new Class[] {});

				notifyMethod = sysmanCls.getMethod(
						"notify",
						new Class[] { servantCls, notificationCls });

				// This is reached only after every lookup succeeded. Any single missing class or
				// method leaves the flag false.
				smClassLoaded = true;
				info.println("SYSMAN ENABLED");

			} catch (Exception ex) {
				// Any lookup failure lands here. Method fields assigned before the failure stay
				// set, but smInstalled() still reports false.
				info.println("Sysman was enabled but the system failed to " +
						"load sysman client libraries: " + ex);
				smClassLoaded = false;
			}

		} else {
			info.println("SYSMAN DISABLED");
		}

	}

	/**
	 * Returns the state of the agent. If sysman is enabled and the class has
	 * initialized sysman based on the property then the system is enabled.
	 * 
	 * @return boolean True if enabled else false
	 */
	public static boolean smInstalled() {

		boolean installed = false;

		// The property is checked again on each call, so clearing it at runtime reports false even
		// when the classes were loaded.
		if (smEnabled() && smClassLoaded) {
			installed = true;
		}

		return installed;
	}

	private final static boolean smEnabled() {

		String enabled = System.getProperty(
				SYSMAN_ENABLED,
				"false");

		if (enabled == null) {
			System.err.println("\n\nSYSMAN PROPERTY: " +
					SYSMAN_ENABLED +
					" not defined!");
			return false;
		}

		// Boolean.valueOf is true only for "true", ignoring case. Any other value, including an
		// empty one, counts as disabled.
		return Boolean.valueOf(enabled).booleanValue();
	}

	/**
	 * Initializes sysman for the given component through the sysman
	 * initialize method.
	 */
	public static void initialize(ORB orb, String compName)
			throws Throwable {
		try {
			// This is a static method, so the target is null. InvocationTargetException is
			// unwrapped so callers see the exception thrown by sysman itself.
			defaultInitializeMethod.invoke(
					null,
					new Object[] { orb,
							compName });
		} catch (InvocationTargetException ite) {
			throw ite.getTargetException();
		}

	}

	/**
	 * Initializes sysman for the given component with the given properties
	 * through the sysman initialize method.
	 */
	public static void initialize(
			ORB orb,
			String compName,
			Properties props)
			throws Throwable {
		try {
			initializeMethod.invoke(
					null,
					new Object[] { orb,
							compName,
							props });
		} catch (InvocationTargetException ite) {
			throw ite.getTargetException();
		}

	}

	/**
	 * Registers the management interface with the sysman infrastructure.
	 * 
	 * @param mi
	 *            The management interface
	 */
	public static synchronized void register(Servant mi) throws Throwable {

		try {
			// Register, unregister and unregisterAll are synchronized on this class so they never
			// run concurrently with each other. Initialize and notify are not synchronized.
			registerMethod.invoke(
					null,
					new Object[] { mi });
		} catch (InvocationTargetException ite) {
			throw ite.getTargetException();
		}

	}

	/**
	 * Unregisters a particular registered management interface.
	 * 
	 * @param mi
	 *            The management interface
	 */
	public static synchronized void unregister(Servant mi)
			throws Throwable {
		try {
			unregisterMethod.invoke(
					null,
					new Object[] { mi });
		} catch (InvocationTargetException ite) {
			throw ite.getTargetException();
		}

	}

	public static synchronized void unregisterAll()
			throws Throwable {

		try {
			unregisterAllMethod.invoke(
					null,
					new Object[] {});
		} catch (InvocationTargetException ite) {
			throw ite.getTargetException();
		}

	}

	/**
	 * Sends a sysman notification trap for the management interface.
	 */
	public static void notify(Servant mi, Object trap)
			throws Throwable {

		try {
			// The trap is passed as Object. The reflected method declares the Notification type,
			// so any other type fails at invoke with IllegalArgumentException.
			notifyMethod.invoke(
					null,
					new Object[] { mi,
							trap });
		} catch (InvocationTargetException ite) {
			throw ite.getTargetException();
		}

	}

	/**
	 * With isClass false, the name must be an array descriptor, and the element type is returned.
	 * ClassNotFoundException becomes NoClassDefFoundError so that no checked exception is
	 * declared.
	 */
	static Class classForName(
			String className, boolean isClass) {

		try {

			try {
				Class cls = Class.forName(className);
				if (!isClass) {
					cls = cls.getComponentType();
				}
				return cls;
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * The unchecked cast lets any Throwable, checked or not, propagate without being declared.
	 * This method always throws and never returns.
	 */
	private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
