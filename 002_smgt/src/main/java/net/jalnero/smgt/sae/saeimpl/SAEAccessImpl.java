package net.jalnero.smgt.sae.saeimpl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;

import javax.naming.NamingException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.portal.Ssp;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.router.DefaultLci;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.sae.AddrInterfaceName;
import net.jalnero.smgt.sae.sae.DhcpAttribute;
import net.jalnero.smgt.sae.sae.InterfaceIndex;
import net.jalnero.smgt.sae.sae.InterfaceName;
import net.jalnero.smgt.sae.sae.LoginException;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.Registration;
import net.jalnero.smgt.sae.sae.SAEAccessPOA;
import net.jalnero.smgt.sae.sae.SAEException;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.SubscriberHelper;
import net.jalnero.smgt.sae.sae.SubscriberId;
import net.jalnero.smgt.sae.sae.SubscriberIteratorHolder;
import net.jalnero.smgt.sae.sae.TunnelSession;
import net.jalnero.smgt.sae.sae.UnknownUserException;
import net.jalnero.smgt.sae.session.AssignedIpLogin;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * CORBA servant for the SAE Access extension. Subscriber references it hands out are object ids in
 * the child POA "SAEAccess". Each id is a one-byte marker plus the RADIUS session id bytes (see
 * toSubscriberKey). Requests on them are resolved through the servant manager, not through
 * servants held in this class.
 */
public class SAEAccessImpl extends SAEAccessPOA implements FeatureExtension
{

    // logger
    private static LogWriter logger =
            LogWriter.getLogWriter("SAEAccessImpl", (byte) 10);

    // timestamp
    private static final long zeroTimestamp = 0;

    // CORBA extension POA. Extensions are created in a child POA.
    private POA saePoa;

    // mandatcory for resolving references.
    private ORB orb;

    // session storage used by the servant manager.
    private ServantFactory sessionStore;

    // cache manager instance.
    private ServantCache servantManager;

    // subscriber set iterator factory.
    private SubscriberIteratorFactory iteratorFactory;

