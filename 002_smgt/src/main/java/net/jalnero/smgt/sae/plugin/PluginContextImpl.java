/*
 * Gives plugins, through a CORBA servant built on the PluginContextPOA skeleton, the LDAP
 * connection details for the service and user directories and a reference to the activation
 * engine. Each directory getter looks up its data manager in Main.theComponentRegistry. If the
 * component is missing or of another type, the getter returns a DirectoryAccessInfo whose fields
 * were never set. getSAE turns an IOR string from the system properties into an object through
 * this servant's ORB and narrows it.
 */
package net.jalnero.smgt.sae.plugin;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.datamgr.UserLDAPDataManager;
import net.jalnero.smgt.sae.sae.ServiceActivationEngine;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.sae.sspPlugin.DirectoryAccessInfo;
import net.jalnero.smgt.sae.sspPlugin.PluginContextPOA;

public class PluginContextImpl extends PluginContextPOA {

    public DirectoryAccessInfo getServiceDirectory () {
        DirectoryAccessInfo r = new DirectoryAccessInfo();

        ServiceLDAPDataManager s = null;
        try { s = (ServiceLDAPDataManager)
                  Main.theComponentRegistry.get ("ServiceDataSource" + ".component");
            if (s != null) {
                // ldapHost is filled from the data manager's backup host list.
                r.ldapHost = s.getBackupHosts();
                r.baseDN = s.getBaseDN();
            }
        }
        catch (ClassCastException cce) { }

        return r;
    }

    public DirectoryAccessInfo getUserDirectory () {
        DirectoryAccessInfo r = new DirectoryAccessInfo();

        UserLDAPDataManager s = null;
        try { s = (UserLDAPDataManager)
                  Main.theComponentRegistry.get ("UserDataSource" + ".component");
            if (s != null) {
                r.ldapHost = s.getBackupHosts();
                r.baseDN = s.getBaseDN();
            }
        }
        catch (ClassCastException cce) { }

        return r;
    }

    public ServiceActivationEngine getSAE () {
        String s = Main.theSystemProperties.getProperty ("SAEExt.ior");
        return ServiceActivationEngineHelper.narrow (
               _orb().string_to_object (s));
    }
}
