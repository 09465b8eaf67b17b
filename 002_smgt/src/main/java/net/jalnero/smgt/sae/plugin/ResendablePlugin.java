package net.jalnero.smgt.sae.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;

/**
 * Base class for resendable plugins
 */
public abstract class ResendablePlugin {
    /** Log writer for errors */
    protected static LogWriter errorLog = LogWriter.getLogWriter("RemotePlugin", (byte) 50);
    /** Log writer for info messages */
    protected static LogWriter infoLog = LogWriter.getLogWriter("RemotePlugin", (byte) 20);
    /** Log writer for debug messages */
    protected static LogWriter debugLog = LogWriter.getLogWriter("RemotePlugin", (byte) 10);
    /** Timeout to use for resending */
    protected static long TIMEOUT;
    /** Mapping from String name to plugin attribute */
    protected static Map pluginAttributes;
    /** Mapping from get method name to plugin attribute */
    protected static Map pluginAccessors;
    /** Mapping from plugin attributes to their setter name */
    protected static Map pluginSetters;
    /** Mapping from plugin attributes to their field name */
    protected static Map pluginAttributeNames;

    /** The name of this plugin */
    protected String name;
    /** The time this plugin was last retried */
    protected long lastRetryTime;
    /** The fail queue to store event in if they can not be contacted later */
    protected FailQueue failQueue;
    /** Filter of attributes to pass */
    protected Set filterAttr;
    /** String representation of attribute list */
    protected String attrList;

    static {
        pluginAttributes = new HashMap();
        pluginAccessors = new HashMap();
        pluginSetters = new HashMap();
        pluginAttributeNames = new HashMap();

        // init all the field names
        Field[] f = PluginAttribute.class.getFields();
        Object pAttr = null;
        for (int x = 0; x < f.length; x++) {
            try {
                String name = f[x].getName();
                // The fields are static, so the object passed to get is ignored.
                pAttr = f[x].get(PluginAttribute.class);
                // Public fields whose names start with an underscore are skipped, so they never
                // get a lookup name, accessor or setter.
                if (!name.startsWith("_")) {
                    pluginAttributes.put(name, pAttr);
                    pluginAttributeNames.put(pAttr, name);
                    // the following is to convert the plugin attr names
                    // into the java method equivalents (getSomeGetter) in order
                    // to convert this attribute into the String value
                    StringTokenizer s = new StringTokenizer(name, "_");
                    // A name with only one token still gets an entry, but it is the bare "get" and
                    // "set".
                    if (s.hasMoreTokens()) {
                        s.nextToken();
                        StringBuffer sb = new StringBuffer();
                        while (s.hasMoreTokens()) {
                            String tk = s.nextToken();
                            sb.append(tk.substring(0,1).toUpperCase());
                            sb.append(tk.substring(1).toLowerCase());
                        };
                        pluginAccessors.put(new StringBuffer("get").
                            append(sb.toString()).toString(), pAttr);
                        pluginSetters.put(pAttr,
                                          new StringBuffer("set").
                                          append(sb.toString()).toString());
                    }
                }
            }
            catch (Throwable t) {
            }
        }

        // init the "special" accessors
        // getSspHost = hostName
        pluginAccessors.put("getHostName", pluginAccessors.get("getSspHost"));
    }

    /**
     *     Get the name of this plugin
     *
     *     @return The name of this plugin
     */
    public String getName() {
        return name;
    }

