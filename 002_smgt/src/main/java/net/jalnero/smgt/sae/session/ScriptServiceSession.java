/*
 * Runs a service session whose behaviour comes from an implementation stored with the service
 * definition. That implementation is either Python source run in a shared interpreter, or Java
 * code given as a URL list, a class file or a jar and loaded through a URLClassLoader.
 * loadAttributes must fill the type, bytes and class name first; initialize then builds
 * sessionInfo and the ScriptService object that every lifecycle call (activate, modify,
 * deactivate, accounting, discard) is forwarded to. Script AccountingData is turned into
 * AccountingData2 timed from the session start. Static caches, guarded by the class monitor, share
 * loaded classes per service and scope and class loaders per URL list, and externalization saves
 * the script state, zombie flag and scope names.
 */
package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.scriptservice.AccountingData;
import net.jalnero.smgt.sae.scriptservice.AcctNotAvailException;
import net.jalnero.smgt.sae.scriptservice.ScriptService;
import net.jalnero.smgt.sae.scriptservice.ServiceSessionInfo;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceEntryDn;

import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

public class ScriptServiceSession extends ServiceSession {
    static final long serialVersionUID = 6914634515503428844L;
    private static final int DEFAULT_SCRIPT_TYPE = 3;
    private static LogWriter debugLog = LogWriter.getLogWriter("ScriptServiceSession", (byte)10);
    private static LogWriter infoLog = LogWriter.getLogWriter("ScriptServiceSession", (byte)20);
    private static LogWriter errorLog = LogWriter.getLogWriter("SriptServiceSession", (byte)50);
    /**
     * Separates the service name from the scope name in cacheKey; it is the same character that
     * precedes each URL in a URL key.
     */
    public static final char DELIMITER = '\037';
    /**
     * Type codes run from 0 to 4: unset, URL list, Python script, class file, jar. loadAttributes
     * accepts only 1 to 4, so TYPE_UNSET marks a session that has not loaded its attributes.
     */
    private static final int TYPE_UNSET = 0;
    public static final int URL = TYPE_UNSET+1;
    private static final int TYPE_SCRIPT = URL+1;
    private static final int TYPE_CLASS = TYPE_SCRIPT+1;
    private static final int TYPE_JAR = TYPE_CLASS+1;
    /**
     * Fetched lazily from the component registry and shared by all sessions; loadPythonScript
     * locks it while a script runs.
     */
    private static PythonInterpreter interpreter = null;
    /**
     * Maps cacheKey (service name, DELIMITER, scope DN) to the LoadedClassEntry last built for it.
     */
    private static Map classCache = new HashMap();
    /**
     * Maps a URL key built from a sorted URL list to a ClassLoaderEntry; only URL-type services
     * add entries.
     */
    private static Map classLoaderCache = new HashMap();
    /**
     * Shared by every session and service: the timestamp last read for whichever service polled
     * most recently.
     */
    private static String lastTimestamp = null;
    /**
     * -1 means no timestamp has been read yet, which forces a read on the first cache hit.
     */
    private static long lastTimestampCheck = -1;
    /**
     * Used when the polling-interval property is non-numeric; it is compared in loadJavaClass
     * against a difference of currentTimeMillis values.
     */
    private static final int DEFAULT_POLLING_INTERVAL = 30;
    /**
     * Relative paths; loadJavaClass appends a per-scope subdirectory to them.
     */
    private static final String DEFAULT_CLASS_PATH = "var/scriptservice/classes/";
    private static final String DEFAULT_JAR_PATH = "var/scriptservice/lib/";
    /**
     * Raw implementation attribute: Python source, a newline- or comma-separated URL list, class
     * bytes or jar bytes, depending on scriptType.
     */
    private byte[] scriptBytes;
    private String scriptClassName;
    private int scriptType;
    private ScriptService scriptService;
    private PyObject pyServiceObject;
    private String scopeName;
    /**
     * State restored by readExternal; handed to initState once and then cleared.
     */
    private byte[] savedState;
    private ServiceSessionInfo sessionInfo;
    /**
     * Set only by loadJavaClass, so Python-type sessions keep it null.
     */
    private String cacheKey;
    /**
     * Subject of the implementation's service entry; compared with lastTimestamp to decide whether
     * a cached class is still current.
     */
    private String scriptId;
    private String serviceDn;
    private int pollingInterval;
    private String javaClassPath;
    private String jarPath;
    /**
     * Set when the script reports that accounting is not yet available; the session then stays
     * alive while a DeactivationRetryTimer retries.
     */
    private boolean zombie;
    /**
     * Set by remove; it makes loadAttributes rebuild scopes from scopeNames, and it makes an
     * unavailable-accounting result end deactivation instead of starting a retry.
     */
    private boolean discarded;
    /**
     * Scope DNs gathered by loadAttributes and externalized, so that a discarded session can find
     * its scopes without a user session.
     */
    private Set scopeNames;
    /**
     * Lazily resolved through classForName and kept for all later calls.
     */
    static Class scriptServiceClass;
    static Class scriptServiceSessionClass;

