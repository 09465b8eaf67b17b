package net.jalnero.smgt.sae.router;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.zip.GZIPOutputStream;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;

/**
 * Maintains the state of an interface specific session:
 * <ul>
 * <li>name of the interface the session is for (e.g. CmTS name for the Motorola CMTS);
 * <li>the (router-specific) interface-level provisioning set;
 * </ul>
 *
 * <p>
 * In addition, instances of this class objectify the router-specific state associated with the
 * user session.
 * <p>
 * The main driver of this class will be the pull model for switches and routers where
 * classification context is matched against pre-provisioned interfaces. Such interfaces are termed
 * <i>static</i> interfaces since their presence in the system is not driven and controlled by
 * transient, user-specific policy input.
 */

public class InterfaceSession implements RouterStateHolder, Externalizable {
    /** Serial identifier */
    static final long serialVersionUID = 2279700360467677729L;
    
    /** Logger. */
    static LogWriter error = LogWriter.getLogWriter("InterfaceSession", (byte) 50);    

    /**
     * Written first by writeExternal. readExternal accepts versions 1 and 2. Raise this when the
     * nested field list grows, and add a matching version branch to readExternal.
     */
    private static final int CURRENT_VERSION = 2;

    private RouterSerializable stateHandle;

    private ProvisioningSet provisioningSet;
    private String interfaceName;
    private String sessionId; // session-id is set as INTERFACE_NAME:SESSION_START_TIME
    private long sessionStartMillis; // session-start-time: milliseconds since January 1, 1970.
    private String routerName; // name of the router whose driver stores the state

    /**
     * Does nothing when no provisioning set has been assigned.
     */
    public void init(PORetriever retrieval, RouterInfo routerInfo) throws SMCException {
        if (provisioningSet != null) provisioningSet.rebuild(retrieval, routerInfo);
    }

    public void setStateHandle(RouterSerializable stateHandle) {
        this.stateHandle = stateHandle;
    }

    public RouterSerializable getStateHandle() {
        return stateHandle;
    }

    /**
     * Serializes this object through writeExternal, gzip-wrapped only when
     * Main.isCompressSerializedData() is on. Returns null on IOException, so callers get null
     * rather than an exception.
     */
    public byte[] getOpaqueState() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            OptimizedObjectOutputStream oos;
            if (Main.isCompressSerializedData()) {
                oos = new OptimizedObjectOutputStream(new GZIPOutputStream(bos));
            }
            else {
                oos = new OptimizedObjectOutputStream(bos);
            }
            oos.writeObject(this);
            // Closing flushes the buffered data and, when compressing, writes the gzip trailer.
            // Reading bos before this would give truncated bytes.
            oos.close();
            return bos.toByteArray();
        }
        catch (IOException ioe) {
            error.println("Could not create opaque state: " + ioe);
        }
        return null;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Record layout: int version, int byte count, then that many bytes holding a nested object
        // stream with the fields.
        int version = in.readInt();
        int length = in.readInt();
        byte[] buffer = new byte[length];
        in.readFully(buffer);

        ObjectInput opatOutput = new OptimizedObjectInputStream(new ByteArrayInputStream(buffer));

        // Fields are read in the same order writeExternal writes them.
        if (version >= 1) {
            interfaceName = opatOutput.readUTF();
            provisioningSet = (ProvisioningSet) opatOutput.readObject();
        }
        if(version >= 2) {
            sessionId = opatOutput.readUTF();
            sessionStartMillis = opatOutput.readLong();
        }
        else {
            // Version 1 records carry no session id or start time. The interface name stands in as
            // the id, and a start of 0 makes getSessionTime return -1.
            sessionId = interfaceName;
            sessionStartMillis = 0;
        }

        opatOutput.close();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput opaqueOutput = new OptimizedObjectOutputStream(bos);

        // writeUTF rejects null, so interfaceName and sessionId must be set first; the no-arg
        // constructor leaves both null. stateHandle and routerName are not written, so a restored
        // instance has them null until set again.
        opaqueOutput.writeUTF(interfaceName);
        opaqueOutput.writeObject(provisioningSet);
        opaqueOutput.writeUTF(sessionId);
        opaqueOutput.writeLong(sessionStartMillis);

        opaqueOutput.close();

        // Version and length are written after the nested stream is complete, because the length
        // is only known then.
        out.writeInt(CURRENT_VERSION); // version
        out.writeInt(bos.size());
        out.write(bos.toByteArray());
    }

    // constructors
    public InterfaceSession() {
    }

    public InterfaceSession(String intfcName) {
        this.interfaceName = intfcName;
        sessionStartMillis = System.currentTimeMillis();
        // The id is the interface name, a colon and the start time in milliseconds, e.g. "fe-0/1"
        // started at 1000 ms gives "fe-0/1:1000".
        sessionId = new StringBuffer().append(interfaceName).append(':').append(sessionStartMillis).toString();
    }

    public void setProvisioningSet(ProvisioningSet provisioningSet) {
        this.provisioningSet = provisioningSet;
    }

    public ProvisioningSet getProvisioningSet() {
        return this.provisioningSet;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     *
     * @return the interface session time in seconds, or -1 if the session time is not available.
     */
    public int getSessionTime() {
        // A start of 0 marks an unknown start time (version 1 record or no-arg constructor).
        // Otherwise whole elapsed seconds are returned, e.g. a start 10,500 ms ago gives 10.
        if(sessionStartMillis != 0)
            return (int) ((System.currentTimeMillis() - sessionStartMillis) / 1000);
        else
            return -1;
    }

    /**
     * This method will update current cached stateHandle in to a new given one since it has
     * been changed due to physical communication with router, for example configuration changes.
     * @param newStateHandle new router impl class specific state handle
     * @throws RouterException
     */
    public void updateStateHandle(RouterSerializable newStateHandle) throws RouterException {
        // The new handle must be stored before getOpaqueState serializes this object. routerName
        // must have been set through setRouterName, since the driver is looked up by it.
        setStateHandle(newStateHandle);
        // Passes null RouterSettings, and the opaque state is null if serialization failed, so the
        // driver's updateState receives both as null here.
        RouterRegistry.getInstance().getDriver(routerName).updateState(stateHandle, getOpaqueState(), null);
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
    }
}
