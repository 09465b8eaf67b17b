/*
 * Builds and holds one NIC proxy locator per lookup key type (ip, dn, vr, loginname), read from
 * the proxies configured under the SAE namespace. init registers the instance so getInstance can
 * find it; activate and reconfigure rebuild the locators by resetting NicFactory onto the
 * namespace's "/nic" node and asking it for each configured proxy. Callers fetch a locator by type
 * with getLocator, which is synchronized with the rebuild so it never sees a half-filled map.
 */
package net.jalnero.smgt.sae.user;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.gal.NicFactory;
import net.jalnero.smgt.gateway.gal.SaeLocator;
import net.jalnero.smgt.gateway.gal.proxy.NicProxy;
import net.jalnero.smgt.gateway.nic.data.Dn;
import net.jalnero.smgt.gateway.nic.data.Ip;
import net.jalnero.smgt.gateway.nic.data.LoginName;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.Vr;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.configuration.LDAPConfManager;

public class NicProxyManager implements Component {

    private static LogWriter log = LogWriter.getLogWriter("NicProxyManager",
            (byte) 50);
    
    public static final String componentKey = "NicProxyManager.component";
    
    /**
     * getInstance reads through this map, so it needs init to have run first.
     */
    private static Map registry;
    
    private static final String proxyPrefix = "NicProxy.";
    
    /**
     * Maps the type strings returned by proxyTypeOf to locators; rebuilt in place by each
     * configureProxies call.
     */
    private Map proxyByType;
    
    private LDAPConfManager confManager;
    
    public static NicProxyManager getInstance() {
        return (NicProxyManager)registry.get(componentKey);
    }
    
    /**
     * The configuration manager is looked up once and kept; if it is missing, the exception comes
     * before the map is cleared, so the previous locators survive. Any existing factory is
     * destroyed before being pointed at the current configuration, and the map is refilled from
     * scratch.
     */
    private final synchronized void configureProxies() throws ActivationException {
        
        if (confManager == null) {
            confManager = (LDAPConfManager)
                Main.theComponentRegistry.
                    get("LDAPConfManager.component");
            if (confManager == null)
                throw new ActivationException
                    ("Can not instantiate nic proxies: 'null' configuration manager");
	}
        String saeNameSpace = confManager.getSaeNameSpace();
        ConfigMgr confMgr = confManager.getConfigMgr();
        
        proxyByType.clear();
        
        Set names = listProxyNames(confMgr, saeNameSpace);
        if(NicFactory.isInitialized()){
        	NicFactory.getInstance().destroy();
        }
        NicFactory.setConfigManager(confMgr, saeNameSpace + "/nic");
        // Names come from a HashSet, so if two proxies share a key type, the one handled last
        // wins, in no fixed order.
        for (Iterator nameIter = names.iterator(); nameIter.hasNext(); ) {
            String nicProxyLogicalName = ((String)nameIter.next());
            
            // Each proxy's configuration lives at namespace/NicProxy.<name>/, for example
            // "ns/NicProxy.a/".
            SaeLocator proxy = NicFactory.getInstance().getSaeLocator
	                (saeNameSpace + "/" + proxyPrefix + nicProxyLogicalName + "/",
	                 confMgr);
            
            String type = proxyTypeOf(proxy);
            
            if (type != null)
                proxyByType.put(type, proxy);
            else
                log.println("Failed to obtain Nic Proxy type " +
                            "for proxy name [" +
                            nicProxyLogicalName +
                            "]. Related Nic Proxy " +
                            "will not be available.");
        }
    }
    
    /**
     * Returns null for any key type outside the four handled, which makes configureProxies log and
     * skip that proxy.
     */
    private final String proxyTypeOf(SaeLocator proxy) {
        NetworkData key = ((NicProxy)proxy).getKeyType();
        
        if (key instanceof Ip)
            return "ip";
        if (key instanceof Dn)
            return "dn";
        if (key instanceof Vr)
            return "vr";
        if (key instanceof LoginName)
            return "loginname";
        return null;
    }

    /**
     * With namespace "ns", member "ns/NicProxy.a" passes the prefix test and the substring from
     * index 12 (2 + 9 + 1) yields "a"; "ns/NicProxy.a/b" gives "a/b" and is skipped as nested. A
     * configuration error is logged and yields an empty set, leaving no proxies after the rebuild.
     */
    private final Set listProxyNames(ConfigMgr confMgr, String saeNameSpace) {
        
        Set result = new HashSet();
        
        Set members = null;
        try {
            members = confMgr.getGroupMembership(saeNameSpace);
	        } catch (ConfigUnavailableException ex) {
	            log.println("Can not instantiate nic proxies. " +
	                        "Got exception while retrieving which nic proxies to instantiate: " +
	                        ex.getMessage());
	        return result;
	        }
        
        for(Iterator iter = members.iterator(); iter.hasNext(); ) {
            
            String member = iter.next().toString();
            
            if (!member.startsWith(saeNameSpace + "/" + proxyPrefix))
                continue;
            
            String proxyName = member.substring
                (saeNameSpace.length() + proxyPrefix.length() + 1);
            if (proxyName.indexOf("/") != -1)
                continue;
            
            result.add(proxyName);
        }
        
        return result;
    }
    
    public synchronized SaeLocator getLocator(String proxyType) {
        return (SaeLocator)proxyByType.get(proxyType);
    }
    
    public void init(Properties config, Map theRegistry) {
        theRegistry.put(componentKey, this);
        registry = theRegistry;
    }
    
    public void reconfigure(Properties config, Map theRegistry) {
        // An ActivationException here is swallowed; since it is thrown before the map is cleared,
        // the component keeps its previous locators.
        try {
           configureProxies();
        } catch (ActivationException ex) {}
    }
    
    public void activate(Map theRegistry) throws ActivationException {
        configureProxies();
    }
    
    /**
     * Becomes true once the configuration manager has been found and stays true, as only reset
     * clears it.
     */
    public boolean isActive() {
        boolean result = false;
        if (confManager != null)
            result = true;
        return result;
    }
    
    public void shutdown(Map theRegistry) {}

    public String getName() {
        return "NIC Proxy Manager";
    }
    
    /**
     * Used by the constructor to start with an empty map and no configuration manager.
     */
    private final void reset() {
        proxyByType = new HashMap();
        confManager = null;
    }
    
    public NicProxyManager() {
        reset();
    }
}
