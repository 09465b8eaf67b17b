package net.jalnero.smgt.sae.license;

import javax.naming.Binding;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Receives directory change notifications and decides which entry names should make the
 * LicenseManager recheck licenses. Add, change and remove events go to handleEvent, which
 * classifies the binding name into one of four kinds by substring tests. Renames and naming
 * exceptions are only logged. The manager lives in a static field, so every listener instance uses
 * the manager passed to the most recent constructor.
 */
public class LicenseLdapListener implements ObjectChangeListener, NamespaceChangeListener
{
    private static LicenseManager lic = null;

    /** Logger. */
    private static LogWriter log = LogWriter.getLogWriter("LicenseLDAPListener", (byte) 10);

    /**
     * Implement abstract method.
     */
    public void namingExceptionThrown(NamingExceptionEvent evt)
    {
        if (log.isActive())
        {
            log.println("A NamingExceptionEvent has happened: " + evt.getException());
        }
    }

    /**
     * Implement abstract method.
     */
    public void objectChanged(NamingEvent evt)
    {
        if (log.isActive())
        {
            log.println("License object has been changed.");
        }
        handleEvent(evt, true);
    }

    /**
     * Implement abstract method.
     */
    public void objectAdded(NamingEvent evt)
    {
        if (log.isActive())
        {
            log.println("License object has been added.");
        }
        handleEvent(evt, true);
    }

    /**
     * Implement abstract method.
     */
    public void objectRemoved(NamingEvent evt)
    {
        if (log.isActive())
        {
            log.println("License object has been removed.");
        }
        handleEvent(evt, false);
    }

    /**
     * Implement abstract method.
     */
    public void objectRenamed(NamingEvent evt)
    {
        if (log.isActive())
        {
            log.println("Received renaming event: Nothing will be done.");
        }
    }

    private final void handleEvent(NamingEvent evt, boolean newBinding)
    {
        // A removed entry has no new binding, so removals use the old one.
        Binding binding = newBinding ? evt.getNewBinding() : evt.getOldBinding();
        String name = binding.getName();

        if (log.isActive())
        {
            log.println(binding.toString());
        }

        boolean isLicSvrLicense = false;
        boolean isLicSvrOther = false;
        boolean isConnectionlessLic = false;
        boolean isConnectedLicense = false;
        // The test is > 0, not >= 0, so a name starting with "ou=licSvr" does not match. For
        // example, "cn=@License,ou=licSvr" has "ou=licSvr" at 12 and "@License" at 3, so it counts
        // as a licSvr license.
        if (name.indexOf("ou=licSvr") > 0)
        {
            if (name.indexOf("@License") > 0)
            {
                isLicSvrLicense = true;
            }
            else
            {
                isLicSvrOther = true;
            }
        }
        else if (name.equals(new String("cn=@License")))
        {
            isConnectionlessLic = true;
        }
        // Check connected license only for the HOSTID of the current machine.
        else
        {
            // Only the name is lowercased. The host id is compared as getHostid returns it.
            if (name.toLowerCase().equals(new String("cn=" + lic.getHostid())))
            {
                isConnectedLicense = true;
            }
        }

        // Additions react only to licSvr license or connected-license entries, changes react to
        // any of the four kinds, and removals react to every name. The flag passed tells the
        // manager whether the entry is this host's connected license.
        if (evt.getType() == NamingEvent.OBJECT_ADDED)
        {
            if (isLicSvrLicense || isConnectedLicense)
            {
                lic.checkLicenseChanges(isConnectedLicense);
            }
        }
        if (evt.getType() == NamingEvent.OBJECT_CHANGED)
        {
            if (isLicSvrLicense || isLicSvrOther || isConnectionlessLic || isConnectedLicense)
            {
                lic.checkLicenseChanges(isConnectedLicense);
            }
        }
        if (evt.getType() == NamingEvent.OBJECT_REMOVED)
        {
            lic.checkLicenseChanges(isConnectedLicense);
        }
    }

    public LicenseLdapListener(final LicenseManager lc)
    {
        lic = lc;
    }
}
