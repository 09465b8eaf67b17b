/*
 * A lazily created singleton that maps router types to translator class names, first from the
 * registry resource and then from prefixed properties. It builds one TranslationRegistry per
 * router type and interface capability on first request and caches it under "type/capability".
 * setProperties empties that cache, so later lookups use the new classes. The instance methods
 * that touch this shared state are synchronized on the instance.
 */
package net.jalnero.smgt.policy.meta;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.translate.RootTranslator;
import net.jalnero.smgt.policy.translate.TranslationRegistry;

/**
 * Hands out the translation registry of a router type and interface capability.
 * The translator of each router type is named in the classpath resource
 * net/jalnero/smgt/policy/meta/translation.registry (router type = class); a
 * property "PolicyEngine.translator.&lt;type&gt;" set through setProperties overrides it.
 */
public class PolicyRegistryFactory {

    public static final String REGISTRY_RESOURCE = "net/jalnero/smgt/policy/meta/translation.registry";
    public static final String TRANSLATOR_PREFIX = "PolicyEngine.translator.";

    private static PolicyRegistryFactory instance;

    private final Properties translators = new Properties();
    private final Map registries = new HashMap();

    /**
     * Replaces the singleton, so its translator overrides and cached registries are lost.
     */
    public static synchronized void initialize() {
        instance = new PolicyRegistryFactory();
    }

    public static synchronized PolicyRegistryFactory getInstance() {
        if (instance == null)
            initialize();
        return instance;
    }

    private PolicyRegistryFactory() {
        InputStream in = PolicyRegistryFactory.class.getClassLoader().getResourceAsStream(REGISTRY_RESOURCE);
        // A missing resource leaves the table empty until setProperties adds entries.
        if (in != null) {
            try {
                translators.load(in);
                in.close();
            } catch (java.io.IOException e) {
                // an unreadable registry leaves only the configured translators
            }
        }
    }

    public synchronized void setProperties(Properties props) {
        for (Map.Entry e : props.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (key.startsWith(TRANSLATOR_PREFIX))
                translators.setProperty(key.substring(TRANSLATOR_PREFIX.length()), String.valueOf(e.getValue()));
        }
        // Registries built from the old class names are dropped.
        registries.clear();
    }

    public synchronized TranslationRegistry getTranslationRegistry(RouterInfo router) throws SMCException {
        // A router that is not a RouterInfoImpl carries no capability, so IPv4 is assumed.
        InterfaceCapabilities caps = router instanceof RouterInfoImpl
            ? ((RouterInfoImpl) router).getInterfaceCapabilities() : InterfaceCapabilities.IPV4;
        String type = router.getRouterType();
        // E.g. type "erx" with IPV6 gives the key "erx/ipv6". A null type gives "null/ipv4" and
        // then fails below, because no class name is looked up for it.
        String key = type + '/' + caps;
        TranslationRegistry reg = (TranslationRegistry) registries.get(key);
        if (reg == null) {
            String className = type == null ? null : translators.getProperty(type);
            if (className == null)
                throw new SMCException((short) 0, "No policy translation for router type " + type);
            try {
                // The class needs an accessible no-argument constructor and must be a
                // RootTranslator; any failure, a failed cast included, is wrapped below.
                RootTranslator t = (RootTranslator) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                reg = new TranslationRegistry(type, caps, t);
            } catch (Exception e) {
                throw new SMCException((short) 0, "Cannot load translator " + className + " for router type " + type + ": " + e, e);
            }
            // A registry is cached only after it loads, so a failed load is tried again on the
            // next call.
            registries.put(key, reg);
        }
        return reg;
    }
}
