/*
 * Component that pushes dynamic RADIUS settings into the DynRadiusClient singleton from the
 * properties given to init or reconfigure; activation only sets a flag and shutdown does nothing.
 */
package net.jalnero.smgt.sae.dynRadius;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

public class DynRadiusServerComponent implements Component {

    public void activate(Map savedState) throws ActivationException {
        this.active = true;
    }

    public String getName() {
        return "DynRadiusServerComponent";
    }

    public void init(Properties props, Map savedState) throws ConfigurationException {
	// register the local radius client attributes 
	String nasId = props.getProperty(
		"AccountingMgr.local.nasID");
	// default to a NAS id built from the host name
	if (nasId == null || nasId.length() == 0) {
	    // With no configured id the prefix is followed by the local host name, for example
	    // "SAE.gw1"; if the host cannot be resolved the id stays "SAE.".
	    nasId = "SAE."; 
 	    try {
 		InetAddress addr = InetAddress.getLocalHost();
 		nasId += addr.getHostName();
 	    }
 	    catch (UnknownHostException hostExp) { }
	}
	DynRadiusClient.getInstance().setNasId(nasId);
	String nasIpAddress = props.getProperty(
		"AccountingMgr.local.address");

	// If the address is missing or conversion throws, the failure is ignored and the client keeps
	// its previous NAS IP, -1 if never set.
	try {
	    long nasIp = IpAddressUtil.getLong(nasIpAddress);
	    DynRadiusClient.getInstance().setNasIp(nasIp);
	}
	catch (Throwable t) { 
	    // ignore 
	}

	try 
        {
	    // A missing key makes parseInt throw; the failure is logged and the previous limit, 20 by
	    // default, stays in force.
	    int peerLimit = Integer.parseInt(
		    props.getProperty(PEER_CACHE_SIZE_KEY));
	    DynRadiusClient.getInstance().setPeerLimit(peerLimit);
	} 
        catch (Throwable t) 
        {
	    log.println("Failed to get dynamic radius peers limitation " + t);
	}
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Reuses init, so values absent from the new properties keep their old settings, except nasId,
     * which is rebuilt from the host name.
     */
    public void reconfigure(Properties props, Map savedState) throws ConfigurationException {
        init(props, savedState);
    }

    public void shutdown(Map savedState) {
    }

    //////////////////////////////////////////////////////////////////////////
    private static final String PEER_CACHE_SIZE_KEY = 
	"dynRadius.peers.cacheSize";
    private LogWriter log;
    private boolean active;

    private final void initFields() {
        log = LogWriter.getLogWriter("DynRadiusServer", (byte) 50);
    	active = false;
    }

    public DynRadiusServerComponent() { initFields(); }

}