    /**
     * Bootstrap the SAE Access extension.
     * @param config extension configuration properties, extracted from the
     * configuration file.
     * @param applicationId extension registration identifier, extracted from
     * the configuration file.
     * @param orb the application ORB.
     * @param poa the parent POA. The SAE Access child POA is created under it.
     * @return The application CORBA reference.
     */
    public org.omg.CORBA.Object createObject(Properties config,
            String applicationId, ORB orb, POA poa)
    {
        // The policy set fixes how subscriber references work. USER_ID lets getSubscriber use its
        // own session key bytes as the object id. NON_RETAIN with USE_SERVANT_MANAGER sends every
        // request to the evictor instead of an active object map. PERSISTENT keeps references
        // valid when the POA is recreated with the same name and policies.
        try
        {
            // initialize POA components.
            this.orb = orb;

            // create child POA for the SAE Access.
            Policy[] policies = {poa.create_id_assignment_policy(
                IdAssignmentPolicyValue.USER_ID), poa
                .create_servant_retention_policy(
                    ServantRetentionPolicyValue.NON_RETAIN),
                poa.create_request_processing_policy(
                        RequestProcessingPolicyValue.USE_SERVANT_MANAGER),
                poa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT)};

            // CoRBA extension session storage instance.
            sessionStore = new DefaultServantFactory();

            // create the cache manager instance.
            ServantEvictor evictor = new ServantEvictor(sessionStore);
            // The evictor is configured before the POA exists, so it is ready when the first
            // request is routed to it.
            servantManager = evictor;
            servantManager.configure(config);
            // The child POA shares the parent's POAManager, so it starts or stops processing
            // together with the parent.
            saePoa = poa.create_POA("SAEAccess", poa.the_POAManager(),
                    policies);
            // Without this servant manager, NON_RETAIN and USE_SERVANT_MANAGER would leave every
            // subscriber request with no servant to run on.
            saePoa.set_servant_manager(evictor);

            // subscriber iterator factory.
            iteratorFactory = new SubscriberIteratorFactory();
            // The iterator factory reads the configuration only here; updateProperties
            // reconfigures only the servant manager.
            iteratorFactory.configure(config);

            // activate the extension object.
            poa.activate_object_with_id(applicationId.getBytes(), this);

            // The object id must be the same bytes used for activation above. Both calls use
            // getBytes() with the default charset.
            return poa.id_to_reference(applicationId.getBytes());
        }
        catch (Exception e)
        {
            // failed to instantiate the extension.
            e.printStackTrace();
            // Any failure during bootstrap makes this method return null instead of a reference,
            // and the cause is only logged.
            ExtInterfaceLogs.errorLog
                    .println("Problem instantiating SAEAccessImpl: " + e);
            return null;
        }
    }

    /**
     * Update the SAE Access extension configration.
     * @param config extension configuration properties, extracted from the
     * configuration file.
     */
    public void updateProperties(Properties config)
    {
        // pass the configuration data to the servant manager.
        servantManager.configure(config);
    }

    /**
     * Converts portal registrations to IDL structs. IDL strings cannot carry null, so each missing
     * field is sent as an empty string.
     */
    public Registration[] getRegisteredLogins(String vr_name, String interfaceId)
            throws LoginException, SAEException
    {
        try
        {
            // The array size is taken from this list before the loop, and i fills it in iterator
            // order.
            List sspRegistrations = Ssp.getRegisteredLogins(vr_name,
                    interfaceId);
            Registration[] regs = new Registration[sspRegistrations.size()];

            int i = 0;
            for (Iterator iter = sspRegistrations.iterator(); iter.hasNext();)
            {
                net.jalnero.smgt.sae.portal.Registration reg = (net.jalnero.smgt.sae.portal.Registration) iter
                        .next();
                regs[i] = new Registration(
                        reg.getMacAddress() == null ? "" : reg.getMacAddress(),
                        reg.getLoginName() == null ? "" : reg.getLoginName(),
                        reg.getUserDn() == null ? "" : reg.getUserDn(),
                        reg.getIntfName() == null ? "" : reg.getIntfName(),
                        reg.getVrName() == null ? "" : reg.getVrName(),
                        reg.getDescription() == null ? "" : reg
                                .getDescription());
                i++;
            }

            return regs;
        }
        catch (net.jalnero.smgt.sae.portal.LoginException e)
        {
            // translate to SAE LoginException
            throw SubscriberImpl.toSaeLoginException(e);
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    /**
     * Same conversion as getRegisteredLogins, applied to equipment registrations: null fields
     * become empty strings.
     */
    public Registration[] getRegisteredEquipment(String vr_name,
            String interfaceId) throws LoginException, SAEException
    {
        try
        {
            List sspRegistrations = Ssp.getRegisteredEquipment(vr_name,
                    interfaceId);
            Registration[] regs = new Registration[sspRegistrations.size()];

            int i = 0;
            for (Iterator iter = sspRegistrations.iterator(); iter.hasNext();)
            {
                net.jalnero.smgt.sae.portal.Registration reg = (net.jalnero.smgt.sae.portal.Registration) iter
                        .next();
                regs[i] = new Registration(
                        reg.getMacAddress() == null ? "" : reg.getMacAddress(),
                        reg.getLoginName() == null ? "" : reg.getLoginName(),
                        reg.getUserDn() == null ? "" : reg.getUserDn(),
                        reg.getIntfName() == null ? "" : reg.getIntfName(),
                        reg.getVrName() == null ? "" : reg.getVrName(),
                        reg.getDescription() == null ? "" : reg
                                .getDescription());
                i++;
            }

            return regs;
        }
        catch (net.jalnero.smgt.sae.portal.LoginException e)
        {
            // translate to SAE LoginException
            throw SubscriberImpl.toSaeLoginException(e);
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    //
    // Subscriber Location
    //

    private static final UserDataManager getUserDataManager()
    {
        return AccessManager.getAccessManager().getUserDB();
    }

    /**
     * Resolves exactly one session for a DN. A DN that fails to parse is reported as an unknown
     * user, not as a parse error. collectSessions depends on NonUniqueUserException being thrown
     * for two or more matches.
     */
    private static final UserSession findUserByDn(String userDn)
            throws UnknownUserException, NonUniqueUserException
    {
        DN dn = null;
        // parse the distinguished name
        try
        {
            dn = new DN(userDn);
        }
        catch (NamingException e)
        {
            throw new UnknownUserException(userDn,
                    "Failed to parse the distinguished name "
                            + userDn
                            + ": "
                            + e);
        }

        // look up the user by distinguished name.
        List ulist = UserManager.getInstance().getAllUsersWithDn(dn);
        // An empty result and a null result both count as "not found".
        if (ulist == null || ulist.size() == 0)
            throw new UnknownUserException(userDn, "User not found");

        // check that there is not more than one user found.
        if (ulist.size() > 1)
            throw new NonUniqueUserException(userDn, "More than one user found");

        return (UserSession) ulist.get(0);
    }

    /**
     * Returns every session for the DN, or null when the DN does not parse. Callers treat null as
     * no matches.
     */
    private static final List findUserSessionsByDn(String userDn)
    {
        DN dn = null;
        // parse the distinguished name
        try
        {
            dn = new DN(userDn);
        }
        catch (NamingException e)
        {
            return null;
        }

        // look up the user by distinguished name.
        return UserManager.getInstance().getAllUsersWithDn(dn);

    }

    /**
     * Key layout is the marker byte 3 followed by the session id in the platform default charset.
     * A session id "ab" gives the key {3, 'a', 'b'}, length 3. getSubscriberFilter drops exactly
     * the first byte and decodes the rest with the same default charset, so the marker length and
     * the charset must change together in both places.
     */
    private static final byte[] toSubscriberKey(UserSession session)
    {
        byte[] sessionId = session.getRadiusSessionId().getBytes();
        ByteBuffer buffer = ByteBuffer.allocate(sessionId.length + 1);
        // key type marker followed by the session id bytes
        buffer.put((byte) 3);
        buffer.put(sessionId);

        return buffer.array();
    }

    /**
     * <p>
     * Returns a reference to a Subscriber in relation to the filter. The filter
     * comes in the form of a SubscriberID Union. The reference to the
     * Subscriber is resolved and returned. An exception may be raised based on
     * the subscriber ID type and/or result.
     * </p>
     * <p>
     * When the SubscriberID is a interface_name, no timestamp is defined. The
     * timestamp is used as a filter by the SubscriberID of the type address. If
     * timestamp is not defined, the value is zero (0).
     * </p>
     * @param id is a SubscriberId that the subscriber is resolved from.
     * @return a reference to a subscriber
     * @throws UnknownUserException when a user for a SubscriberID is not found
     * @throws NonUniqueUserException when a more than one user fits the
     * SubscriberID
     */
    public net.jalnero.smgt.sae.sae.Subscriber getSubscriber(SubscriberId id)
            throws UnknownUserException, NonUniqueUserException
    {
        // session must be non-null by the end of the switch. Every branch either assigns it or
        // throws, because toSubscriberKey dereferences it.
        UserSession session = null;
        byte[] key = null;

        // Discriminator values: 0 address, 1 DN, 2 login name, 3 interface name, 4 interface
        // index, 5 primary user name, 6 address plus interface name, 7 tunnel session, 8 session
        // id, 9 session handle. Every list lookup requires exactly one match: zero throws
        // UnknownUserException, more than one throws NonUniqueUserException.
        switch (id.discriminator().value())
        {
            case 0: // address
                // Only NumberFormatException from address parsing is turned into
                // UnknownUserException. Other exceptions propagate unchanged.
                try
                {
                    java.net.InetAddress ipAddress = IpAddressUtil
                            .getInetAddress(id.address().ipAddress);

                    // look up the user session for the specified IP address.
                    List sessionList = UserManager.getInstance().get(
                            ipAddress);

                    if (null == sessionList || sessionList.size() < 1)
                    {
                        throw new UnknownUserException(id.address().ipAddress,
                                "No Session Found");
                    }
                    else if (sessionList.size() > 1)
                    {
                        // more than one session matches the IP address.
                        throw new NonUniqueUserException(id.address().ipAddress,
                                "User " + id.address().ipAddress
                                        + " logged in "
                                        + sessionList.size() + " times");
                    }
                    // The timestamp check runs after uniqueness is established, so two sessions on
                    // one address fail as non-unique even when the timestamp would exclude one.
                    session = (UserSession) sessionList.get(0);

                    // check the timestamp.
                    if (id.address().timestamp != zeroTimestamp
                            && id.address().timestamp < session.getLoginTime())
                    {
                        // A timestamp of 0 disables the check. Otherwise the session must have
                        // logged in at or before it: timestamp 1000 with login time 1200 is
                        // rejected, and 1200 with 1200 is accepted.
                        if (logger.isActive())
                            logger.println("User session " + session
                                    + " not retrieved since address timestamp of " + id.address().timestamp
                                    + " is earlier than user login time");
                        // timestamp mismatch.
                        throw new UnknownUserException(id.address().ipAddress,
                                "No Session Found: login timestamp violation");
                    }
                }
                catch (NumberFormatException e)
                {
                    // invalid IP address.
                    throw new UnknownUserException(id.address().ipAddress, ""
                            + e.getMessage());
                }
                break;

            case 1: // distinguished name
                // DN parse failure, no match and several matches all surface as the exceptions
                // thrown by findUserByDn.
                session = findUserByDn(id.dn());

                break;

            case 2: // login name
                List sessionList = UserManager.getInstance().getByLoginName(
                        id.login_name());

                if (null == sessionList || sessionList.size() < 1)
                {
                    throw new UnknownUserException(id.login_name(),
                            "User not logged in: " + id.login_name());
                }
                else if (sessionList.size() > 1)
                {
                    // more than one session matches the login name.
                    throw new NonUniqueUserException(id.login_name(),
                            "User " + id.login_name() + " logged in "
                                    + sessionList.size() + " times");
                }
                session = (UserSession) sessionList.get(0);

                break;

            case 3: // interface name
                InterfaceName ifname = id.if_name();

                // Interface sessions are looked up through Ssp, not UserManager. The same null,
                // empty and multiple-match rules apply.
                sessionList = Ssp.getUserSessionsByIntfName(ifname.intfName,
                        ifname.vrName);

                if (null == sessionList || sessionList.size() < 1)
                {
                    throw new UnknownUserException("",
                            "No User logged in for interface: "
                                    + ifname.intfName + '@' + ifname.vrName);
                }
                else if (sessionList.size() > 1)
                {
                    // more than one session matches the interface name.
                    throw new NonUniqueUserException("", sessionList.size()
                            + " Users logged for interface " + ifname.intfName
                            + '@' + ifname.vrName);
                }
                session = (UserSession) sessionList.get(0);

                break;

            case 4: // interface index
                InterfaceIndex ifIndex = id.if_index();

                sessionList = Ssp.getUserSessionsByIntfIndex(ifIndex.index,
                        ifIndex.vrName);

                if (null == sessionList || sessionList.isEmpty())
                {
                    throw new UnknownUserException("",
                            "No User logged in for interface defined by index: "
                                    + ifIndex.index
                                    + " and virtual router "
                                    + ifIndex.vrName);
                }
                else if (sessionList.size() > 1)
                {
                    // more than one session matches the interface index.
                    throw new NonUniqueUserException("", sessionList.size()
                            + " Users logged for interface defined by index "
                            + ifIndex.index + " and virtual router "
                            + ifIndex.vrName);
                }
                session = (UserSession) sessionList.get(0);

                break;

            case 5: // primary user name
                sessionList = Ssp.getUserSessionsByPrimaryUserName(id
                        .primary_user_name());

                if (null == sessionList || sessionList.size() < 1)
                {
                    throw new UnknownUserException(id.primary_user_name(),
                            "User not logged in: " + id.primary_user_name());
                }
                else if (sessionList.size() > 1)
                {
                    // more than one session matches the primary user name.
                    throw new NonUniqueUserException(id.primary_user_name(),
                            "User " + id.primary_user_name() + " logged in "
                                    + sessionList.size() + " times");
                }
                session = (UserSession) sessionList.get(0);

                break;

            case 6: // address and interface name
                try
                {
                    AddrInterfaceName addr_if_name = id.addr_if_name();
                    java.net.InetAddress ipAddress = IpAddressUtil
                            .getInetAddress(addr_if_name.ipAddress);
                    String vrName = addr_if_name.vrName;
                    // The interface name may carry a suffix after the first '#'. "if0#42" gives
                    // interface "if0" and extVlan "42". Without '#', extVlan is null and the whole
                    // name is the interface. A trailing '#' gives an empty extVlan.
                    int hash = addr_if_name.intfName.indexOf("#");
                    String extVlan = (hash != -1) ? addr_if_name.intfName
                            .substring(hash + 1) : null;
                    String inf = (hash != -1) ? addr_if_name.intfName
                            .substring(0, hash) : addr_if_name.intfName;
                    // The existing session is looked up by address, virtual router and extVlan.
                    // The external login below is tried only when this finds nothing.
                    session = UserManager.getInstance().get(ipAddress, vrName,
                            extVlan);

                    if (session == null)
                    {
                        // look up the router driver for the virtual router
                        RouterDriver driver = null;
                        // A RouterDriverException leaves driver null. The lookup then ends in "No
                        // Session Found" at the null check below instead of reporting the driver
                        // error.
                        try
                        {
                            driver = RouterRegistry.getInstance().getDriver(
                                    id.addr_if_name().vrName);
                        }
                        catch (RouterDriverException e)
                        {
                        }

                        if (driver != null)
                        {
                            // attempt an external login.
                            DefaultLci lci = new DefaultLci(inf, ipAddress, extVlan);
                            // The SAP is looked up with the interface name stripped of its '#'
                            // suffix. extVlan goes to the login context instead.
                            ServiceActivationPoint sap = driver.getSAP(inf,
                                    ipAddress);

                            // An external login is attempted only on a managed SAP.
                            if (sap == null
                                    || !sap.isManaged())
                            {
                                // no valid SAP found.
                                throw new UnknownUserException(
                                        addr_if_name.ipAddress, "No Session Found");
                            }
                            AssignedIpLogin assignedIpLogin = new AssignedIpLogin();
                            try
                            {
                                // loginExternal reports its result through assignedIpLogin rather
                                // than a return value.
                                driver.loginExternal(lci, sap, assignedIpLogin);
                            }
                            catch (SessionException e)
                            {
                                // unable to get a session.
                                throw new UnknownUserException(
                                        addr_if_name.ipAddress, "No Session Found");
                            }
                            // The session may still be null after a login that did not throw. The
                            // check below covers that case and the case of no driver.
                            session = assignedIpLogin.getSession();

                        }
                        if (session == null)
                        {
                            // No session found.
                            throw new UnknownUserException(
                                    addr_if_name.ipAddress, "No Session Found");
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    // invalid IP address.
                    throw new UnknownUserException(id.addr_if_name().ipAddress,
                            "" + e.getMessage());
                }
                break;

            case 7: // tunnel session
                TunnelSession tunnelSession = id.tunnel_session();
                // Tunnel sessions are keyed by tunnel id, tunnel session id and virtual router
                // together.
                session = UserManager.getInstance().get(
                        tunnelSession.tunnelId, tunnelSession.tunnelSessionId,
                        tunnelSession.vrName);
                if(session == null)
                {
                    throw new UnknownUserException("tid(" + tunnelSession.tunnelId + "):tsid(" +
                            tunnelSession.tunnelSessionId + ")@" +
                            tunnelSession.vrName, "No Session Found");
                }
                break;

            case 8: // session id
                session = UserManager.getInstance().getBySessionId(
                        id.sessionId());

                if (null == session)
                {
                    throw new UnknownUserException(id.sessionId(),
                            "User not logged in: " + id.sessionId());
                }

                break;

            case 9: // session handle
                session = UserManager.getInstance().getBySessionHandle(
                        id.sessionHandle());

                if (null == session)
                {
                    throw new UnknownUserException("" + id.sessionHandle(),
                            "User not logged in: " + id.sessionHandle());
                }

                break;
        }

        // build the subscriber key from the session.
        key = toSubscriberKey(session);

        // This only builds a reference from the key. No servant is created here; the servant
        // manager resolves it when the reference is first invoked.
        try {
            return SubscriberHelper.narrow(saePoa.create_reference_with_id(key,
                    SubscriberHelper.id()));
        } catch (org.omg.PortableServer.POAPackage.WrongPolicy e) {
            // saePOA is created with user-assigned ids, so this cannot happen.
            throw new AssertionError("saePOA without USER_ID policy: " + e);
        }
    }

    /**
     * Helper routine used to collect the sessions matching a given search
     * filter. The method accepts SubscriberID unions of all types; a
     * TUNNEL_SESSION search key yields an empty list.
     * @param id the search key.
     * @return a List of Keys matching the search filter.
     */
    private final List collectSessions(SubscriberId id)
    {

        // Unlike getSubscriber, this never throws for a missing or ambiguous match. Every "not
        // found" path breaks out with the keys gathered so far, and discriminator 7 or any
        // unlisted value returns an empty list.
        byte[] key = null;
        List sessionKeys = new ArrayList();
        List sessionList = null;
        UserSession session = null;

        switch (id.discriminator().value())
        {
            case 0: // address
                try
                {
                    java.net.InetAddress ipAddress = IpAddressUtil
                            .getInetAddress(id.address().ipAddress);

                    // look up the user session for the specified IP address.
                    sessionList = UserManager.getInstance().get(ipAddress);

                    // A null list yields no keys. An empty list simply makes the loop below add
                    // nothing.
                    if (null == sessionList)
                    {
                        break;
                    }

                    // add the sessions to the result list.
                    for (Iterator i = sessionList.iterator(); i.hasNext();)
                    {
                        session = (UserSession) i.next();
                        // Same timestamp rule as getSubscriber, applied per session: 0 accepts
                        // all, otherwise only sessions with login time at or before the timestamp.
                        if ((id.address().timestamp == zeroTimestamp)
                                || (id.address().timestamp >= session.getLoginTime()))
                        {
                            key = toSubscriberKey(session);
                            sessionKeys.add(key);
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    // invalid IP address.
                    break;
                }
                break;

            // A single-match lookup is tried first. NonUniqueUserException leads to a second query
            // for all sessions with the DN. Parse failure or no match yields an empty list.
            case 1: // distinguished name
                // search by principal DN.
                try
                {
                    // first, try for a single value.
                    key = toSubscriberKey(findUserByDn(id.dn()));
                    sessionKeys.add(key);
                }
                catch (UnknownUserException e)
                {
                    // do nothing: 0 users.
                    break;
                }
                catch (NonUniqueUserException e)
                {
                    // build the session key list for all the users matching the
                    // DN.
                    sessionList = findUserSessionsByDn(id.dn());
                    if (sessionList == null)
                    {
                        break;
                    }

                    // add the sessions to the result list.
                    for (Iterator i = sessionList.iterator(); i.hasNext();)
                    {
                        session = (UserSession) i.next();
                        key = toSubscriberKey(session);
                        sessionKeys.add(key);
                    }
                }
                break;

            case 2: // login name
                sessionList = UserManager.getInstance().getByLoginName(
                        id.login_name());

                if (null == sessionList)
                {
                    break;
                }

                // add the sessions to the result list.
                for (Iterator i = sessionList.iterator(); i.hasNext();)
                {
                    session = (UserSession) i.next();
                    key = toSubscriberKey(session);
                    sessionKeys.add(key);
                }
                break;

            case 3: // interface name
                InterfaceName ifname = id.if_name();
                sessionList = Ssp.getUserSessionsByIntfName(ifname.intfName,
                        ifname.vrName);

                if (null == sessionList)
                {
                    break;
                }

                // add the sessions to the result list.
                for (Iterator i = sessionList.iterator(); i.hasNext();)
                {
                    session = (UserSession) i.next();
                    key = toSubscriberKey(session);
                    sessionKeys.add(key);
                }
                break;

            case 4: // interface index
                InterfaceIndex ifIndex = id.if_index();
                sessionList = Ssp.getUserSessionsByIntfIndex(ifIndex.index,
                        ifIndex.vrName);

                if (null == sessionList)
                {
                    break;
                }

                // add the sessions to the result list.
                for (Iterator i = sessionList.iterator(); i.hasNext();)
                {
                    session = (UserSession) i.next();
                    key = toSubscriberKey(session);
                    sessionKeys.add(key);
                }
                break;

            case 5: // primary user name
                sessionList = Ssp.getUserSessionsByPrimaryUserName(id
                        .primary_user_name());

                if (null == sessionList)
                {
                    break;
                }

                // add the sessions to the result list.
                for (Iterator i = sessionList.iterator(); i.hasNext();)
                {
                    session = (UserSession) i.next();
                    key = toSubscriberKey(session);
                    sessionKeys.add(key);
                }
                break;

            case 6: // address and interface name
                try
                {
                    AddrInterfaceName addr_if_name = id.addr_if_name();
                    java.net.InetAddress ipAddress = IpAddressUtil
                            .getInetAddress(addr_if_name.ipAddress);
                    String vrName = addr_if_name.vrName;
                    // Same '#' split as in getSubscriber: text before the first '#' is the
                    // interface, text after it is extVlan.
                    int hash = addr_if_name.intfName.indexOf("#");
                    String extVlan = (hash != -1) ? addr_if_name.intfName
                            .substring(hash + 1) : null;
                    String inf = (hash != -1) ? addr_if_name.intfName
                            .substring(0, hash) : addr_if_name.intfName;

                    session = UserManager.getInstance().get(ipAddress, vrName,
                            extVlan);

                    if (session == null)
                    {
                        // look up the router driver for the virtual router
                        RouterDriver driver = null;
                        try
                        {
                            driver = RouterRegistry.getInstance().getDriver(
                                    addr_if_name.vrName);
                        }
                        catch (RouterDriverException e)
                        {
                        }

                        if (driver != null)
                        {
                            // attempt an external login.
                            DefaultLci lci = new DefaultLci(inf, ipAddress, extVlan);
                            ServiceActivationPoint sap = driver.getSAP(inf,
                                    ipAddress);

                            // Breaking here leaves the switch with no keys for this search.
                            if (sap == null
                                    || !sap.isManaged())
                            {
                                // no valid SAP found.
                                break;
                            }
                            AssignedIpLogin assignedIpLogin = new AssignedIpLogin();
                            try
                            {
                                driver.loginExternal(lci, sap, assignedIpLogin);
                            }
                            catch (SessionException e)
                            {
                                // unable to get a session.
                                break;
                            }
                        }
                        // After an external login attempt, or when no driver was found, the
                        // session is looked up again by address and virtual router only, without
                        // extVlan. The result of loginExternal is not read from assignedIpLogin
                        // here.
                        session = UserManager.getInstance().get(ipAddress,
                                vrName);

                        if (session == null)
                        {
                            // No session found.
                            break;
                        }

                    }

                    // Reached only with a non-null session, either from the first lookup or from
                    // the re-lookup above.
                    key = toSubscriberKey(session);
                    sessionKeys.add(key);
                }
                catch (NumberFormatException e)
                {
                    // invalid IP address.
                    break;
                }
                break;

            case 9: // session handle
                // Search by session handle (key).
                session = UserManager.getInstance().getBySessionHandle(
                        id.sessionHandle());

                if (null == session)
                {
                    break;
                }
                key = toSubscriberKey(session);
                sessionKeys.add(key);
                break;

            case 8: // session id
                // Search by session id.
                session = UserManager.getInstance().getBySessionId(
                        id.sessionId());

                if (null == session)
                {
                    break;
                }

                key = toSubscriberKey(session);
                sessionKeys.add(key);
                break;

        }

        return sessionKeys;
    }

    /**
     * Translates a slice of session keys collected by the
     * {@link #collectSessions(SubscriberId)} routine to a CORBA subscriber
     * set. Used for implementing
     * {@link #getSubscriberSet(SubscriberId, int, SubscriberIteratorHolder, IntHolder)},
     * {@link #findSubscriber(String, int, SubscriberIteratorHolder, IntHolder)} and
     * {@link #getSubscriberFilter(SubscriberId, String, int, SubscriberIteratorHolder, IntHolder)}.
     * @param sessionKeys the session keys list.
     * @param count the slice length to return.
     * @param iterator the output iterator. If the session list contains more
     * the <code>count</code> subscribers, an iterator is created and placed this
     * holder. Otherwise it is empty.
     * @param remaining holder for the number of subscribers in the session list.
     * @return The set of CORBA subscribers converted from the session key list.
     */
    private final net.jalnero.smgt.sae.sae.Subscriber[] toSubscriberSlice(
            List sessionKeys, int count, SubscriberIteratorHolder iterator,
            IntHolder remaining)
    {
        // create the CORBA subscriber references.
        List references = new ArrayList();
        // Every key becomes a reference before slicing, so the iterator's share is built up front
        // too.
        net.jalnero.smgt.sae.sae.Subscriber reference = null;
        for (Iterator i = sessionKeys.iterator(); i.hasNext();)
        {
            byte[] key = (byte[]) i.next();
            try {
                reference = SubscriberHelper
                        .narrow(saePoa.create_reference_with_id(key, SubscriberHelper
                                .id()));
            } catch (org.omg.PortableServer.POAPackage.WrongPolicy e) {
                throw new AssertionError("saePOA without USER_ID policy: " + e);
            }

            references.add(reference);
        }

        net.jalnero.smgt.sae.sae.Subscriber[] slice = null;
        // Example: 5 references and count 2 give a slice of 2, an iterator over the other 3, and
        // remaining 5. A negative count also takes this branch, and subList then throws.
        if (references.size() > count)
        {
            // create iterator.
            List inital = references.subList(0, count);
            // subList returns a view backed by references; the iterator factory receives that
            // view, not a separate list.
            List remainder = references.subList(count, references.size());

            iterator.value = iteratorFactory.createIterator(remainder);
            slice = new net.jalnero.smgt.sae.sae.Subscriber[count];
            inital.toArray(slice);
        }
        else
        {
            // no iterator required.
            slice = new net.jalnero.smgt.sae.sae.Subscriber[references.size()];
            references.toArray(slice);

            // Exactly count matches or fewer: the whole set goes in the slice and the holder is
            // cleared, so callers can test it for null.
            iterator.value = null;
        }
        // Always the total number found, not the number left in the iterator.
        remaining.value = references.size();

        return slice;
    }

    /**
     * <p>
     * Implementation of the getSubscriberSet interface method. Returns a
     * reference to all the Subscribers matching the filter, where the filter is
     * represented as a SubscriberID Union.
     * </p>
     * <p>
     * When the SubscriberID is a interface_name, no timestamp is defined. The
     * timestamp is used as a filter by the SubscriberID of the type address. If
     * timestamp is not defined, the value is zero (0).
     * </p>
     * @param method is a SubscriberId that the subscribers is searched from.
     * A TUNNEL_SESSION search key yields no subscribers.
     * @param length the maximum number of subscribers to return.
     * @param iterator output parameter for an iterator over the subscribers
     * collection. It is initialized only if the number of subscribers found is
     * greater than <code>length</code>, otherwise is is empty.
     * @param remaining output parameter. Number of subscribers in the collection.
     * @return the first subscribers found, at most <code>length</code>
     */
    public Subscriber[] getSubscriberSet(SubscriberId method, int length,
            SubscriberIteratorHolder iterator, IntHolder remaining)
    {
        // An empty or unmatched search gives an empty array with a null iterator and remaining 0.
        List sessionKeys = collectSessions(method);

        return toSubscriberSlice(sessionKeys, length, iterator, remaining);
    }

    /**
     * <p>
     * Implementation of the findSubscriber interface method. Returns a
     * reference to all the logged in Subscribers matching the filter.
     * </p>
     * @param ldapFilter the filter which defines how the subscribers will be
     * searched for.
     * @return the first subscribers found, at most <code>length</code>
     * @throws SAEException when the filter cannot be parsed
     */
    public Subscriber[] findSubscriber(String ldapFilter, int length,
            SubscriberIteratorHolder iterator, IntHolder rlength)
            throws SAEException
    {
        // adapt the filter:
        List sessionKeys = new ArrayList();
        // The filter is parsed once and evaluated against each session by changing the mapper's
        // session id before every match.
        byte[] key = null;
        UserSession session = null;

        // access fields common to both users and SSG users.
        User userObject = new User();
        UserAttributeAccessor mapper = new UserAttributeAccessor(userObject);
        LdapFilter filter;
        try
        {
            filter = new LdapFilter(mapper, ldapFilter);
        }
        catch (FilterSyntaxError e)
        {
            throw new SAEException(e.toString());
        }

        // retrieve all logged in users and store their session key
        SortedSet logedinUsers = UserManager.getInstance()
                .getUserSessionIds();
        // Session ids come from a SortedSet, so matches are gathered in session id order. A
        // session that ends between this listing and getBySessionId comes back null and is
        // skipped.
        for (Iterator i = logedinUsers.iterator(); i.hasNext();)
        {
            // search by session id
            String sessionId = (String) i.next();

            try
            {
                session = UserManager.getInstance()
                        .getBySessionId(sessionId);

                // update the data mapper's session scope.
                mapper.setSessionId(sessionId);

                // A failure while looking up or matching one session skips only that session.
                if (session != null
                        && filter.matches())
                {
                    // matched: found a subscriber
                    key = toSubscriberKey(session);
                    sessionKeys.add(key);
                }
            }
            catch (Throwable e)
            {
            }
        }

        return toSubscriberSlice(sessionKeys, length, iterator, rlength);
    }

    /**
     * <p>
     * Implementation of the getSubscriberFilter interface method.
     * </p>
     * <p>
     * The SubscriberID is unraveled, and the Subscribers are located. Then it is
     * checked whether the Subscriber fulfill the filter. When the SubscriberID
     * is a interface_name, no timestamp is defined. The timestamp is used as a
     * filter by the SubscriberID of the type address. If timestamp is not
     * defined, the value is zero (0).
     * </p>
     * @param id is a SubscriberID that the subscriber is searched from.
     * @param ldapFilter is a filter, which is used as attributes
     * to find the correct subscriber.
     * @param length specifies (if the method is successful) how many Subscribers
     * are returned in the output parameter Subscriber[].
     * @param iterator is an output parameter. If there are more than 'length'
     * number of Subscribers, the method will return 'length' number of
     * Subscribers in SubscriberSet, and put the rest 'size-length' number of
     * Subscribers in this iterator.
     * @param rlength specifies the total size of the SubscriberSet.
     * @return a reference to a subscribers
     * @throws SAEException when the filter cannot be parsed
     */
    public Subscriber[] getSubscriberFilter(SubscriberId id, String ldapFilter,
            int length, SubscriberIteratorHolder iterator, IntHolder rlength)
            throws SAEException
    {
        // adapt the filter:
        List sessionKeys = collectSessions(id);
        // The filter is parsed only after the sessions are collected, so an invalid filter still
        // throws SAEException even when nothing matched.
        byte[] key = null;

        // access fields common to both users and SSG users.
        User userObject = new User();
        UserAttributeAccessor mapper = new UserAttributeAccessor(userObject);
        LdapFilter filter;
        try
        {
            filter = new LdapFilter(mapper, ldapFilter);
        }
        catch (FilterSyntaxError e)
        {
            throw new SAEException(e.toString());
        }

        /*
         * Filter the non-matching sessions out of the collected set
         */
        for (Iterator i = sessionKeys.iterator(); i.hasNext();)
        {
            // extract the session id from the key
            key = (byte[]) i.next();
            // Every key comes from toSubscriberKey, so it is at least one byte long. Skipping byte
            // 0 removes the marker: a key of length 3 yields 2 session id bytes.
            byte[] sessionBytes = new byte[key.length - 1];
            System.arraycopy(key, 1, sessionBytes, 0, key.length - 1);

            // Decodes with the default charset, matching the getBytes() call in toSubscriberKey,
            // so the string equals the original session id.
            String sessionId = new String(sessionBytes);

            // Any failure while matching removes the key, the same as a non-match. A session that
            // changed or ended during filtering is left out instead of failing the whole call.
            try
            {
                // update the data mapper's session scope.
                mapper.setSessionId(sessionId);
                // setSessionId must come first. The filter reads attributes through the shared
                // mapper, so the order decides which session is tested.
                if (!(filter.matches()))
                {
                    // remove from collection
                    i.remove();
                }
            }
            catch (Throwable e)
            {
                // remove from collection
                i.remove();
            }
        }

        return toSubscriberSlice(sessionKeys, length, iterator, rlength);
    }

    //
    // Subscriber registration
    //
    public void registerLogin(String macAddress, String loginName,
            String userDn, String intfName, String vrName, String description)
            throws LoginException, SAEException
    {
        // The portal LoginException must be caught before Throwable. Otherwise it would become a
        // plain SAEException instead of the IDL LoginException.
        try
        {
            Ssp.registerLogin(macAddress, loginName, userDn, intfName, vrName,
                    description);
        }
        catch (net.jalnero.smgt.sae.portal.LoginException e)
        {
            // translate to SAE LoginException
            throw SubscriberImpl.toSaeLoginException(e);
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    public void registerLoginCredentials(String macAddress, String loginName,
            String userDn, String intfName, String vrName, String description)
            throws LoginException, SAEException
    {
        try
        {
            Ssp.registerLoginCredentials(macAddress, loginName, userDn,
                    intfName, vrName, description);
        }
        catch (net.jalnero.smgt.sae.portal.LoginException e)
        {
            // translate to SAE LoginException
            throw SubscriberImpl.toSaeLoginException(e);
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    public void registerNextLogin(String macAddress, String loginName,
            String userDn, String intfName, String vrName, String description)
            throws LoginException, SAEException
    {
        try
        {
            Ssp.registerNextLogin(macAddress, loginName, userDn, intfName,
                    vrName, description);
        }
        catch (net.jalnero.smgt.sae.portal.LoginException e)
        {
            // translate to SAE LoginException
            throw SubscriberImpl.toSaeLoginException(e);
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    public void unregisterLogin(String macAddress, String intfName,
            String vrName) throws LoginException, SAEException
    {
        try
        {
            // replace the empty string inputs with null
            if ("".equals(intfName)) intfName = null;
            // IDL strings cannot be null, so an empty string is how a caller leaves the interface
            // or virtual router out. macAddress is passed on unchanged.
            if ("".equals(vrName)) vrName = null;

            Ssp.unregisterLogin(macAddress, intfName, vrName);
        }
        catch (net.jalnero.smgt.sae.portal.LoginException e)
        {
            // translate to SAE LoginException
            throw SubscriberImpl.toSaeLoginException(e);
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    //
    // Equipment registration
    //
    public void registerEquipment(String macAddress, String loginName,
            String userDn, String intfName, String vrName, String description)
            throws SAEException
    {
        // Equipment registration declares no LoginException; every failure, including a portal
        // LoginException, becomes SAEException.
        try
        {
            Ssp.registerEquipment(macAddress, loginName, userDn, intfName,
                    vrName, description);
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    public void registerEquipmentAttr(String macAddress, String loginName,
            String userDn, String intfName, String vrName, String description,
            DhcpAttribute[] attribute) throws SAEException
    {
        try
        {
            // The DHCP attributes are converted to a profile before the call, so a conversion
            // failure is reported as SAEException too.
            Ssp.registerEquipment(macAddress, loginName, userDn, intfName,
                    vrName, description, DhcpConfigHelper
                            .toDhcpProfile(attribute));
        }
        catch (Throwable t)
        {
            // translate to SAE Exception
            throw SubscriberImpl.toSaeException(t);
        }
    }

    public void unregisterEquipment(String macAddress, String intfName,
            String vrName) throws SAEException
    {
        try
        {
            // replace the empty string inputs with null
            if ("".equals(intfName)) intfName = null;
            // Empty interface and virtual router names become null, as in unregisterLogin.
            if ("".equals(vrName)) vrName = null;

            Ssp.unregisterEquipment(macAddress, intfName, vrName);
        }
        catch (Throwable t)
        {
            // translate exception
            String errMsg = t.getMessage();
            // Unlike the other methods, this builds SAEException from the raw message alone. A
            // null message becomes an empty string so the IDL exception carries a non-null text.
            if (errMsg == null) errMsg = "";
            throw new SAEException(errMsg);
        }
    }

    public boolean loginUser(String username, String passwd, String vrName)
            throws LoginException, SAEException
    {
        try
        {
            // Returns Ssp's result unchanged. Only failures are translated.
            return Ssp.loginUser(username, passwd, vrName);
        }
        catch (net.jalnero.smgt.sae.portal.LoginException le)
        {
            // translate
            throw SubscriberImpl.toSaeLoginException(le);
        }
        catch (Throwable t)
        {
            // translate
            throw SubscriberImpl.toSaeException(t);
        }
    }
}
