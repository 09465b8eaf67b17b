package net.jalnero.smgt.lib.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Helpers for configuration properties.
 */
public class PropertyUtil {

    private PropertyUtil() {
    }

    /**
     * The properties whose keys start with prefix, under their keys less the prefix.
     * For example prefix "Router.sim." turns "Router.sim.r1.type" into "r1.type".
     */
    public static Properties getPropertiesByPrefix(Properties props, String prefix) {
        Properties result = new Properties();
        if (props == null)
            return result;
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.startsWith(prefix))
                result.setProperty(key.substring(prefix.length()), props.getProperty(key));
        }
        return result;
    }
}
