/*
 * Turns tracking and lifecycle events into RADIUS accounting packets and sends them asynchronously
 * through the inherited peer group. A start, stop or interim event is routed by its concrete type
 * to a user or service sender. That sender maps the action to an Acct-Status-Type, lets the
 * configured packet handler fill the packet, optionally checks mandatory attributes, then sends
 * it. Restart completion and stop send Accounting-On and Accounting-Off packets, built the same
 * way around a placeholder event that carries this server's own name. The sendAcctStatusType flag,
 * read in loadConfig, decides whether the senders add Acct-Status-Type themselves.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException;
import net.jalnero.smgt.sae.sysman.SspSM;

public class CustomRadiusAccounting 
    extends CustomRadiusPluginEventListener 
    implements TrackingPluginEventListener,
               SyncPluginEventListener {

    /**
     * Action codes handed to the packet handler's formatRequest; user and service events get
     * different start and stop codes, while both interim constants share the value 255.
     */
    private static final int userStartAction  = 260;
    private static final int userStopAction   = 258;
    private static final int interimAction    = 255;

    /**
     * Because interimTrackingAction equals interimAction, a service interim event passed with
     * interimAction still matches the interimTrackingAction case in sendServiceTracking's switch.
     */
    private static final int serviceStartAction  = 516;
    private static final int serviceStopAction   = 514;
    private static final int interimTrackingAction = 255;

    /**
     * Lifecycle codes for sendAccountingState, where only accountingOnAction is compared, so any
     * other value is treated as Accounting-Off.
     */
    private static final int accountingOnAction  = 8;
    private static final int accountingOffAction = 16;

    /**
     * True unless setAcctStatusType is configured as "false"; when false the senders add no
     * Acct-Status-Type and do not check the action code at all.
     */
    private boolean sendAcctStatusType;

    /**
     * Initialize this listener.
     */
    public PluginEventListener init(String paramPrefix,
                                    Properties cfgProps) {
        // Both loggers are assigned before delegating to super.init; the base loadConfig writes
        // its failures to errorLog, so it must not run before errorLog is set.
        this.errorLog = LogWriter.getLogWriter("CustomRadiusAccounting",
                                               (byte) 50);
        this.debugLog = LogWriter.getLogWriter("CustomRadiusAccounting",
                                               (byte) 10);
        return (super.init(paramPrefix, cfgProps));
    }

    void loadConfig(String paramPrefix,
                    Properties cfgProps) {
        super.loadConfig(paramPrefix, cfgProps);
        // Any value other than "false" in any letter case, including a missing property, keeps
        // Acct-Status-Type on; for example "FALSE" disables it and "no" does not.
        String value = cfgProps.getProperty(configPrefix + "setAcctStatusType");
        if ("false".equalsIgnoreCase(value)) {
            this.sendAcctStatusType = false;
        } else {
            this.sendAcctStatusType = true;
        }
    }

    void addPeer(RadiusPeer newPeer) {
        // The accounting management interface has to be created on the peer before it can be
        // fetched and registered; removePeer unregisters that same object.
        newPeer.createAccountingMI();
        SspSM.getInstance().registerAccMIPOA(newPeer.getAccountingMI());
    }

    void removePeer(RadiusPeer removePeer) {
        SspSM.getInstance().unregisterAccMIPOA(removePeer.getAccountingMI());
    }

    /**
     * Start events that are neither user nor service events are ignored without logging.
     */
    public void trackingStart(StartTrackingPluginEvent event) {
        if (event instanceof StartUserTrackingPluginEvent) {
            sendUserTracking(event, userStartAction);
        } else if (event instanceof StartServiceTrackingPluginEvent) {
            sendServiceTracking(event, serviceStartAction);
        }
    }

    public void trackingStop(StopTrackingPluginEvent event) {
        if (event.getTerminateCause() == 10) {
            // No Accounting-Stop is sent for terminate cause 10.
            return;
        }
        if (event instanceof StopUserTrackingPluginEvent) {
            sendUserTracking(event, userStopAction);
        } else if (event instanceof StopServiceTrackingPluginEvent) {
            sendServiceTracking(event, serviceStopAction);
        }
    }

    /**
     * User interim events pass interimTrackingAction and service ones interimAction; both are 255,
     * so either sender maps them to status type 3.
     */
    public void trackingInterim(InterimTrackingPluginEvent event) {
        if (event instanceof InterimUserTrackingPluginEvent) {
            sendUserTracking(event, interimTrackingAction);
        } else if (event instanceof InterimServiceTrackingPluginEvent) {
            sendServiceTracking(event, interimAction);
        }
    }

    /**
     * Nothing is sent on restart itself; Accounting-On goes out only from restartComplete, whether
     * or not this node is master.
     */
    public void restart(String selfName) {
    }

    public void restartComplete(String selfName, boolean isMaster) {
        sendAccountingState(selfName, accountingOnAction);
    }

    public void stop(String selfName) {
        sendAccountingState(selfName, accountingOffAction);
    }

    /**
     * Builds, formats, optionally validates and sends one service accounting request; each failure
     * is logged and the event is dropped with no retry.
     */
    private final void sendServiceTracking(TrackingPluginEvent event,
                                           int action) {
        if (this.packetHandler == null) {
            this.errorLog.println("The RADIUS packet handler is not instantiated.");
            return;
        }
        // The packet starts with at most the status and delay attributes; every other attribute,
        // including the session id that validateRequest demands, must come from the handler in
        // formatRequest.
        RadiusPacket acctRequestPkt = new RadiusPacket((byte) 4);
        if (this.sendAcctStatusType) {
            int statusType = 0;
            switch (action) {
            case serviceStartAction:
                statusType = 1;
                break;
            case serviceStopAction:
                statusType = 2;
                break;
            case interimTrackingAction:
                statusType = 3;
                break;
            default:
                // Only reachable for codes other than the three cases; the shown tracking methods
                // pass only 516, 514 or 255 here.
                this.errorLog.println("Wrong action code:" + action);
                return;
            }
            // Acct-Status-Type
            acctRequestPkt.addByteAttribute((byte)statusType, (byte) 40);
        }
        // Acct-Delay-Time
        acctRequestPkt.addByteAttribute((byte) 0, (byte) 41);
        try {
            // The status type 3 is already chosen at this point, so an interim packet still
            // reports interim while the handler is asked to format it with serviceStopAction, 514.
            if (action == interimTrackingAction) {
                action = serviceStopAction;
            }
            // A false return means the handler declined the request and is logged only at debug
            // level, while a handler exception goes to the error log.
            if (!this.packetHandler.formatRequest(new RadiusPacketDelegateImpl(acctRequestPkt), action, new RadiusPluginEventImpl(event, this.nasIpAddress, this.nasId))) {
                if (this.debugLog.isActive()) {
                    this.debugLog.println("The accounting request is not formatted [session-id: " + event.getSessionId() + "].");
                }
                return;
            }
        } catch (RadiusPacketFailedAccessException ex) {
            this.errorLog.println(ex.getMessage());
            return;
        }

        // Validation must follow formatting because it checks the finished packet; a failing
        // packet is dropped and the reason appears only when debug logging is active.
        if (this.forceMandatoryAttr) {
            try {
                validateRequest(acctRequestPkt);
            } catch (RadiusException ex) {
                if (this.debugLog.isActive()) {
                    this.debugLog.println(ex.getMessage());
                }
                return;
            }
        }

        // The send is asynchronous, so no response is examined and no outcome is reported back for
        // the event.
        this.peerGroup.sendAsync(acctRequestPkt);
    }

    /**
     * Mirrors sendServiceTracking for user events; for example an interim event arrives with 255,
     * gets status type 3 and is formatted with userStopAction 258.
     */
    private final void sendUserTracking(TrackingPluginEvent event,
                                        int action) {
        if (this.packetHandler == null) {
            this.errorLog.println("The RADIUS packet handler is not instantiated.");
            return;
        }
        RadiusPacket acctRequestPkt = new RadiusPacket((byte) 4);
        if (this.sendAcctStatusType) {
            int statusType = 0;
            switch (action) {
            case userStartAction:
                statusType = 1;
                break;
            case userStopAction:
                statusType = 2;
                break;
            case interimTrackingAction:
                statusType = 3;
                break;
            default:
                this.errorLog.println("Wrong action code:" + action);
                return;
            }
            // Acct-Status-Type
            acctRequestPkt.addByteAttribute((byte)statusType, (byte) 40);
        }
        // Acct-Delay-Time
        acctRequestPkt.addByteAttribute((byte) 0, (byte) 41);        
        try {
            if (action == interimTrackingAction) {
                action = userStopAction;
            }

            if (!this.packetHandler.formatRequest(new RadiusPacketDelegateImpl(acctRequestPkt), action, new RadiusPluginEventImpl(event, this.nasIpAddress, this.nasId))) {
                if (this.debugLog.isActive()) {
                    this.debugLog.println("The accounting request is not formatted [session-id: " + event.getSessionId() + "].");
                }
                return;
            }
        } catch (RadiusPacketFailedAccessException ex) {
            this.errorLog.println(ex.getMessage());
            return;
        }

        if (this.forceMandatoryAttr) {
            try {
                validateRequest(acctRequestPkt);
            } catch (RadiusException ex) {
                if (this.debugLog.isActive()) {
                    this.debugLog.println(ex.getMessage());
                }
                return;
            }
        }

        this.peerGroup.sendAsync(acctRequestPkt);
    }

    /**
     * Sends an Accounting-On or Accounting-Off packet for this server instance, with a placeholder
     * event built from the NAS address, NAS id and selfName in place of a tracking event.
     */
    private final void sendAccountingState(String selfName,
                                           int action) {
        if (this.packetHandler == null) {
            this.errorLog.println("The RADIUS packet handler is not instantiated.");
            return;
        }
        RadiusPacket acctStatePkt = new RadiusPacket((byte) 4);
        if (this.sendAcctStatusType) {
            // 7 = Accounting-On, 8 = Accounting-Off
            int statusType = action == accountingOnAction ? 7 : 8;
            acctStatePkt.addByteAttribute((byte) statusType, (byte) 40);
        }
        acctStatePkt.addByteAttribute((byte) 0, (byte) 41);
        try {
            if (!this.packetHandler.formatRequest(new RadiusPacketDelegateImpl(acctStatePkt), action, new DummyRadiusPluginEvent(this.nasIpAddress, this.nasId, selfName))) {
                if (this.debugLog.isActive()) {
                    this.debugLog.println("The Accounting " + (action == accountingOnAction ? "On" : "Off") + " request is not formatted.");
                }
                return;
            }
        } catch (RadiusPacketFailedAccessException ex) {
            this.errorLog.println(ex.getMessage());
            return;
        }

        // With mandatory attributes forced, a missing or empty Acct-Session-Id is filled with
        // selfName rather than rejecting the packet; validateRequest is never called for these
        // packets.
        if (this.forceMandatoryAttr) {
            // Acct-Session-Id
            try {
                if (acctStatePkt.getBytesAttribute((byte) 44).length == 0) {
                    acctStatePkt.addStringAttribute(selfName, (byte) 44);
                }
            } catch (RadiusException ex) {
                acctStatePkt.addStringAttribute(selfName, (byte) 44);
            }
        }
        // Event-Timestamp
        try {
            // The lookup serves only as a presence test: a RadiusException means the handler set
            // no timestamp, so the current time in whole seconds is added, e.g. 1700000000123 ms
            // becomes 1700000000. An empty timestamp, unlike an empty session id, is kept.
            acctStatePkt.getBytesAttribute((byte) 55);
        } catch (RadiusException ex) {
            acctStatePkt.addIntAttribute((int)((System.currentTimeMillis())/1000L),  (byte) 55); 
        }

        this.peerGroup.sendAsync(acctStatePkt);
    }

    /**
     * Both status type and session id must be present and non-empty after the base NAS check. With
     * setAcctStatusType off and forceMandatoryAttr on, a tracking request therefore passes only if
     * the handler itself adds attribute 40.
     */
    protected void validateRequest(RadiusPacket request) throws RadiusException {
        super.validateRequest(request);
        if (! hasAttribute(request, (byte) 40)) {
            throw new RadiusException("The accounting request does not contain ACCT-STATUS-TYPE.");
        }
        if (! hasAttribute(request, (byte) 44)) {
            throw new RadiusException("The accounting request does not contain ACCT-SESSION-ID.");
        }
    }

    /**
     * Sets the status-type default before any configuration is loaded, so a listener that never
     * loads config still sends Acct-Status-Type.
     */
    private final void initDefaults() {
        this.sendAcctStatusType = true;
    }
    
    public CustomRadiusAccounting() {
        super();
        initDefaults();
    }
}
