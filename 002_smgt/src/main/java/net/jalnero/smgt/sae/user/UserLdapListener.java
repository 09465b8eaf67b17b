package net.jalnero.smgt.sae.user;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

/**
 * Keeps the loaded user profiles in step with changes of subscriber entries (umcSubscriber)
 * under baseDn: a changed entry gives its profile the new attributes, converted as the user data
 * manager converts them on load; a removed or renamed entry drops its profile. A new entry needs
 * nothing, its profile is read at the subscriber's next login. The data manager's guard is held
 * for shared use while an event is handled.
 */
public class UserLdapListener implements DirectoryChangeListener {
    private static LogWriter errorLog = LogWriter.getLogWriter("UserLdapListener", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("UserLdapListener", (byte) 10);

    private final String baseDn;
    private final ReadWriteLock2 guard;

    public UserLdapListener(String baseDn, ReadWriteLock2 guard) {
        this.baseDn = baseDn;
        this.guard = guard;
    }

    public void objectAdded(NamingEvent evt) {
        if (debugLog.isActive())
            debugLog.println("Subscriber added: " + evt.getNewBinding().getName());
    }

    public void objectRemoved(NamingEvent evt) {
        DN dn = userDn(evt.getOldBinding());
        if (dn != null)
            UserManager.getInstance().removeUserProfile(dn);
    }

    public void objectRenamed(NamingEvent evt) {
        objectRemoved(evt);
    }

    public void objectChanged(NamingEvent evt) {
        Binding binding = evt.getNewBinding();
        DN dn = userDn(binding);
        if (dn == null || !(binding instanceof SearchResult))
            return;
        UserDataManager dataManager = (UserDataManager) Main.theComponentRegistry.get("UserDataSource.component");
        guard.acquire();
        try {
            UserManager.getInstance().updateUserProfileAttributes(dn,
                    dataManager.getAttributesFromUserProfile(((SearchResult) binding).getAttributes()));
        } catch (DataManagerException e) {
            errorLog.println("Subscriber change of " + dn + " not applied: " + e);
        } finally {
            guard.release();
        }
    }

    public void namingExceptionThrown(NamingExceptionEvent evt) {
        errorLog.println("Subscriber listener failed: " + evt.getException());
    }

    /** The entry's full DN: its name relative to baseDn, then baseDn. */
    private DN userDn(Binding binding) {
        if (binding == null)
            return null;
        try {
            return new DN(binding.getName().length() == 0 ? baseDn : binding.getName() + ',' + baseDn);
        } catch (NamingException e) {
            errorLog.println("Cannot parse subscriber name " + binding.getName() + ": " + e);
            return null;
        }
    }
}
