/*
 * Handles authorization events by sending a RADIUS Access-Request to the configured peer group. It
 * then either denies the event with a reason or copies the reply's class, session timeout and
 * service values onto it. Reply attributes that are missing are ignored rather than failing the
 * authorization.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * This class sends access request to the radius server. It listens to the
 * AuthPluginEvent.
 */
public class RadiusAuthPluginEventListener extends RadiusPluginEventListener implements AuthPluginEventListener {
    /**
     * Assigned in initDefaults after super() returns, so they are still null while the superclass
     * constructor runs.
     */
    LogWriter errorLog;

    LogWriter warnLog;

    LogWriter debugLog;

    /**
     * Used when the loaded configuration leaves localTimeout at -1.
     */
    private final long defaultTimeout = 15000;

    public void authorize(AuthPluginEvent aev) {
        String um=aev.getUid();
        String dm=aev.getDomain();
        String pass=aev.getPassword();

        if (um == null || um.length() <= 0) {
            aev.denyAuthorization("username is missing");
            return;
        }

        if (debugLog.isActive())
            debugLog.println("check access for user " + um);
        RadiusPacket rp=new RadiusPacket((byte) 1); // Access-Request
        // A given domain is appended to the user name, so uid u1 with domain d1 is sent as u1@d1.
        if (dm!=null) um = um + '@' + dm;
        rp.addStringAttribute(um, (byte) 1); // User-Name

        // A null password is sent as empty, and one longer than 128 characters is denied before
        // the password attribute is added.
        if (pass == null) pass = "";
        if(pass.length()>128)
        {
          aev.denyAuthorization("The password can not be larger than 128 character.");
          return;
        }

        rp.addPasswordAttribute(pass);
        rp.addStringAttribute(nasId, (byte) 32); // NAS-Identifier

        int nasport=aev.getNasPort();
        // NAS-Port is sent only for a non-zero port.
        if (nasport != 0)
        {
            rp.addIntAttribute(nasport, (byte) 5); // NAS-Port
        }

        // NAS-IP-Address
        if (nasIp != 0)
            rp.addIntAttribute(nasIp, (byte) 4);
        else
            if (nasIpMode != null && nasIpMode.equalsIgnoreCase("ErxIp"))
                rp.addIntAttribute(aev.getNasIp(), (byte) 4);
         
        // NAS-IP-Address has been taken from the configured nasIp when that is non-zero, otherwise
        // from the event in ErxIp mode, and is left out in every other case; a null answer denies
        // the event with a fixed reason.
        RadiusPacket ans=peerGroup.send(rp, localTimeout);
        if (ans == null) {
          aev.denyAuthorization("no answer received");
        }
        else {
            if (ans.getCode() != 2) { // not Access-Accept
             
              // the reply message may be absent
              String reason = null;  
              try {reason = ans.getStringAttribute((byte) 18);} catch(RadiusException re2) {}            
              // An absent or empty reply message is replaced with a fixed reason, so every denial
              // carries text.
              if( reason == null || reason.length() == 0) reason = "radius server denied access without specifying a reason.";

              aev.denyAuthorization(reason);

            } else {
                // User and service events are checked separately, so an event of both types
                // receives both sets of values.
                if (aev instanceof UserAuthPluginEvent) {
                    UserAuthPluginEvent uaev=(UserAuthPluginEvent)aev;
                    try {
                        // Each Class value is passed in turn to setRadiusClass, while service
                        // events below receive only a single Class string.
                        String[] vals = ans.getAttributeValues((byte) 25); // Class
                        if (vals != null)
                            for (int i=0; i < vals.length; ++i)
                                uaev.setRadiusClass(vals[i]);
                    } catch (RadiusException re2) {
                    }

                    try {
                         String val =
                             ans.getVendorStringAttribute(4874,
                                                          (byte) 31);
                         if (val != null) {
                             uaev.setServiceBundle(val);
                         }
                    } catch (RadiusException re2) {
                    }
            
                   try {
                        long timeout = ans.getLongAttribute((byte) 27); // Session-Timeout
                        // A negative timeout is not applied, and the long is narrowed to int.
                        if (timeout >= 0) uaev.setSessionTimeout((int)timeout);
                    } catch (SSG_Exception e) {}
            
                }
        
                if (aev instanceof ServiceAuthPluginEvent) {
                    ServiceAuthPluginEvent saev=(ServiceAuthPluginEvent)aev;
                    try {
                       
                        String carr = ans.getStringAttribute((byte) 25); // Class
                        if (carr != null) saev.setRadiusClass(carr);
            
                    } catch (RadiusException re2) {
                    }
            
                    try {
                        long stimeout = ans.getLongAttribute((byte) 27); // Session-Timeout
                        if (stimeout >= 0) saev.setSessionTimeout((int)stimeout);
                    } catch (SSG_Exception e) {}
                }
            }
        }
    }

    void loadConfig(String name, Properties props) {
        super.loadConfig(name, props);
        // -1 after the superclass load means no timeout was configured, so the 15000 default
        // applies.
        if (localTimeout == -1) localTimeout = defaultTimeout;
    }

    void addPeer(RadiusPeer rp) {
        // Each added peer creates its auth MI and registers it with SspSM; removePeer unregisters
        // that same object.
        rp.createAuthMI();
        SspSM.getInstance().registerAuthMIPOA(rp.getAuthMI());
    }

    void removePeer(RadiusPeer rp) {
        SspSM.getInstance().unregisterAuthMIPOA(rp.getAuthMI());
    }

    private final void initDefaults() {
        errorLog = LogWriter.getLogWriter("RadiusAuthPluginEventListener", (byte) 50);
        warnLog = LogWriter.getLogWriter("RadiusAuthPluginEventListener", (byte) 20);
        debugLog = LogWriter.getLogWriter("RadiusAuthPluginEventListener", (byte) 10);
    }

    public RadiusAuthPluginEventListener() {
        super();
        initDefaults();
    }
}
