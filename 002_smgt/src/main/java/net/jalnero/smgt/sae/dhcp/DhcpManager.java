/*
 * Keeps the table of DHCP option names, option codes and OptionGenerator objects, together with
 * the plugin publisher for DHCP authorization. init reads etc/dhcp.options, turns each "name code
 * type" line into a generator whose class name is built from the type column, and registers the
 * manager in the shared component map. activate then builds the publisher from the properties that
 * init saved, and reconfigure rebuilds it. parseOptions turns "name=value" text into a
 * DhcpOptionMap, and formatOption turns an option back into text; both use the same two maps, and
 * either may add generic "option-N" entries to them. The methods that read or change the option
 * maps are synchronized on the instance.
 */
package net.jalnero.smgt.sae.dhcp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.portal.DhcpOption;
import net.jalnero.smgt.sae.portal.DhcpOptions;
import net.jalnero.smgt.sae.util.CIHashMap;
import net.jalnero.smgt.sae.util.MacCache;

public class DhcpManager implements Component {
    private static LogWriter errorLog = LogWriter.getLogWriter("DhcpManager", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("DhcpManager", (byte) 10);

    /**
     * Shared value that lookupCode returns for names it does not know.
     */
    private static final Integer invalidCode = new Integer(-1);

    /**
     * Maps each option name to its OptionGenerator; init creates it as a CIHashMap.
     */
    private Map optionsByName;
    /**
     * Maps an option code, stored as a Byte, to the name used when formatting. init overwrites an
     * existing entry, so the last line read for a code wins. parseOptions and formatOption add an
     * entry only when the code has none.
     */
    private Map namesByCode;
    private AuthPluginEventPublisher publisher;
    private MacCache cache;

    /**
     * Static, and assigned only after init has read the whole options file without an escaping
     * exception.
     */
    private static Map components;
    /**
     * Properties that init saves for activate, which uses them once and then clears them.
     */
    private static Properties pendingProperties;
    private static final String optionsFile = "etc/dhcp.options";

    public static final String COMPONENT_KEY = "DhcpManager.component";

    public synchronized DhcpOptions parseOptions(String optString) throws OptionError {
	DhcpOptionMap options = new DhcpOptionMap();

	// A null string yields an empty map rather than an error.
	if (optString == null)
	    return options;

	// Each line is one "name=value" entry. Lines starting with # or lacking "=" are skipped
	// without complaint.
	StringTokenizer tok = new StringTokenizer(optString, "\n\r");
	while (tok.hasMoreTokens()) {
	    String line = tok.nextToken().trim();
	    if (line.startsWith("#"))
	        continue;
	    int pos = line.indexOf("=");
	    if (pos < 0)
	        continue;
	    String name = line.substring(0, pos).trim();
	    String value = line.substring(pos + 1).trim();

	    // An unknown name starting with "option-", checked without regard to case, gets a generic
	    // OptionDataString generator registered on the fly, and later calls reuse it. For example,
	    // option-300 maps to code 300 & 0xff = 44, while option-abc raises OptionError.
	    if (!optionsByName.containsKey(name)
		&& name.toLowerCase().startsWith("option-")) {
		try {
		    byte code = (byte) (Integer.parseInt(name.substring(7)) & 0xff);
		    optionsByName.put(name, new OptionDataString(code));
		    // The name is recorded for a code only when the code has none yet, so a configured
		    // name keeps priority when formatting.
		    if (!namesByCode.containsKey(new Byte(code)))
			namesByCode.put(new Byte(code), name);
		} catch (NumberFormatException e) {
		    throw new OptionError("Invalid option (" + line + ')');
		}
	    }

	    // Any name still unknown here is rejected and ends the whole parse. Generic names
	    // registered earlier in the loop stay in the maps.
	    OptionGenerator generator = (OptionGenerator) optionsByName.get(name);
	    if (generator == null)
	        throw new OptionError("Invalid option (" + line + ')');

	    options.addOption(generator.createOption(value));
	}
	return options;
    }

    public synchronized AuthPluginEventPublisher getPublisher() {
	return publisher;
    }

    /**
     * Builds a publisher and registers each plugin class named in pluginsStr, or in the
     * Dhcp.auth.plugins property when pluginsStr is null. Names are split on commas and spaces, so
     * "a.B, c.D" registers a.B and then c.D. A plugin that fails to register is logged and
     * skipped, and the publisher keeps the others.
     */
    public static AuthPluginEventPublisher createPublisher(Properties props,
	String pluginsStr) {
	PluginManager pm = PluginManager.getInstance();
	AuthPluginEventPublisher pub = new AuthPluginEventPublisher(pm);

	if (pluginsStr == null) {
	    pluginsStr = props.getProperty("Dhcp.auth.plugins");
	    debugLog.println("Dhcp.auth.plugins={" + pluginsStr + '}');
	} else
	    debugLog.println("register DHCP plugins={" + pluginsStr + '}');

	// With no plugins configured the method still returns a usable empty publisher, so isActive
	// becomes true anyway.
	if (pluginsStr == null || "".equals(pluginsStr))
	    return pub;

	StringTokenizer tok = new StringTokenizer(pluginsStr, ", ");
	while (tok.hasMoreTokens()) {
	    String clazz = tok.nextToken();
	    try {
		pub.register(clazz);
	    } catch (Exception e) {
		if (debugLog.isActive())
		    debugLog.println(
			"Registration of plugin caused unexpected exception", e);
		errorLog.println("Registration of plugin '" + clazz + "' failed ["
		    + e + ']');
	    }
	}

	return pub;
    }

    /**
     * Finds the display name by code and registers a generic option-N name with an
     * OptionDataString generator for a code not seen before; for example, code byte -2 becomes
     * option-254. With nameInfo false the result is "name=value", otherwise just the value.
     */
    public synchronized String formatOption(DhcpOption option, boolean nameInfo) {
	StringBuffer result = new StringBuffer();
	Byte code = new Byte(option.getCode());
	String name;
	if (namesByCode.containsKey(code)) {
	    name = (String) namesByCode.get(code);
	} else {
	    name = "option-" + (option.getCode() & 0xff);
	    optionsByName.put(name, new OptionDataString(option.getCode()));
	    namesByCode.put(code, name);
	}
	if (!nameInfo)
	    result.append(name).append("=");
	// The generator registered under that name decides how the value is printed: as hex, an
	// integer, a string or addresses.
	result.append(((OptionGenerator) optionsByName.get(name)).format(option));
	return result.toString();
    }

    /**
     * 
     * @param optionName The DHCP option name.
     * @return The DHCP option code corresponding to <CODE>optionName</CODE>.
     */
    public synchronized Integer lookupCode(String optionName) {
	// Unknown names return the shared -1 Integer rather than null.
	OptionGenerator generator = (OptionGenerator) optionsByName.get(optionName);
	if (generator == null)
	    return invalidCode;
	return generator.getCode();
    }

    public MacCache getCache() {
        return cache;
    }

    /**
     * Returns whatever instance init last stored under COMPONENT_KEY in the static map.
     */
    public static DhcpManager getInstance() {
	return (DhcpManager) components.get(COMPONENT_KEY);
    }

    /**
     * Rebuilds both maps from scratch, so generic option-N entries added by earlier calls are
     * dropped.
     */
    public synchronized void init(Properties props, Map allComponents) {
	optionsByName = new CIHashMap();
	namesByCode = new HashMap();

	String line = null;
	Class clazz = null;
	final Class[] constrParms = new Class[] {
	    byte.class
	};
	BufferedReader in = null;
	try {
	    in = new BufferedReader(new FileReader(optionsFile));
	    while (null != (line = in.readLine())) {
		try {
		    line = line.trim();
		    if (line.startsWith("#") || line.equals(""))
		        continue;

		    StringTokenizer tok = new StringTokenizer(line);
		    String optionName = tok.nextToken();
		    // The code is reduced to a single byte, e.g. 256 is stored as 0.
		    byte optionCode = (byte) (Integer.parseInt(tok.nextToken()) & 0xff);
		    String typeName = tok.nextToken();

		    // The generator class name comes from the type column: each dash-separated part is
		    // capitalized and appended to "<this package>.Option". For example, ip-address gives
		    // OptionIpAddress and int16 gives OptionInt16.
		    StringBuffer optClass = new StringBuffer(getClass().getPackage()
			.getName());
		    optClass.append(".Option");
		    for (StringTokenizer type = new StringTokenizer(typeName, "-"); type
			.hasMoreTokens();) {
			String tokPart = type.nextToken();
			optClass.append(tokPart.substring(0, 1).toUpperCase());
			optClass.append(tokPart.substring(1));
		    }
		    clazz = Class.forName(optClass.toString());
		    // Every generator class needs a public constructor that takes a single byte.
		    // Reflection unboxes the Byte key to match it.
		    Constructor constructor = clazz.getConstructor(constrParms);
		    Byte key = new Byte(optionCode);
		    OptionGenerator opt = (OptionGenerator) constructor.newInstance(key);
		    optionsByName.put(optionName, opt);
		    namesByCode.put(key, optionName);
		} catch (ClassNotFoundException e) {
		    errorLog.println("Invalid line in " + optionsFile + ": " + line + " ["
			+ e + ']');
		} catch (NoSuchElementException e) {
		    errorLog.println("Invalid line in " + optionsFile + ": " + line + " ["
			+ e + ']');
		}
	    }
	    // Registration happens only after every line has been read.
	    allComponents.put(COMPONENT_KEY, this);
	    pendingProperties = props;
	    components = allComponents;
	} catch (Exception e) {
	    errorLog.println("Problem reading " + optionsFile + " [" + e + ']', e);
	} finally {
	    // Closes the reader on every path; a failure while closing is ignored.
	    if (in != null) {
		try {
		    in.close();
		} catch (IOException e) {
		}
	    }
	}
    }

    /**
     * Replaces only the publisher with one built from the new properties; the option maps are left
     * as they are.
     */
    public synchronized void reconfigure(Properties props, Map allComponents) {
	publisher = createPublisher(props, null);
    }

    public synchronized void activate(Map allComponents) {
	// Consumes the properties stored by init, then drops the static reference to them.
	publisher = createPublisher(pendingProperties, null);
	pendingProperties = null;
    }

    /**
     * True once activate or reconfigure has built a publisher.
     */
    public boolean isActive() {
	boolean result = false;

	if (publisher != null)
	    result = true;

	return result;
    }

    public void shutdown(Map allComponents) {
    }

    public String getName() {
	return "DHCP Manager";
    }

    private final void initCache() {
        // Created in the constructor, so getCache returns a cache even before init runs.
        cache = new MacCache("EquipRamCache");
    }

    public DhcpManager() {
        initCache();
    }
}
