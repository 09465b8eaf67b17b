/*
 * Acts as the CORBA servant for the service activation engine and as a lifecycle Component that
 * loads pluggable feature extensions from configuration. init and reconfigure pass the Properties
 * to applyProperties, which groups keys by the prefix before the first dot, loads or updates one
 * FeatureExtension per prefix, and drops extensions whose prefix has gone. activate creates a
 * persistent POA, publishes this object's IOR and creates a CORBA object for every registered
 * extension; shutdown deactivates them and destroys the POA. A read-write lock guards the feature
 * maps: the lookup methods take the read lock, and configuration, activation and shutdown take the
 * write lock.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.sae.FeatureNotInstalled;
import net.jalnero.smgt.sae.sae.SAEFeature;
import net.jalnero.smgt.sae.sae.SAEFeatureHelper;
import net.jalnero.smgt.sae.sae.ServiceActivationEnginePOA;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;

public class ServiceActivationEngineImpl extends ServiceActivationEnginePOA implements Component{

    /**
     * Maps a feature name to the CORBA object created for it; filled only while the component is
     * active.
     */
    private Map activeFeatures = null;
    /**
     * Maps a feature name to its loaded FeatureExtension, whether or not the component is active.
     */
    private Map featureExtensions = null;
    private Properties config = null;
    private org.omg.CORBA.ORB orb = null;
    private POA poa = null;
    private ReadWriteLock2 lock = null;

    /**
     * Creates the lock; the constructor calls this before any method that locks can run.
     */
    private final void initRepositoryIds(){
    	lock = new ReadWriteLock2();
    }
    
    
	private final void applyProperties(Properties cfg) {
		lock.acquireWrite();
		try {
			config = cfg;
			Set subNames = new HashSet();
			for (Iterator it = cfg.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				// Each key contributes its text before the first dot as a feature name: "f1.class"
				// gives "f1", while "x" and ".x" contribute nothing.
				int pos = name.indexOf(".");
				if (pos > 0) {
					subNames.add(name.substring(0, pos));
				}
			}

			for (Iterator nameIt = subNames.iterator(); nameIt.hasNext();) {
				String name = (String) nameIt.next();

				Properties subProfile = DhcpConfigHelper.subProperties(cfg, name + '.');
				// An extension that is already loaded only receives its new sub-properties; its
				// class is not loaded again.
				if (featureExtensions.containsKey(name)) {
					FeatureExtension  feature = (FeatureExtension)featureExtensions.get(name);
					feature.updateProperties(subProfile);
					continue;
				}

				String featureClassName = subProfile.getProperty("class");
				if (featureClassName == null) {
					ExtInterfaceLogs.errorLog.println("Incomplete definition of extension feature " + name
							+ ", class property missing");
					continue;
				}

				// classpath is a comma-separated list of URLs, e.g. "file:a.jar,file:b.jar" gives
				// two entries. With no classpath, the loader has no URLs of its own and loads
				// through its parent.
				String codeSource = subProfile.getProperty("classpath");
				try {
					URL[] urls;
					if (codeSource != null) {
						StringTokenizer st = new StringTokenizer(codeSource, ",");
						urls = new URL[st.countTokens()];
						for (int i = 0; st.hasMoreTokens(); i++) {
							urls[i] = new URL(st.nextToken());
						}
					}
					else {
						urls = new URL[0];
					}

					URLClassLoader cl = new URLClassLoader(urls);
					Class fClass = cl.loadClass(featureClassName);
					Object featureObj = fClass.newInstance();
					if ( !(featureObj instanceof FeatureExtension)) {
						throw new InstantiationException("Wrong interface: " + fClass);
					}
					FeatureExtension feature = (FeatureExtension) featureObj;
					// Objects are created here only when the component is active; before
					// activation, activate creates them from the registered extensions.
					if (isActive()) {
						Object serviceFeature = feature
								.createObject(subProfile, name, orb, poa);
						activeFeatures.put(name, serviceFeature);
					}
					featureExtensions.put(name, feature);
				}
				catch (Throwable th) {
					ExtInterfaceLogs.errorLog.println("FeatureExtension failed: " + th);
				}
			}

			Iterator it = featureExtensions.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				// Extensions whose prefix no longer appears in the configuration are removed and
				// their objects deactivated. This needs an active POA, so dropping a feature
				// before activation raises AssertionError.
				if ( !subNames.contains(name)) {
					if (isActive() != true) {
						throw new AssertionError(
								"Cannot deactivate feature before activating component");
					}
					it.remove();
					Object serviceFeature = activeFeatures.remove(name);
					if (serviceFeature != null) {
						try {
							byte[] oid = poa
									.reference_to_id((org.omg.CORBA.Object) serviceFeature);
							poa.deactivate_object(oid);
						}
						catch (Exception ex) {
							ExtInterfaceLogs.errorLog
									.println("Could not activate feature "
											+ ex);
						}
					}
				}
			}
		}
		finally {
			lock.releaseWrite();
		}
	}
    

    public String[] getFeatureNames()
    {
    	lock.acquireRead();
    	try{
    		// Returns a copy of the active feature names taken under the read lock.
    		String[] names = new String[activeFeatures.size()];
    		activeFeatures.keySet().toArray(names);
    		return names;
    	}finally{
    		lock.releaseRead();
    	}
    }
    
    public SAEFeature getFeature(String featureId) throws FeatureNotInstalled{
    	lock.acquireRead();
    	try{
    		Object feature = activeFeatures.get(featureId);
    		if (feature == null){
    			throw new FeatureNotInstalled(featureId);
    		}
            // Unknown names raise FeatureNotInstalled; known ones are narrowed to SAEFeature.
            return SAEFeatureHelper.narrow((org.omg.CORBA.Object) feature);
    	}finally{
    		lock.releaseRead();
    	}
    }


	// From Component (Component Lifecycle)
    public void init(Properties config, Map components) {
		applyProperties(config);
		// Registers this instance in the shared component map under servantPropertyKey.
		components.put(servantPropertyKey, this);
    }

	public void reconfigure(Properties cfg, Map components) {
		applyProperties(cfg);
	}
    
	public void activate(Map components) throws ActivationException{
		lock.acquireWrite();
		try {
			// The ORB and root POA are looked up in the component map; if either is null,
			// activation is aborted.
			this.orb = (ORB) components.get("CORBA.orb");
			if (orb == null) {
				throw new ActivationException("Unable to activate SAE external interface: CORBA.orb is null");
			}
			POA rootPoa = (POA) components.get("CORBA.RootPOA");
			if (rootPoa == null) {
				throw new ActivationException("Unable to activate SAE external interface: CORBA.RootPOA is null");
			}
			String ior = null;
			try {
				// USER_ID allows the fixed id "SAE" used below, and the PERSISTENT lifespan keeps
				// references made from that id valid beyond this POA instance.
				Policy[] localPolicies = new org.omg.CORBA.Policy[] {
						rootPoa
								.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
						rootPoa
								.create_lifespan_policy(LifespanPolicyValue.PERSISTENT) };

				poa = rootPoa.create_POA("saePOA", rootPoa.the_POAManager(), localPolicies);
				poa.the_POAManager().activate();
				byte oid[] = "SAE".getBytes();
				poa.activate_object_with_id(oid, this);
				ior = orb.object_to_string(poa.id_to_reference(oid));
				// The stringified reference is published in the system properties under
				// iorPropertyKey.
				Main.theSystemProperties.setProperty(iorPropertyKey, ior);
			}
			catch (Throwable ex) {
				ExtInterfaceLogs.errorLog.println("ServiceActivationEngine problem: " + ex, ex);
				throw new ActivationException(
						"Unable to activate SAE external interface: " + ex, ex);
			}
			try {
				// The path is relative to the working directory, and the file is removed when the
				// JVM exits; a write failure is only logged, and activation continues.
				File iorFile = new File("var/run/sae.ior");
				iorFile.deleteOnExit();
				FileWriter fw = new FileWriter(iorFile);
				try {
					fw.write(ior);
					fw.write("\n");
				}
				finally {
					fw.close();
				}
			}
			catch (IOException ex) {
				ExtInterfaceLogs.errorLog.println("Failed to write IOR to file due to " + ex);
			}

			// Creates objects for every extension loaded before activation, reading sub-properties
			// from the configuration applied last.
			Iterator it = featureExtensions.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				FeatureExtension feature = (FeatureExtension) entry.getValue();
				String name = (String) entry.getKey();
				Properties subProfile = DhcpConfigHelper.subProperties(config, name + '.');
                try {
                    Object serviceFeature = feature.createObject(subProfile, name, orb, poa);
                    activeFeatures.put(name, serviceFeature);
                }
                catch (Throwable th) {
                    // Unregistered so that a later reconfigure loads it again.
                    it.remove();
                    ExtInterfaceLogs.errorLog.println("FeatureExtension failed: " + th);
                }
			}

		}
		finally {
			lock.releaseWrite();
		}
	}
    
    public boolean isActive(){
    	boolean active = false;
    	// Active means a POA exists: activate sets it and shutdown clears it.
    	if (poa != null){
    		active = true;
    	}
    	return active;
    }

	public void shutdown(Map components) {
		// Checked before the lock is taken; calling shutdown on an inactive component raises
		// AssertionError.
		if (isActive() != true) {
			throw new AssertionError("Cannot shutdown before activating component");
		}

		lock.acquireWrite();
		try {
			Iterator it = featureExtensions.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				it.remove();
				Object serviceFeature = activeFeatures.remove(name);
				if (serviceFeature != null) {
					try {
						byte[] oid = poa.reference_to_id((org.omg.CORBA.Object) serviceFeature);
						poa.deactivate_object(oid);
					}
					catch (Exception ex) {
						ExtInterfaceLogs.errorLog
								.println("Could not deactivate feature " + name
										+ " due to " + ex);
					}
				}
			}

			// Destroys the POA without etherealizing servants or waiting for completion, then
			// clears poa so isActive reports false.
			poa.destroy(false, false);
			poa = null;
			orb = null;
		}
		finally {
			lock.releaseWrite();
		}
	}

	public String getName() {
		return "Service Activation Engine External Interface";
	}  

    public ServiceActivationEngineImpl()
    {
        super();
        initRepositoryIds();
        activeFeatures = new HashMap();
        featureExtensions = new HashMap();
    }

	/**
	 * Key under which activate stores the IOR in the system properties.
	 */
	public static final String iorPropertyKey = "SAEExt.ior";
	public static final String servantPropertyKey = "SAEExt.servant";
}
