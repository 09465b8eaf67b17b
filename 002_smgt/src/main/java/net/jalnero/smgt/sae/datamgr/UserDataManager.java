/*
 * Declares the subscriber-side data manager on top of DataManager. It covers user profile lookups,
 * delayed events and persistent sessions, service subscriptions, authentication profiles looked up
 * by password or MAC address, retailer configuration, and listeners for service profiles,
 * retailers and users. getDirectoryAccess, createSubscriberSchedule, the listener starters, the
 * retailer lookups, getIspServiceName, loadFromPersistentSessionsSubtree and
 * setUserProfileCacheBaseDn declare no checked exception; every other method throws
 * DataManagerException.
 */
package net.jalnero.smgt.sae.datamgr;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.schedule.TimePolicy;
import net.jalnero.smgt.sae.session.UserClassificationContext;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.PersistentLoginProfile;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.user.UserProfileData;
import net.jalnero.smgt.sae.user.ServiceProfile;

public interface UserDataManager
    extends DataManager
{
    // config params
    public final static String USER_DATA_SOURCE_COMPONENT =
        "UserDataSource.component";

    public void setUserProfileCacheBaseDn(String dn);

    public void createDomainNameMapping(Properties domainConfig)
        throws DataManagerException;

    public void addDelayedEvent(
            String sessionDn, String name, TimePolicy timePolicy)
        throws DataManagerException;

    /**
     * Returns a boolean, unlike addDelayedEvent, and names the event by session DN, service name
     * and event id rather than by a TimePolicy.
     */
    public boolean removeDelayedEvent(
        String sessionDn, String serviceName, String delayedEventId)
        throws DataManagerException;

    public Map getDelayedEvents(UserSession userSession)
        throws DataManagerException;

    public void addPersistentSession(
            String userName, String userDomain,
            String serviceName, Map attributes)
        throws DataManagerException;

    /**
     * Takes userDomain before userName, the reverse of addPersistentSession, and also needs a VR
     * name; passing arguments by position from one call to the other swaps them.
     */
    public boolean removePersistentSession(
            String userDomain, String userName,
            String serviceName, String vrName)
        throws DataManagerException;

    public Map getPersistentSessions(UserSession userSession)
        throws DataManagerException;

    public void addSubscription(
            ServiceProfile srvProfile,
            DN userDn)
        throws DataManagerException;

    /**
     * Names the service profile by spName, while addSubscription takes the whole ServiceProfile.
     */
    public void deleteSubscription(
        String spName, DN userDn)
        throws DataManagerException;

    public void modifyActionInServiceP(
        String spName, DN userDn,
        String action) throws DataManagerException;

    public UserProfile getUser(String userName)
        throws DataManagerException;

    public Context getDirectoryAccess();

    public Map getAttributesFromUserProfile(Attributes userAttributes)
        throws DataManagerException;

    public UserProfileData createSubscriberSchedule(
            SearchResult subscriberResult,
            String subscriberDn);

    /**
     * One of two getAuthProfile overloads: this one takes a password with its encryption
     * algorithm, an entry DN and a classification context, and the next looks up by raw MAC
     * address bytes.
     */
    public PersistentLoginProfile getAuthProfile(
            byte[] password, String encryptionAlgo,
            String entryDn, UserClassificationContext classificationContext)
        throws DataManagerException;

    public PersistentLoginProfile getAuthProfile(byte[] macAddress)
        throws DataManagerException;

    /**
     * Takes the MAC address as a String and returns a Vector.
     */
    public Vector getAuthProfilesByLogin(String macAddress)
        throws DataManagerException;

    public void saveAuthProfile(
        String dn,
        String macAddress,
        byte[] password,
        String encryptionAlgo,
        String authenticationType,
        String encryptionAlgoForMac,
        String sponsor,
        String userProfile)
            throws DataManagerException;

    /**
     * This overload takes macAddress as bytes and password as a String, the reverse of the one
     * above, and puts encryptionAlgoForMac before authenticationType; because those are both
     * Strings, the compiler will not catch a swap.
     */
    public void saveAuthProfile(
        String dn,
        byte[] macAddress,
        String password,
        String encryptionAlgo,
        String encryptionAlgoForMac,
        String authenticationType,
        String sponsor,
        String userProfile)
            throws DataManagerException;

    public void deleteAuthProfile(byte[] macAddress)
        throws DataManagerException;

    public void startServiceProfileLdapListener();

    public void startRetailerLdapListener();

    public void startUserLdapListener();

    /**
     * getRetailer has three forms: by id, by id with a retailer profile id, or by DN.
     */
    public UserPluginConfig getRetailer(String id);

    public UserPluginConfig getRetailer(String id, String retailerProfileId);

    public UserPluginConfig getRetailer(DN dn);

    public Map loadSubscriptions()
        throws DataManagerException;

    public ServiceProfile createServiceProfile(
            SearchResult spResult, String spDn)
        throws DataManagerException;

    public String getIspServiceName(DN homeAaa);

    public boolean loadFromPersistentSessionsSubtree();
}
