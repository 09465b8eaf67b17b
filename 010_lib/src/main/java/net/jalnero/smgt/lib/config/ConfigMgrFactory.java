package net.jalnero.smgt.lib.config;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import net.jalnero.smgt.lib.util.Base64;

/**
 * A factory for creating configuration managers. Clients need not call
 * <code>new</code> but instead call one of the <code>getConfigMgr()</code>
 * factory methods.
 *
 * <p>
 * A configuration manager can be created from a set of bootstrap files,
 * given as an array of file names, or from a set of bootstrap properties.
 * The default configuration manager uses the bootstrap file named by the
 * system property <code>Config.bootstrapFilename</code>, or
 * <code>etc/default.properties</code> if that is not set.
 */

public class ConfigMgrFactory
    implements ConfigConstants
{
    /**
     * Created on the first call to getConfigMgr(). Later calls return it even if the bootstrap
     * filename system property changes.
     */
    static ConfigMgr defaultConfigMgr = null;

    public synchronized static ConfigMgr getConfigMgr()
        throws ConfigUnavailableException
    {
        // default bootstrap filename
        if (defaultConfigMgr == null)
        {
            String rootFileName =
                System.getProperty(PROP_NAME_BOOTSTRAP_FILENAME,
                                   DEFAULT_BOOTSTRAP_FILENAME);
            // If construction throws, the field stays null, so the next call tries again.
            defaultConfigMgr = getConfigMgr(new String[] { rootFileName });
        }
        return defaultConfigMgr;
    }
    /**
     * Builds a new manager on every call; nothing is cached. Relative names resolve against the
     * working directory.
     */
    public synchronized static ConfigMgr getConfigMgr(String[] bootstrapFileNames)
        throws ConfigUnavailableException
    {
        File[] bootstrapFiles = new File[bootstrapFileNames.length];
        for (int i = 0; i < bootstrapFiles.length; i++)
        {
            bootstrapFiles[i] = new File(bootstrapFileNames[i]);
        }
        return new ConfigMgrImpl(bootstrapFiles);
    }
    /**
     * The caller's Properties object is modified in place before the manager is built.
     */
    public synchronized static ConfigMgr getConfigMgr(Properties bootstrapProps)
        throws ConfigUnavailableException
    {
        // Prepare the bootstrap properties before use.
        massageBootProps(bootstrapProps);

        return new ConfigMgrImpl(bootstrapProps);
    }

    /**
     * Order matters. Trimming comes first so leading whitespace cannot hide the Base64 prefix.
     * Decoding comes before substitution, so decoded values, and Directory.baseDN itself, can hold
     * or supply the variable.
     */
    static void massageBootProps(Properties bootstrapProps)
    {
        // Cleanup the bootstrap props.  Trim property names and values.
        Util.trimProperties(bootstrapProps);

        // Decode any base64 encoded property values.
        decodeBase64Values(bootstrapProps);

        // Replace variables of the form <base> with the value of the property
        // named Directory.baseDN (legacy).
        String legacyVarValue =
            bootstrapProps.getProperty(LEGACY_VARIABLE_PROP_NAME);
        // A null value, meaning Directory.baseDN is absent, leaves all properties as they are.
        replaceBaseDnVariable(legacyVarValue, bootstrapProps);
    }
    // Modifies the props in place.
    private final static void decodeBase64Values(Properties props)
    {
        Enumeration propNames = props.propertyNames();
        while (propNames.hasMoreElements())
        {
            String name = (String)propNames.nextElement();
            String value = props.getProperty(name);
            if (value.startsWith(BASE64_PREFIX) == false)
            {
                continue;  // next property
            }
            String encodedValue = value.substring(BASE64_PREFIX.length());
            // I'm paranoid.  Don't Base64 a null string.
            if (encodedValue == null)
            {
                continue;  // next property
            }
            String decodedValue = null;
            // An empty encoded part becomes an empty string without calling Base64.
            if (encodedValue.equals("") == true)
            {
                decodedValue = "";
            }
            else
            {                                                 
                // new String(byte[]) decodes the bytes with the platform default charset.
                decodedValue = new String(Base64.decode(encodedValue));
            }
            props.setProperty(name, decodedValue);
        }
        return;
    }
    // Modifies the prop in place.
    private final static void replaceBaseDnVariable(
        String baseDn,
        Properties props)
    {
        if (baseDn == null)
        {
            return;
        }
        Enumeration propNames = props.propertyNames();
        while (propNames.hasMoreElements())
        {
            String name = (String)propNames.nextElement();
            String value = props.getProperty(name);
            int from = 0;
            // Replace every occurrence of the variable.
            while ((from = value.indexOf(LEGACY_VARIABLE_VAR_NAME, from)) != -1)
            {
                String debugMsg =
                    "Replacing variable in bootstrap property \""
                    + name + "\": " + value + " -> ";
                String firstPart = value.substring(0, from);
                String secondPart =
                    value.substring(from + LEGACY_VARIABLE_VAR_NAME.length());
                value = firstPart + baseDn + secondPart;
                from += baseDn.length();
                // Written back on every pass, so the property always holds the latest partly
                // substituted value.
                props.setProperty(name, value);
                // The message is built on every pass but only logged when debugging is on.
                if (Util.debugOn())
                {
                    debugMsg += value;
                    Util.debug(debugMsg);
                }
            }
        }
        return;
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ConfigMgrFactory()
    {
    }
}
