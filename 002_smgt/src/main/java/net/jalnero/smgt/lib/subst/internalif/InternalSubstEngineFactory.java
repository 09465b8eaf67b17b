package net.jalnero.smgt.lib.subst.internalif;

import java.util.Properties;

import net.jalnero.smgt.lib.subst.impl.SubstEngineImpl;

/**
 * Creates the substitution engine. The configuration is kept for the engines' callers; the engine
 * itself reads no setting.
 */
public class InternalSubstEngineFactory {

    private static Properties configuration = new Properties();

    public static synchronized Properties getConfiguration() {
        return configuration;
    }

    public static synchronized void setConfiguration(Properties prop) {
        configuration = (prop == null) ? new Properties() : prop;
    }

    public static synchronized InternalSubstEngine anInstance() {
        return new SubstEngineImpl();
    }
}