    /**
     * Create the timeout period
     *
     * @return The initialized timeout
     */
    protected long initTimeout() {
        try {
            // The property is in seconds. The default "60" gives 60 * 1000 = 60000 ms.
            return Long.parseLong(Main.theSystemProperties.getProperty(
                "RemotePlugin.resendtime", "60")) * 1000L;
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer(
                "reading of property RemotePlugin.resendtime failed: ").
                append(e).toString());
            // An unparseable value falls back to the same 60000 ms as the default.
            return 60000L;
        }
    }

    /**
     * Get the list of attributes as a string
     *
     * @return A string representation of the attributes filtered
     */
    String getAttrList() {
        return attrList;
    }

    /**
     * Parse a filter line into a set
     *
     * @param filter The filter to parse
     */
    protected void parseFilter(String filter) {
        filterAttr = new HashSet();
        // Commas and spaces both separate names. Unknown names are logged and dropped, so an empty
        // or all-unknown line yields an empty set, and that filter passes nothing.
        StringTokenizer st = new StringTokenizer(filter,", ");
        while (st.hasMoreTokens()) {
            String tk = st.nextToken();
            if (pluginAttributes.containsKey(tk)) {
                filterAttr.add(pluginAttributes.get(tk));
            }
            else {
                errorLog.println(new StringBuffer(
                    "attribute not found: ").append(tk).toString());
            }
        }
    }

    /**
     * Construct the filter based on a attribute list
     *
     * @param as The attribute list
     * @return The set containg the attribute list's filter pass items if
     * the param was not null
     */
    protected static Set constructFilter(List as) {
        Set filter = null;
        // A null list yields a null filter, which getArgs treats as passing every attribute.
        if (as != null) {
            filter = new HashSet();
            for(Iterator i = as.iterator(); i.hasNext(); ) {
                String s = (String)i.next();
                if (pluginAttributes.containsKey(s)) {
                    filter.add(pluginAttributes.get(s));
                }
                else {
                    errorLog.println(new StringBuffer(
                        "attribute not found: ").append(s).toString());
                }
            }
        }
        return filter;
    }

    /**
     * Set the filter based on an attribute list
     * @param as The list of attributes to set the filter to
     */
    protected void setFilter(List as) {
        filterAttr = constructFilter(as);
    }

    /**
     * Resend the tracking event
     *
     * @param t The plugin event type
     * @param s The array of NVs
     * @param e The subscription
     * @return true if successful
     */
    public abstract boolean resendTrackingEvent(
        PluginEventType t, NameValue[] s, SubscriptionInfoHolder e);

    /**
     * Resend a restart complete
     * @param restartId The restart id
     * @param success The success of the restart
     */
    public boolean resendRestartComplete(String restartId, boolean success) {
        // Default for plugins that do not override it: reports success without sending anything.
        return true;
    }

    /**
     * Resend a restart event
     *
     * @param reason The reason for the restart
     * @return Always true
     */
    public boolean resendRestart(String reason) {
        // Default for plugins that do not override it: reports success without sending anything.
        return true;
    }

    /**
     * Build a NameValue from a String
     *
     * @param n The PluginAttriute associated with this name value
     * @param v The string value for the NV
     * @return The formed NameValue
     */
    protected static NameValue newNV(PluginAttribute n, String v) {
        NameValue nv = new NameValue();
        nv.name = n;
        nv.value = new AttributeUnion();
        nv.value.stringVal(v);
        return nv;
    }

    /**
     * Build a NameValue from an int
     *
     * @param n The PluginAttriute associated with this name value
     * @param v The int value for the NV
     * @return The formed NameValue
     */
    protected static NameValue newNV(PluginAttribute n, int v) {
        NameValue nv = new NameValue();
        nv.name = n;
        nv.value = new AttributeUnion();
        // Ints are widened and stored as longVal. Longs use longLongVal below.
        nv.value.longVal(v);
        return nv;
    }

    /**
     * Build a NameValue from a long
     *
     * @param n The PluginAttriute associated with this name value
     * @param v The long value for the NV
     * @return The formed NameValue
     */
    protected static NameValue newNV(PluginAttribute n, long v) {
        NameValue nv = new NameValue();
        nv.name = n;
        nv.value = new AttributeUnion();
        nv.value.longLongVal(v);
        return nv;
    }

    /**
     * Build a NameValue from a byte[]
     *
     * @param n The PluginAttriute associated with this name value
     * @param v The byte[] value for the NV
     * @return The formed NameValue
     */
    protected static NameValue newNV(PluginAttribute n, byte[] v) {
        NameValue nv = new NameValue();
        nv.name = n;
        nv.value = new AttributeUnion();
        nv.value.opaqueVal(v);
        return nv;
    }

    /**
     * Build a NameValue from an InetAddress
     *
     * @param n The PluginAttriute associated with this name value
     * @param v The InetAddress value for the NV
     * @return The formed NameValue
     */
    protected static NameValue newNV(PluginAttribute n, InetAddress v) {
        NameValue nv = new NameValue();
        nv.name = n;
        nv.value = new AttributeUnion();
        // Only the raw address bytes are stored: 4 for IPv4, 16 for IPv6.
        nv.value.opaqueVal(v.getAddress());
        return nv;
    }

    /**
     * Obtain all the name value pair arguments from an event using this
     * plugin's filterAttr set
     *
     * @param ev The plugin event to derive the NVs from
     * @return The list of NVs that was formed
     */
    protected List getArgs(PluginEvent ev) {
        return getArgs(ev, filterAttr);
    }

    /**
     * Obtain all the name value pair arguments from an event
     *
     * @param ev The plugin event to derive the NVs from
     * @param filterAttr THe filter of args to pass through
     * @return The list of NVs that was formed
     */
    protected static List getArgs(PluginEvent ev, Set filterAttr) {
        List tmpAe = new ArrayList();
        Method[] fTmp = ev.getClass().getMethods();
        Object[] mArgs = new Object[0];
        // The order of the returned pairs follows getMethods, which the platform leaves
        // unspecified.
        for (int i = 0; i < fTmp.length; i++) {
            Class c = fTmp[i].getReturnType();
            String n = fTmp[i].getName();
            // Only public no-argument methods whose names match a derived accessor are read. Any
            // other getters on the event are ignored.
            if (fTmp[i].getParameterTypes().length == 0 &&
                pluginAccessors.containsKey(n)) {
                PluginAttribute attr = ((PluginAttribute)pluginAccessors.get(n));
                // A null filter passes every attribute. An empty set passes none.
                if (filterAttr == null || filterAttr.contains(attr)) {
                    try {
                        // Reflection boxes primitive results, so the int and long branches unwrap
                        // an Integer and a Long. A null result adds no pair.
                        Object e = fTmp[i].invoke(ev, mArgs);
                        if (e != null) {
                            if (c == String.class) {
                                tmpAe.add(newNV(attr, (String)e));
                            }
                            else if (c == int.class) {
                                tmpAe.add(newNV(attr,
                                    ((Integer)e).intValue()));
                            }
                            else if (c == long.class) {
                                tmpAe.add(newNV(attr,
                                    ((Long)e).longValue()));
                            }
                            else if (c == byte[].class) {
                                tmpAe.add(newNV(attr,
                                    (byte[])e));
                            }
                            else if (c == InetAddress.class) {
                                tmpAe.add(newNV(attr,
                                    (InetAddress)e));
                            }
                            else if (c == String[].class) {
                                String[] strv = (String[])e;
                                for (int ii = 0; ii < strv.length; ++ii) {
                                    tmpAe.add(newNV(attr,
                                        strv[ii]));
                                }
                            }
                            else if (c == List.class) {
                                List strv = (List)e;
                                for (int ii = 0; ii < strv.size(); ++ii) {
                                    tmpAe.add(newNV(attr,
                                        (String)strv.get(ii)));
                                }
                            }
                            else {
                                // This throw is caught just below. Like any other failure, it is
                                // logged, and only this attribute is dropped; the remaining
                                // methods are still processed.
                                throw new IllegalArgumentException(new StringBuffer("Unsupported plugin attribute type: ").append(c).toString());
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        errorLog.println(new StringBuffer(
                            "Problem converting plugin event: [").
                            append(ex).append(']').toString());
                    }
                }
            }
        }
        return tmpAe;
    }

    /**
     * Until a subclass sets them, there is no fail queue and the filter is null, which passes
     * everything.
     */
    private final void resetFields() { lastRetryTime = 0L; failQueue = null; filterAttr = null; }

    public ResendablePlugin() {
        // clear the fields to zero
        resetFields();

        // remaining fields are already zero as part of clearing the object's data
    }
}