    /**
     * Recovery after restore. It rebuilds the script object, gives it the saved state and then
     * attaches the session. Any failure is logged and the session is deactivated with reason 6,
     * and an error from that deactivation is ignored.
     */
    protected void postInit(ServiceSession ss) {
        try {
            this.loadAttributes();
            this.initialize();
            // initState needs the scriptService that initialize has just created, so this order is
            // required.
            this.scriptService.initState(this.sessionInfo, this.savedState);
            // The saved state is used once; from here on writeExternal takes the state from the
            // live script through fetchState.
            this.savedState = null;
            if (this.isZombie()) {
                // A restored zombie is only given its agent; the superclass post-initialization is
                // skipped for it.
                this.setAgent(ss);
            } else {
                super.postInit(ss);
            }
            if (this.isZombie()) {
                // The deactivation that was interrupted before the session was saved is retried,
                // with an interval of 60 passed to the timer.
                new DeactivationRetryTimer(this, 60).start();
            }
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer().append("While recovering state for script service session [").append(this.theQualifiedSessionName).append("] for user ").append(this.userName()).append(", failed to get attributes for the script service or failed to load the implementaion class or script: ").append(e).append(". Will deactivate the script service session.").toString());
            try {
                this.deactivate(6);
            }
            catch (ServiceSessionActionException e2) {
                // a failed deactivation is ignored here
            }
        }
    }

    /**
     * Creates a fresh session bound to serviceName through the private constructor.
     */
    public ServiceSession newObject(String serviceName) {
        return new ScriptServiceSession(serviceName);
    }

    /**
     * The session is marked active only after the script's activateSession() returns. Any
     * exception from loading or from the script becomes a ServiceSessionActionException with reason
     * 0, carrying the cause.
     */
    protected synchronized void activateSession() throws RouterException, ServiceSessionActionException {
        try {
            this.loadAttributes();
            this.initialize();
            // The script receives its session info before activateSession, so it can read the
            // session parameters while it activates.
            this.scriptService.initSessionInfo(this.sessionInfo);
            this.scriptService.activateSession();
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer().append("Could not activate service session [").append(this.theQualifiedSessionName).append("] for user ").append(this.userName()).append(": ").append(e).toString());
            ServiceSessionActionException sessionDeactivationException = new ServiceSessionActionException(new StringBuffer().append("Could not activate service session [").append(this.theQualifiedSessionName).append("] for user ").append(this.userName()).append(": ").append(e).toString(), 0);
            sessionDeactivationException.setContainedException(e);
            throw sessionDeactivationException;
        }
        // Reached only when activation succeeded; the router driver stores the opaque state and
        // its handle is kept.
        this.theStateHandle = this.getRouterDriver().storeState(this.getOpaqueState(), null);
    }

    /**
     * The script receives a fresh ServiceSessionInfoImpl, so it sees current parameters. A failure
     * becomes reason 2, and the returned value is the session's cumulative counters, not the
     * script's increment.
     */
    protected synchronized AccountingData2 modifySession(boolean notify) throws ServiceSessionActionException {
        AccountingData accountingData = null;
        try {
            this.sessionInfo = new ServiceSessionInfoImpl(this);
            accountingData = this.scriptService.modifySession(this.sessionInfo);
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer().append("Could not modify service session [").append(this.theQualifiedSessionName).append("] for user ").append(this.userName()).append(": ").append(e).toString());
            ServiceSessionActionException sessionDeactivationException = new ServiceSessionActionException(new StringBuffer().append("Could not modify service session [").append(this.theQualifiedSessionName).append("] for user ").append(this.userName()).append(": ").append(e).toString(), 2);
            sessionDeactivationException.setContainedException(e);
            throw sessionDeactivationException;
        }
        if (accountingData != null) {
            // Elapsed time is counted from the session start; the octet and packet counts come
            // straight from the script.
            AccountingData2 increment = new AccountingData2(System.currentTimeMillis() - this.getStartTime(), accountingData.inOctets, accountingData.inPackets, accountingData.outOctets, accountingData.outPackets);
            increment.setChanged(accountingData.reset);
            // The script's figures are folded into the accounting baseline before the
            // last-accounting record is reset, so the totals returned below include them.
            this.incrementAccountingBaseline(increment);
            this.resetLastAcct();
        }
        // Built from the inherited counters bytesIn, packetsIn, bytesOut and packetsOut.
        return new AccountingData2(System.currentTimeMillis() - this.getStartTime(), this.bytesIn, this.packetsIn, this.bytesOut, this.packetsOut);
    }

    /**
     * When notifyRouter is false the script is not called, and only the active time is reported. Other
     * script failures are rethrown with reason 1.
     */
    protected synchronized SessionAccountingState deactivateSession(boolean notifyRouter) throws ServiceSessionActionException {
        AccountingData accountingData = null;
        if (notifyRouter) {
            try {
                accountingData = this.scriptService.deactivateSession();
            }
            catch (AcctNotAvailException e) {
                // During remove there is no later retry, so empty accounting is returned and the
                // session is not marked a zombie.
                if (this.discarded) {
                    return new SessionAccountingState(new AccountingData2(), false, false);
                }
                // accounting is not yet available: keep the session as a zombie and retry later
                new DeactivationRetryTimer(this, e.getInterval()).start();
                // The session time is recorded and the zombie flag set, and only the active time
                // is returned, with both flags false.
                this.setSessionTime(System.currentTimeMillis() - this.getStartTime());
                this.zombie = true;
                AccountingData2 accounting = new AccountingData2();
                accounting.setTimeActivated(System.currentTimeMillis() - this.getStartTime());
                return new SessionAccountingState(accounting, false, false);
            }
            catch (Exception e) {
                errorLog.println("Could not deactivate service session [" + this.theQualifiedSessionName + "] for user " + this.userName() + ": " + e);
                ServiceSessionActionException sessionDeactivationException = new ServiceSessionActionException("Could not deactivate service session [" + this.theQualifiedSessionName + "] for user " + this.userName() + ": " + e, 1);
                sessionDeactivationException.setContainedException(e);
                throw sessionDeactivationException;
            }
        }
        AccountingData2 accounting = null;
        // Reached with null data when the script returned none or notifyRouter was false; then
        // only the active time is reported.
        if (accountingData == null) {
            accounting = new AccountingData2();
            accounting.setTimeActivated(System.currentTimeMillis() - this.getStartTime());
        } else {
            accounting = new AccountingData2(System.currentTimeMillis() - this.getStartTime(), accountingData.inOctets, accountingData.inPackets, accountingData.outOctets, accountingData.outPackets);
            // The script's reset flag is carried as the changed flag of the accounting.
            accounting.setChanged(accountingData.reset);
        }
        return new SessionAccountingState(accounting, true);
    }

    protected boolean isZombie() {
        return this.zombie;
    }

    /**
     * Asks the script for its current counters and converts them the same way deactivateSession
     * does. A script failure becomes reason 3, and a null result yields only the active time.
     */
    protected synchronized AccountingData2 getRawAccountingData() throws ServiceSessionActionException {
        AccountingData accountingData = null;
        try {
            accountingData = this.scriptService.getAccountingData();
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer().append("Could not obtain accounting data for service session ").append(this.theQualifiedSessionName).append(", user ").append(this.userName()).append(": ").append(e).toString());
            ServiceSessionActionException sessionDeactivationException = new ServiceSessionActionException(new StringBuffer().append("Could not obtain accounting data for service session ").append(this.theQualifiedSessionName).append(", user ").append(this.userName()).append(": ").append(e).toString(), 3);
            sessionDeactivationException.setContainedException(e);
            throw sessionDeactivationException;
        }
        AccountingData2 accounting = null;
        if (accountingData == null) {
            accounting = new AccountingData2();
            accounting.setTimeActivated(System.currentTimeMillis() - this.getStartTime());
        } else {
            accounting = new AccountingData2(System.currentTimeMillis() - this.getStartTime(), accountingData.inOctets, accountingData.inPackets, accountingData.outOctets, accountingData.outPackets);
            accounting.setChanged(accountingData.reset);
        }
        return accounting;
    }

    /**
     * A script failure is only logged; it does not stop the discard.
     */
    public void discarded() {
        try {
            this.scriptService.discarded();
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer().append("Could not discard service session ").append(this.theQualifiedSessionName).append(", user ").append(this.userName()).append(": ").append(e).toString());
        }
    }

    public LogWriter getDebugLog() {
        return debugLog;
    }

    public LogWriter getInfoLog() {
        return infoLog;
    }

    public LogWriter getErrorLog() {
        return errorLog;
    }

    @Override
    public boolean needRestartService() {
        if (((ServiceSessionInfoImpl)this.sessionInfo).hasParameterChanges()) {
            if (debugLog.isActive()) {
                debugLog.println(new StringBuffer().append("service session [").append(this.theQualifiedSessionName).append("] for user ").append(this.userName()).append(" needs to be restarted because parameter substitutions have changed.").toString());
            }
            return true;
        }
        if (!"Script".equalsIgnoreCase((String)this.getService().getFieldByScopes("sspType", this.theUserSession.getScopes()))) {
            if (debugLog.isActive()) {
                debugLog.println(new StringBuffer().append("service session [").append(this.theQualifiedSessionName).append("] for user ").append(this.userName()).append(" needs to be restarted because the service type has changed.").toString());
            }
            return true;
        }
        // The old values are kept because loadAttributes overwrites these fields; after a true
        // result the session already holds the new attributes.
        byte[] oldScriptBytes = this.scriptBytes;
        int oldScriptType = this.scriptType;
        String oldClassName = this.scriptClassName;
        String oldCacheKey = this.cacheKey;
        boolean restart = false;
        try {
            this.loadAttributes();
            // Arrays.equals compares byte content, so an identical implementation read into a new
            // array does not trigger a restart.
            restart = !Arrays.equals(oldScriptBytes, this.scriptBytes) || oldScriptType != this.scriptType || !oldClassName.equals(this.scriptClassName);
        }
        catch (Exception e) {
            if (debugLog.isActive()) {
                debugLog.println("Could not verify the need to reactivate the Script session " + this.theQualifiedSessionName + ", user " + this.userName() + ": " + e + ". Will not reactivate it.");
            }
            return false;
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("service ").append(this.getServiceName()).append(" for user ").append(this.userName()).append(" need to be restarted because Script Service attribute(s) have been changed ? ").append(restart).toString());
        }
        return restart;
    }

    /**
     * Dropping the entry forces the next loadJavaClass for that service and scope to load the
     * class again. A log line is written only when an entry existed.
     */
    public static synchronized void removeCache(String cacheKey) {
        if (classCache.remove(cacheKey) != null && debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Removed script 'cached class' for [").append(cacheKey).append("].").toString());
        }
    }

    /**
     * cacheKey is the cache key of a service, and urlBytes is its URL list. The shared class loader
     * is removed only when its last service reference goes away.
     */
    public static synchronized void removeServiceReference(String cacheKey, byte[] urlBytes) {
        // buildUrlKey sorts and joins the URLs the same way loadJavaClass does, so the key matches
        // whatever order the URLs were listed in.
        String urlKey = ScriptServiceSession.buildUrlKey(urlBytes);
        if (urlKey == null) {
            return;
        }
        ClassLoaderEntry classLoaderEntry = (ClassLoaderEntry)classLoaderCache.get(urlKey);
        if (classLoaderEntry == null) {
            return;
        }
        Set references = classLoaderEntry.getServiceReferences();
        // A cacheKey that never referenced this loader leaves the cache unchanged.
        if (!references.remove(cacheKey)) {
            return;
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Removed 'service reference' [").append(cacheKey).append("] for url [").append(urlKey).append("].").toString());
        }
        if (!references.isEmpty()) {
            return;
        }
        classLoaderCache.remove(urlKey);
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Removed script 'class loader' for url [").append(urlKey).append("].").toString());
        }
    }

    /**
     * Types 1, 3 and 4 load Java code; every other value, including the script type 2, goes to the
     * Python path. loadAttributes must run first so that the type, bytes and class name are set.
     */
    private final void initialize() throws Exception {
        this.sessionInfo = new ServiceSessionInfoImpl(this);
        if (this.scriptType == URL || this.scriptType == TYPE_CLASS || this.scriptType == TYPE_JAR) {
            this.loadJavaClass();
        } else {
            this.loadPythonScript();
        }
    }

    /**
     * discarded is set first so that loadAttributes uses the stored scopeNames. The script is then
     * rebuilt, given its saved state and deactivated to collect the final accounting. On any
     * failure the passed realAccounting is used, and super.remove runs either way.
     */
    protected synchronized void remove(UserSession userSession, String fragmentName, AccountingData2 realAccounting) {
        AccountingData2 accounting = realAccounting;
        try {
            this.discarded = true;
            this.loadAttributes();
            this.initialize();
            this.scriptService.initState(this.sessionInfo, this.savedState);
            this.savedState = null;
            SessionAccountingState deactivationResult = this.deactivateSession(true);
            accounting = deactivationResult.getAccounting();
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer().append("Could not remove script service session [").append(this.theQualifiedSessionName).append("] for user ").append(userSession == null ? "" : userSession.getLoginName()).append(": ").append(e).toString());
        }
        super.remove(userSession, fragmentName, accounting);
    }

    /**
     * Reads a version int, a blob length and the blob, which is decoded with its own
     * ObjectInputStream. Example: version 3 and a blob holding 0, false, 2, "a", "b" give a null
     * savedState, zombie false and scopeNames {a, b}. Older versions leave the later fields at
     * their defaults.
     */
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        super.readExternal(objectInput);
        int version = objectInput.readInt();
        int length = objectInput.readInt();
        byte[] blob = new byte[length];
        // readFully blocks until the whole blob is read, or throws if the stream ends early.
        objectInput.readFully(blob);
        ObjectInput blobIn = new ObjectInputStream(new ByteArrayInputStream(blob));
        this.savedState = null;
        if (version >= 1) {
            // length is reused: first it is the blob length, now it is the state length. Zero or less
            // means no state.
            length = blobIn.readInt();
            if (length > 0) {
                this.savedState = new byte[length];
                blobIn.readFully(this.savedState);
            }
        }
        if (version >= 2) {
            this.zombie = blobIn.readBoolean();
        }
        // Always replaced, so data below version 3 restores an empty scope set.
        this.scopeNames = new HashSet();
        if (version >= 3) {
            length = blobIn.readInt();
            if (length > 0) {
                for (int i = 0; i < length; ++i) {
                    this.scopeNames.add(blobIn.readUTF());
                }
            }
        }
        blobIn.close();
    }

    /**
     * Always writes the current layout, version 3. The state comes from the live script, and a
     * null state is written as length 0, which readExternal turns back into a null savedState.
     */
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        super.writeExternal(objectOutput);
        ByteArrayOutputStream blobBytes = new ByteArrayOutputStream();
        ObjectOutput blobOut = new ObjectOutputStream(blobBytes);
        byte[] state = this.fetchState();
        int stateLength = 0;
        if (state != null) {
            stateLength = state.length;
        }
        blobOut.writeInt(stateLength);
        if (stateLength > 0) {
            blobOut.write(state);
        }
        blobOut.writeBoolean(this.zombie);
        blobOut.writeInt(this.scopeNames.size());
        Iterator iterator = this.scopeNames.iterator();
        while (iterator.hasNext()) {
            blobOut.writeUTF((String)iterator.next());
        }
        // Closing flushes the ObjectOutputStream's buffer into blobBytes; the size and bytes read
        // below would otherwise miss data still held in the buffer.
        blobOut.close();
        // format version of the externalized data
        objectOutput.writeInt(3);
        objectOutput.writeInt(blobBytes.size());
        objectOutput.write(blobBytes.toByteArray());
    }

    /**
     * Returns the live set, not a copy.
     */
    Set getScopes() {
        return this.scopeNames;
    }

    /**
     * Returns null whenever the script fails to supply state, so one failing script only loses its
     * state and does not stop serialization.
     */
    private final byte[] fetchState() {
        byte[] state = null;
        try {
            state = this.scriptService.getState();
        }
        catch (Exception e) {
            errorLog.println(new StringBuffer().append("Failed to obtain state for script service ").append(this.getServiceName()).append(" and user ").append(this.userName()).append(": ").append(e).toString());
            return state;
        }
        return state;
    }

    /**
     * Resolves the scopes, then reads the implementation entry, its type and its class name from
     * the service, throwing if a required value is missing or invalid. It also refreshes the
     * polling interval and file paths from system properties.
     */
    private final void loadAttributes() throws Exception {
        Scope scope;
        SortedSet scopes = new TreeSet();
        if (this.discarded) {
            // Every stored scope DN must still be loaded in the access manager; a single missing
            // one aborts the rebuild.
            Iterator iterator = this.scopeNames.iterator();
            while (iterator.hasNext()) {
                String scopeDn = (String)iterator.next();
                scope = AccessManager.getAccessManager().getLoadedScopes().getScope(scopeDn);
                if (scope == null) {
                    throw new Exception("Could not reconstruct script service session for discarded session: the scope " + scopeDn + "was not recovered from restored session data.");
                }
                scopes.add(scope);
            }
        } else {
            scopes = this.theUserSession.getScopes();
            Iterator iterator = scopes.iterator();
            while (iterator.hasNext()) {
                scope = (Scope)iterator.next();
                // Scope DNs are collected here so they can be externalized for a later rebuild of
                // a discarded session.
                this.scopeNames.add(scope.getScopeDn());
            }
        }
        ServiceEntryDn serviceEntryDn = this.getService().getFieldAndScopeByScopes("serviceScript", scopes);
        // With no entry found, the previous scriptBytes and scopeName remain, so the check below
        // fails only if nothing was ever loaded.
        if (serviceEntryDn != null) {
            this.scriptBytes = (byte[])serviceEntryDn.getOwner();
            this.scopeName = serviceEntryDn.getScopeDn();
            this.scriptId = serviceEntryDn.getSubject();
            this.serviceDn = serviceEntryDn.getDn();
        }
        if (this.scriptBytes == null) {
            throw new Exception("The attribute that stores the implementation of the script service " + this.getServiceName() + " for scope " + this.scopeName + "  is not defined in the ldap service definition.");
        }
        Object scriptTypeValue = this.getService().getFieldByScopes("serviceScriptType", scopes);
        if (scriptTypeValue == null) {
            throw new Exception("The attribute 'type of data stored for the script service' is not defined for script service " + this.getServiceName() + " and scope " + this.scopeName + " in the ldap service definition.");
        }
        // The type is stored as a Long; any other value type throws ClassCastException.
        this.scriptType = (int)((Long)scriptTypeValue).longValue();
        // For example, 0 or 5 is rejected, while 1 to 4 pass.
        if (this.scriptType != URL && this.scriptType != TYPE_CLASS && this.scriptType != TYPE_JAR && this.scriptType != TYPE_SCRIPT) {
            throw new Exception("Invalid value [" + this.scriptType + "] set for attribute 'type of data stored for the script service' of the script service " + this.getServiceName() + " and scope " + this.scopeName + " in the ldap service definition.");
        }
        this.scriptClassName = (String)this.getService().getFieldByScopes("serviceScriptClass", scopes);
        if (this.scriptClassName == null || this.scriptClassName.length() == 0) {
            throw new Exception("No class name defined for instantiating the script service " + this.getServiceName() + " and scope " + this.scopeName + " in the ldap service definition.");
        }
        String pollingInterval = Main.theSystemProperties.getProperty("ServiceDataSource.repository.ldap.server.des.pollinginterval");
        // A missing or empty property leaves pollingInterval unchanged, which is 30 after
        // resetFields.
        if (pollingInterval != null && pollingInterval.length() > 0) {
            try {
                this.pollingInterval = Integer.parseInt(pollingInterval);
            }
            catch (NumberFormatException e) {
                this.pollingInterval = DEFAULT_POLLING_INTERVAL;
            }
        }
        this.javaClassPath = Main.theSystemProperties.getProperty("ScriptServiceSession.JavaClassPath", DEFAULT_CLASS_PATH);
        this.jarPath = Main.theSystemProperties.getProperty("ScriptServiceSession.JarPath", DEFAULT_JAR_PATH);
    }

    /**
     * Runs the script source in the shared interpreter and then looks up the class named by
     * scriptClassName. It calls that class with no arguments and converts the instance to a
     * ScriptService. A missing interpreter, a script error or an undefined class name each throw.
     */
    private final void loadPythonScript() throws Exception {
        if (interpreter == null) {
            interpreter = (PythonInterpreter)Main.theComponentRegistry.get("Extension.interpreter");
        }
        if (interpreter == null) {
            throw new Exception("Failed to obtain the extension script interpreter.");
        }
        PyObject pyClass;
        // The shared interpreter is held while the script runs and its class is fetched, so
        // sessions do not see each other's definitions.
        synchronized (interpreter) {
            try {
                // The bytes are decoded with the platform default charset.
                interpreter.exec(new PyString(new String(this.scriptBytes)));
            }
            catch (Exception e) {
                throw new Exception(new StringBuffer().append("Error while loading Script of the script service ").append(this.getServiceName()).append(" for user ").append(this.userName()).append(": ").append(e).toString());
            }
            pyClass = interpreter.get(this.scriptClassName);
        }
        if (pyClass == null) {
            throw new Exception(new StringBuffer().append("Failed to load script for service ").append(this.getServiceName()).append(" and user ").append(this.userName()).append('.').toString());
        }
        // Outside the lock: the class object is already fetched, so creating the instance needs no
        // interpreter namespace lookup.
        PyObject pyInstance = pyClass.__call__();
        // The array descriptor with keepArrayType false yields the component type, which is the
        // ScriptService interface itself, and the result is cached in the static field.
        Class serviceClass = scriptServiceClass != null ? scriptServiceClass : (ScriptServiceSession.scriptServiceClass = ScriptServiceSession.classForName("[Lnet.jalnero.smgt.sae.scriptservice.ScriptService;", false));
        this.scriptService = (ScriptService)pyInstance.__tojava__(serviceClass);
    }

    /**
     * Parameters: urlKey is the URL key, className the class name, type the type, cacheKey the cache key
     * and scriptId the script id. The rest are used only in log text. It declares Throwable because
     * linkage errors from loading must reach the caller's cleanup.
     */
    private static final synchronized ScriptService loadScriptClass(String urlKey, URL[] urls, String className, int type, String cacheKey, String scriptId, String serviceName, String scopeName, String userName) throws Throwable {
        // Static synchronized, so only one class load runs at a time, under the same monitor as
        // the other static cache methods.
        ClassLoaderEntry classLoaderEntry = (ClassLoaderEntry)classLoaderCache.get(urlKey);
        ClassLoader classLoader = classLoaderEntry == null ? null : classLoaderEntry.getClassLoader();
        if (classLoader == null) {
            classLoader = new URLClassLoader(urls);
        } else if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Using 'classloader' from the cache for URL [").append(urlKey).append("] for service ").append(serviceName).append(" and scope ").append(scopeName).append(" for user ").append(userName).append('.').toString());
        }
        // newInstance requires an accessible no-argument constructor; its absence surfaces as a
        // Throwable that the caller catches.
        Class cls = classLoader.loadClass(className);
        ScriptService scriptService = (ScriptService)cls.newInstance();
        // only class loaders built from URLs are shared between services
        if (type == URL) {
            if (classLoaderEntry == null) {
                classLoaderEntry = new ClassLoaderEntry(classLoader);
                classLoaderCache.put(urlKey, classLoaderEntry);
                if (debugLog.isActive()) {
                    debugLog.println(new StringBuffer().append("Added 'classloader' to the script service cache for URL [").append(urlKey).append("].").toString());
                }
            }
            classLoaderEntry.addServiceReference(cacheKey);
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Added 'script class' ").append(className).append(" to the cache for service ").append(serviceName).append(" and scope ").append(scopeName).append('.').toString());
        }
        // Replaces any older entry for this cacheKey and records the scriptId, so later sessions
        // can tell whether the cached class is still current.
        classCache.put(cacheKey, new LoadedClassEntry(cls, scriptId));
        return scriptService;
    }

    private static final synchronized LoadedClassEntry getCachedClass(String cacheKey) {
        return (LoadedClassEntry)classCache.get(cacheKey);
    }

    private final void loadJavaClass() throws Exception {
        // For example, service "svc" and scope "o=x" give "svc", DELIMITER, "o=x".
        this.cacheKey = new StringBuffer().append(this.getServiceName()).append(DELIMITER).append(this.scopeName).toString();
        // This resolves to ScriptServiceSession.class. Static synchronized methods lock the same
        // monitor, and since monitors are reentrant the getCachedClass and loadScriptClass calls
        // inside this block do not block.
        Class sessionClass = scriptServiceSessionClass != null ? scriptServiceSessionClass : (ScriptServiceSession.scriptServiceSessionClass = ScriptServiceSession.classForName("[Lnet.jalnero.smgt.sae.session.ScriptServiceSession;", false));
        synchronized (sessionClass) {
            LoadedClassEntry loadedClassEntry = ScriptServiceSession.getCachedClass(this.cacheKey);
            if (loadedClassEntry != null) {
                String eventing = Main.theSystemProperties.getProperty("ServiceDataSource.repository.ldap.server.des.enable_eventing");
                // Accepts "true" or "yes" in any letter case.
                boolean eventingEnabled = "true".equalsIgnoreCase(eventing) || "YES".equalsIgnoreCase(eventing);
                if (eventingEnabled) {
                    if (debugLog.isActive()) {
                        debugLog.println(new StringBuffer().append("Using 'loaded class' from the cache to instantiate new class ").append(this.scriptClassName).append(" of service ").append(this.getServiceName()).append(" and scope ").append(this.scopeName).append(" for user ").append(this.userName()).append('.').toString());
                    }
                    this.scriptService = (ScriptService)loadedClassEntry.getLoadedClass().newInstance();
                    return;
                }
                // without eventing, poll the service timestamp to detect a changed implementation
                if (lastTimestampCheck == -1 || System.currentTimeMillis() - lastTimestampCheck > this.pollingInterval) {
                    lastTimestampCheck = System.currentTimeMillis();
                    ScriptServiceSession.lastTimestamp = AccessManager.getAccessManager().getServicesDB().getTimestamp(this.serviceDn);
                }
                // The scriptId recorded when the class was cached must equal the latest timestamp,
                // or the class is treated as out of date.
                if (this.matchesLastTimestamp(loadedClassEntry.getScriptId())) {
                    if (debugLog.isActive()) {
                        debugLog.println(new StringBuffer().append("Using 'loaded class' from the cache to instantiate new class ").append(this.scriptClassName).append(" of service ").append(this.getServiceName()).append(" and scope ").append(this.scopeName).append(" for user ").append(this.userName()).append('.').toString());
                    }
                    this.scriptService = (ScriptService)loadedClassEntry.getLoadedClass().newInstance();
                    return;
                }
                try {
                    // Reloads the service definition and its attributes, so the new implementation
                    // bytes are written and loaded below and the cache entry is replaced.
                    Service service = (Service) AccessManager.getAccessManager().getServicesDB().read(this.getServiceName());
                    service.sanityCheck();
                    this.updateService(service);
                    this.loadAttributes();
                }
                catch (Exception e) {
                    throw new Exception(new StringBuffer().append("Failed to load [").append(this.getServiceName()).append("]:").append(e).toString());
                }
            }
            URL[] urls = null;
            File file = null;
            String urlKey = "";
            try {
                if (this.scriptType == URL) {
                    // Entries are split on newlines or commas and sorted, and empty entries are
                    // skipped. For example, "u2,u1" gives URLs u1 then u2 and a key of DELIMITER
                    // u1 DELIMITER u2, the same key buildUrlKey produces.
                    String[] urlNames = new String(this.scriptBytes).split("[\n,]");
                    if (urlNames == null || urlNames.length == 0) {
                        throw new Exception(new StringBuffer().append("Failed to parse URLs of the script service ").append(this.getServiceName()).append('.').toString());
                    }
                    Arrays.sort(urlNames);
                    List urlList = new LinkedList();
                    for (int i = 0; i < urlNames.length; ++i) {
                        if (urlNames[i].length() <= 0) continue;
                        urlList.add(new URL(urlNames[i]));
                        urlKey = new StringBuffer().append(urlKey).append('\u001f').append(urlNames[i]).toString();
                    }
                    urls = new URL[urlList.size()];
                    urlList.toArray(urls);
                } else {
                    File classRoot = null;
                    String fileName = null;
                    File directory = null;
                    if (this.scriptType == TYPE_CLASS) {
                        // Example: class "pkg.sub.Svc" gives the path pkg/sub/Svc, the file name
                        // "Svc" and packageDir "/pkg/sub/", so the bytes are written to
                        // javaClassPath + scope + "/pkg/sub/Svc.class".
                        File classFile = new File(this.scriptClassName.replace('.', File.separatorChar));
                        fileName = classFile.getName();
                        String packageDir = "";
                        if (classFile.getParentFile() != null) {
                            String path = classFile.getPath();
                            int nameStart = path.lastIndexOf(fileName);
                            if (nameStart != -1) {
                                packageDir = new StringBuffer().append("/").append(path.substring(0, nameStart)).toString();
                            }
                        }
                        fileName = new StringBuffer().append(fileName).append(".class").toString();
                        String classPath = this.javaClassPath;
                        // Slashes in the scope DN become underscores, so each scope gets one flat
                        // directory, for example "o=a/ou=b" becomes "o=a_ou=b".
                        directory = new File(new StringBuffer().append(classPath).append(this.scopeName.replace('/', '_')).append(packageDir).toString());
                        // The loader is given the per-scope root rather than the package
                        // directory, so the class resolves through its package path.
                        classRoot = new File(new StringBuffer().append(classPath).append(this.scopeName.replace('/', '_')).toString());
                    } else {
                        // A jar is named after the service and written into the per-scope jar
                        // directory.
                        fileName = new StringBuffer().append(this.getServiceName()).append(".jar").toString();
                        directory = new File(new StringBuffer().append(this.jarPath).append(this.scopeName.replace('/', '_')).toString());
                    }
                    file = new File(directory, fileName);
                    // The result of mkdirs is ignored; a directory that cannot be made shows up
                    // when the file is opened.
                    directory.mkdirs();
                    try {
                        // Any existing file of the same name is overwritten.
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            fileOutputStream.write(this.scriptBytes);
                        }
                        finally {
                            fileOutputStream.close();
                        }
                    }
                    catch (IOException e) {
                        throw new Exception(new StringBuffer().append("Failed to create the 'jar' or 'class' file from the implementation of the script service ").append(this.getServiceName()).append(": ").append(e).toString());
                    }
                    // The class root URL ends with '/', which URLClassLoader treats as a
                    // directory; a jar is given as a file URL.
                    URL url = this.scriptType == TYPE_CLASS ? new URL(new StringBuffer().append("file://").append(classRoot.getAbsolutePath()).append('/').toString()) : new URL(new StringBuffer().append("file://").append(file.getAbsolutePath()).toString());
                    urls = new URL[]{url};
                }
            }
            catch (Exception e) {
                // A file written before the failure is deleted, so no partial implementation is
                // left on disk.
                if (file != null) {
                    file.delete();
                }
                throw new Exception(new StringBuffer().append("Failed to create URL for the class loader of the script service ").append(this.getServiceName()).append(": ").append(e).toString());
            }
            try {
                this.scriptService = ScriptServiceSession.loadScriptClass(urlKey, urls, this.scriptClassName, this.scriptType, this.cacheKey, this.scriptId, this.getServiceName(), this.scopeName, this.userName());
            }
            catch (Throwable e) {
                if (file != null) {
                    file.delete();
                }
                throw new Exception(new StringBuffer().append("Failed to create a new instance of the class : ").append(this.scriptClassName).append(" for the script service ").append(this.getServiceName()).append(": ").append(e).toString());
            }
        }
    }

    /**
     * A null lastTimestamp never matches.
     */
    private final boolean matchesLastTimestamp(String scriptId) {
        return scriptId.equals(lastTimestamp);
    }

    /**
     * Produces the same key loadJavaClass builds for a URL list; null or empty bytes give null.
     */
    private static final String buildUrlKey(byte[] urlBytes) {
        if (urlBytes == null || urlBytes.length == 0) {
            return null;
        }
        String[] urlNames = new String(urlBytes).split("[\n,]");
        if (urlNames == null || urlNames.length == 0) {
            return null;
        }
        Arrays.sort(urlNames);
        String key = "";
        for (int i = 0; i < urlNames.length; ++i) {
            if (urlNames[i].length() <= 0) continue;
            key = new StringBuffer().append(key).append('\u001f').append(urlNames[i]).toString();
        }
        return key;
    }

    /**
     * Empty when there is no user session, as for a session restored from externalized data before
     * it is attached.
     */
    private final String userName() {
        return this.theUserSession == null ? "" : this.theUserSession.getLoginName();
    }

    // resolves a class by name; for an array name without the flag, its component type
    static Class classForName(String className, boolean keepArrayType) {
        try {
            try {
                Class cls = Class.forName(className);
                if (keepArrayType) {
                    return cls;
                }
                return cls.getComponentType();
            }
            catch (ClassNotFoundException e) {
                // A missing class is rethrown as an unchecked NoClassDefFoundError that carries
                // the original cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable throwable) {
            // sneakyRethrow throws the throwable without a checked declaration; its return type
            // only lets this line be written as a throw.
            throw ScriptServiceSession.sneakyRethrow(throwable);
        }
    }

    /**
     * Shared by both constructors.
     */
    private final void resetFields() {
        this.scriptBytes = null;
        this.scriptClassName = null;
        this.scriptType = TYPE_UNSET;
        this.scriptService = null;
        this.pyServiceObject = null;
        this.scopeName = null;
        this.savedState = null;
        this.sessionInfo = null;
        this.cacheKey = null;
        this.scriptId = null;
        this.serviceDn = null;
        // Resets pollingInterval to its default of 30, which loadAttributes keeps unless the
        // property is set.
        this.pollingInterval = DEFAULT_POLLING_INTERVAL;
        this.javaClassPath = null;
        this.jarPath = null;
        this.zombie = false;
        this.discarded = false;
        this.scopeNames = new HashSet();
    }

    /**
     * Leaves the service name to the superclass's no-argument constructor.
     */
    public ScriptServiceSession() {
        this.resetFields();
    }

    private ScriptServiceSession(String serviceName) {
        super(serviceName);
        this.resetFields();
    }

    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged and
        // checked exceptions escape without being declared.
        throw (T) throwable;
    }

    /**
     * Pairs a shared class loader with the cacheKeys of the services that use it;
     * removeServiceReference drops the entry when the set becomes empty.
     */
    private static class ClassLoaderEntry {
        private ClassLoader classLoader;
        private Set serviceReferences;

        ClassLoader getClassLoader() {
            return this.classLoader;
        }

        Set getServiceReferences() {
            return this.serviceReferences;
        }

        void addServiceReference(String cacheKey) {
            this.serviceReferences.add(cacheKey);
        }

        private final void clearFields() {
            this.classLoader = null;
            this.serviceReferences = null;
        }

        ClassLoaderEntry(ClassLoader classLoader) {
            this.clearFields();
            this.classLoader = classLoader;
            this.serviceReferences = new HashSet();
        }
    }

    /**
     * Pairs a loaded implementation class with the scriptId it was loaded from, so loadJavaClass
     * can check whether the cached class is still current.
     */
    private static class LoadedClassEntry {
        private Class loadedClass;
        private String scriptId;

        Class getLoadedClass() {
            return this.loadedClass;
        }

        String getScriptId() {
            return this.scriptId;
        }

        private final void clearFields() {
            this.loadedClass = null;
            this.scriptId = null;
        }

        LoadedClassEntry(Class loadedClass, String scriptId) {
            this.clearFields();
            this.loadedClass = loadedClass;
            this.scriptId = scriptId;
        }
    }
}
