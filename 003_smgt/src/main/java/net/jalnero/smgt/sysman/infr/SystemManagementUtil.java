/*
 * Bridges to a system management library through reflection, so this code loads and runs without
 * that library on the classpath. A static initializer reads a system property and, when it is
 * true, loads the management, CORBA ORB, servant and notification classes and caches six static
 * methods; any failure marks the feature as not loaded. The public wrappers invoke the cached
 * methods with a null receiver and rethrow whatever the target threw. Callers are expected to
 * check smInstalled before using the wrappers.
 */
package net.jalnero.smgt.sysman.infr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;

public class SystemManagementUtil {

    /**
     * Only a value that Boolean.valueOf reads as true, ignoring case, turns the feature on; an
     * unset property means off.
     */
    public static final String SYSMAN_ENABLED = "net.jalnero.smgt.sysman.agent.sysmanenable";

    private static final String SYSMAN = "net.jalnero.smgt.sysman.infr.SystemManagement";
    private static final String ORB = "org.omg.CORBA.ORB";
    private static final String SERVANT = "org.omg.PortableServer.Servant";
    private static final String MINOTIFICATION =
            "net.jalnero.smgt.sysman.mi.MINotification";
    private static final String NOTIFICATION =
            "net.jalnero.smgt.sysman.mi.Notification";

    /**
     * Set only by the static initializer; all six Method fields stay null when the property is off
     * or a lookup fails, so the wrappers need smInstalled to be true first.
     */
    private static Method defaultInitializeMethod;

    private static Method initializeMethod;

    private static Method registerMethod;

    private static Method unregisterMethod;

    private static Method notifyMethod;

    private static Method unregisterAllMethod;

    /**
     * Becomes true only after every class and method lookup in the static block has succeeded.
     */
    private static boolean smClassLoaded = false;

    /**
     * Declared above the static block so it is already initialized when the block logs.
     */
    private static final LogWriter info =
            LogWriter.getLogWriter("SystemManagementUtil", (byte) 20);

    /**
     * Cached lazily through loadClass inside the static block; although resolved from array type
     * names, they hold the String and Properties classes themselves.
     */
    static Class stringClass;
    static Class propertiesClass;

    static {
        if (smEnabled()) {
            try {
                Class sysman = Class.forName(SYSMAN);
                Class orbClass = Class.forName(ORB);
                Class servantClass = Class.forName(SERVANT);
                // Loaded only to make sure the class is available
                Class.forName(MINOTIFICATION);
                Class notificationClass = Class.forName(NOTIFICATION);

                // Resolves initialize(ORB, String, Properties): loadClass strips the array marker,
                // so "[Ljava.lang.String;" yields String.class.
                initializeMethod =
                        sysman.getMethod("initialize",
                                         new Class[] { orbClass,
                                                      stringClass == null ? stringClass =
                                                              loadClass("[Ljava.lang.String;",
                                                                        false)
                                                                      : stringClass,
                                                      propertiesClass == null ? propertiesClass =
                                                              loadClass("[Ljava.util.Properties;",
                                                                        false)
                                                                          : propertiesClass });

                // The String class was cached by the lookup above, so this conditional takes its
                // else branch and reuses it.
                defaultInitializeMethod =
                        sysman.getMethod("initialize",
                                         new Class[] { orbClass,
                                                      stringClass == null ? stringClass =
                                                              loadClass("[Ljava.lang.String;",
                                                                        false)
                                                                      : stringClass });

                registerMethod =
                        sysman.getMethod("register", new Class[] { servantClass });

                unregisterMethod =
                        sysman.getMethod("unregister", new Class[] { servantClass });

                unregisterAllMethod = sysman.getMethod("unregisterAll", new Class[] {});

                notifyMethod =
                        sysman.getMethod("notify",
                                         new Class[] { servantClass, notificationClass });

                smClassLoaded = true;
                info.println("SYSMAN ENABLED");
            } catch (Exception e) {
                info.println("Sysman was enabled but the system failed to load sysman client libraries: " +
                        e);
                smClassLoaded = false;
            }
        } else {
            info.println("SYSMAN DISABLED");
        }
    }

    /**
     * Re-reads the property on every call, so clearing it later reports not installed even though
     * the methods stay loaded.
     */
    public static boolean smInstalled() {
        boolean installed = false;
        if (smEnabled() && smClassLoaded)
            installed = true;
        return installed;
    }

    private static final boolean smEnabled() {
        String property = System.getProperty(SYSMAN_ENABLED, "false");
        if (property == null) {
            System.err.println("\n\nSYSMAN PROPERTY: " + SYSMAN_ENABLED +
                    " not defined!");
            return false;
        } else {
            // Gives true only for "true" in any letter case; "yes" or "1" give false.
            return Boolean.valueOf(property).booleanValue();
        }
    }

    public static void initialize(org.omg.CORBA.ORB orb, String args)
            throws Throwable {

        try {
            // The target is static, so the receiver is null; an InvocationTargetException is
            // unwrapped so callers see the exception the library threw, while reflection's own
            // access or argument errors pass through unchanged.
            defaultInitializeMethod.invoke(null,
                                           new Object[] { orb, args });
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }

    }

    public static void initialize(org.omg.CORBA.ORB orb, String args,
                                  Properties props) throws Throwable {

        try {
            initializeMethod.invoke(null,
                                    new Object[] { orb, args, props });
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }

    }

    /**
     * Register and unregister calls are serialized on this class's monitor; initialize and notify
     * are not.
     */
    public synchronized static void register(org.omg.PortableServer.Servant obj)
            throws Throwable {
        try {
            registerMethod.invoke(null,
                                  new Object[] { obj });
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    public synchronized static void unregister(org.omg.PortableServer.Servant obj)
            throws Throwable {
        try {
            unregisterMethod.invoke(null,
                                    new Object[] { obj });
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    public synchronized static void unregisterAll()
            throws Throwable {
        try {
            unregisterAllMethod.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    public static void notify(org.omg.PortableServer.Servant obj,
                              Object notification) throws Throwable {
        try {
            // notification is typed Object here but must be an instance of the loaded notification
            // class, or invoke throws IllegalArgumentException.
            notifyMethod.invoke(null,
                                new Object[] { obj, notification });
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    // Loads the named type; for an array type name, returns its component type unless isClass is set
    static Class loadClass(String typeName, boolean isClass) {
        try {
            Class clazz = Class.forName(typeName);
            if (!isClass) {
                clazz = clazz.getComponentType();
            }
            return clazz;
        } catch (ClassNotFoundException e) {
            String message = e.getMessage();
            // Turns the checked exception into an Error that keeps the original message.
            throw new NoClassDefFoundError(message);
        }
    }
}
