/*
 * Sends RADIUS accounting packets for user and service tracking events and for session restart and
 * stop. Each send path builds a packet of code 4 and adds Acct-Status-Type and a zero
 * Acct-Delay-Time. The inherited appendEventAttributes then fills in the attributes configured for
 * an action code, and the packet goes to peerGroup.sendAsync. finalizePacket, reached at the end
 * of appendEventAttributes, requires a non-empty attribute 44 and at least one of attributes 4 and
 * 32. Loggers are created in init before the base init, which relies on errorLog.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.sysman.SspSM;

public class FlexibleRadiusTrackingPluginEventListener extends FlexibleRadiusPluginEventListener
									implements TrackingPluginEventListener,
                                                                                   SyncPluginEventListener
{
    /**
     * Action codes passed to the attribute filter. The interim codes never reach it, because both
     * send methods rewrite them to the matching stop code first.
     */
    private static final int ACTION_START_USER       = 260;
    private static final int ACTION_STOP_USER        = 258;
    private static final int ACTION_INTERIM_USER     = 255;
    private static final int ACTION_START_SERVICE    = 516;
    private static final int ACTION_STOP_SERVICE     = 514;
    private static final int ACTION_INTERIM_SERVICE  = 255;
    private static final int ACTION_RESTART          = 8;
    private static final int ACTION_STOP             = 16;

    private final long timeoutMillis;

    /*
     * Sets up the loggers before the base initialisation.
     */
    public PluginEventListener init(String name, Properties properties)
    {
        // The base init logs through errorLog and never assigns the loggers, so all three must
        // exist before super.init.
        errorLog = LogWriter.getLogWriter
            (FlexibleRadiusTrackingPluginEventListener.class.getSimpleName(), (byte) 50);

        warnLog = LogWriter.getLogWriter
            (FlexibleRadiusTrackingPluginEventListener.class.getSimpleName(), (byte) 20);

        debugLog = LogWriter.getLogWriter
            (FlexibleRadiusTrackingPluginEventListener.class.getSimpleName(), (byte) 10);

        return super.init(name, properties);
    }

    public void trackingStart(StartTrackingPluginEvent event)
    {
	// The two instanceof checks are independent, so an event of both kinds would produce two
	// packets.
	if(event instanceof StartUserTrackingPluginEvent)
            sendUserAccounting(event, ACTION_START_USER);

        if(event instanceof StartServiceTrackingPluginEvent)
            sendServiceAccounting(event, ACTION_START_SERVICE);
    }

    public void trackingStop(StopTrackingPluginEvent event)
    {
	// Events with terminate cause 10 produce no stop accounting at all.
	if (event.getTerminateCause() == 10)
	    return;

	if(event instanceof StopUserTrackingPluginEvent)
            sendUserAccounting(event, ACTION_STOP_USER);

        if(event instanceof StopServiceTrackingPluginEvent)
            sendServiceAccounting(event, ACTION_STOP_SERVICE);
    }

    public void trackingInterim(InterimTrackingPluginEvent event)
    {
	if(event instanceof InterimUserTrackingPluginEvent)
            sendUserAccounting(event, ACTION_INTERIM_USER);

        if(event instanceof InterimServiceTrackingPluginEvent)
            sendServiceAccounting(event, ACTION_INTERIM_SERVICE);
    }

    /**
     * Builds and sends a service accounting request.
     */
    private final void sendServiceAccounting(TrackingPluginEvent event, int actionBits)
    {
        RadiusPacket packet = new RadiusPacket((byte)4);

        int statusFlag=0;
        // Start sends status 1, stop 2 and interim 3. Interim reuses the stop mappings:
        // ACTION_INTERIM_SERVICE 255 becomes 514 before appendEventAttributes.
        switch(actionBits) {
            case ACTION_START_SERVICE:
                statusFlag=1;
                break;
            case ACTION_INTERIM_SERVICE:
                actionBits=ACTION_STOP_SERVICE;
                statusFlag=3;
                break;
            case ACTION_STOP_SERVICE:
                statusFlag=2;
                break;
            default:
                errorLog.println(new StringBuffer("Wrong action code:")
                                          .append(actionBits).toString());
                return;
        }
        // Acct-Status-Type
        packet.addByteAttribute((byte)statusFlag, (byte)40);

        // Acct-Delay-Time starts at zero.
        packet.addByteAttribute((byte)0, (byte)41);

        try {
          // A RadiusException is only logged, and the packet built so far is still sent below.
          appendEventAttributes(packet, actionBits, event);
        } catch (RadiusException e) {
          errorLog.println(new StringBuffer("Could not send out")
                                  .append(" the accounting packet since ")
                                  .append(e.getMessage())
                                  .toString());
        }

        peerGroup.sendAsync(packet);
        return;
    }

    /**
     * Builds and sends a user accounting request.
     */
    private final void sendUserAccounting(TrackingPluginEvent event,
                                          int actionBits)
    {
        RadiusPacket packet = new RadiusPacket((byte)4);

        int statusFlag=0;
        // The same mapping as for services: interim 255 becomes ACTION_STOP_USER 258 with status
        // 3.
        switch(actionBits) {
            case ACTION_START_USER:
                statusFlag=1;
                break;
            case ACTION_INTERIM_USER:
                actionBits=ACTION_STOP_USER;
                statusFlag=3;
                break;
            case ACTION_STOP_USER:
                statusFlag=2;
                break;
            default:
                errorLog.println(new StringBuffer("Wrong action code:")
                                          .append(actionBits).toString());
                return;
        }
        // Acct-Status-Type
        packet.addByteAttribute((byte)statusFlag, (byte)40);

        // Acct-Delay-Time starts at zero.
        packet.addByteAttribute((byte)0, (byte)41);

        try {
          // As for services, a failure here is logged and the packet is still sent.
          appendEventAttributes(packet, actionBits, event);
        } catch (RadiusException e) {
          errorLog.println(new StringBuffer("Could not send out")
                                  .append(" the accounting packet since ")
                                  .append(e.getMessage())
                                  .toString());
        }

        peerGroup.sendAsync(packet);
        return;
    }

    /*
     * Defaults the timeout to 15000 when none is configured.
     */
    void loadConfig(String name, Properties properties)
    {
        super.loadConfig(name, properties);
        // -1 marks an unset timeout. The base load runs first so that its value is the one
        // examined.
        if (localTimeout==-1)
            localTimeout = 15000;
    }

    /**
     * Create the accounting MIs for each peer.
     */
    void addPeer(RadiusPeer peer)
    {
        // The MI created here is the one removePeer unregisters, so addPeer must run before
        // removePeer for a peer.
        peer.createAccountingMI();
        SspSM.getInstance().registerAccMIPOA(peer.getAccountingMI());
    }

    void removePeer(RadiusPeer peer)
    {
        SspSM.getInstance().unregisterAccMIPOA(peer.getAccountingMI());
    }

    /**
     * Nothing is sent when a restart begins; the packet goes out from restartComplete.
     */
    public void restart(String sessionId)
    {
    }

    public void restartComplete(String sessionId, boolean withError)
    {
        // Sent whether or not the restart ended with an error.
        sendSessionAccounting(sessionId, ACTION_RESTART);
    }

    public void stop(String sessionId)
    {
        sendSessionAccounting(sessionId, ACTION_STOP);
    }

    /**
     * Sends an accounting on/off request for the session.
     */
    private final void sendSessionAccounting(String sessionId, int actionBits)
    {
        RadiusPacket packet = new RadiusPacket((byte)4);

        int offset = 0;
        if (actionBits==ACTION_RESTART)
            offset=1;
        // Acct-Status-Type: 7 on restart, 8 on stop
        packet.addByteAttribute((byte)(8-offset), (byte)40);

        // Acct-Delay-Time starts at zero.
        packet.addByteAttribute((byte)0, (byte)41);

        try {
            // There is no event here, so null is passed on to the script's dictionary function.
            appendEventAttributes(packet, actionBits, null);
        } catch (RadiusException e) {
            // On failure, the session id is added if attribute 44 is missing or empty, and the
            // finalize checks run again. Only if they still fail is the packet dropped.
            try {
                byte[] byteValue = packet.getBytesAttribute((byte)44);
                if (byteValue.length < 1)
                    packet.addStringAttribute(sessionId, (byte)44);
            } catch (RadiusException e2) {
                packet.addStringAttribute(sessionId, (byte)44);
            }

            try {
                finalizePacket(packet);
            } catch (RadiusException exc) {
                errorLog.println(new StringBuffer("Could not send out the accounting packet since ")
                                       .append(exc.getMessage())
                                       .toString());
                return;
            }
        }

        try {
            // When attribute 55 is absent, it is added as the current time in whole seconds; for
            // example, 12345678 ms becomes 12345.
            packet.getBytesAttribute((byte)55);
        } catch (RadiusException e) {
            packet.addIntAttribute((int)(System.currentTimeMillis()/1000),
                                          (byte)55);
        }
        peerGroup.sendAsync(packet);
    }

    /*
     * The minimal amount of attributes that is required for an accounting packet
     */
    void finalizePacket(RadiusPacket packet)
        throws RadiusException
    {
        // getBytesAttribute signals an absent attribute with RadiusException. For 44 this is
        // rethrown with a clearer message, while for 4 and 32 it only marks the attribute missing.
        boolean missingNasIp = false;
        boolean missingNasIdentifier = false;
        boolean missingSessionId = false;

        // Check session id
        try {
            byte[] byteValue = packet.getBytesAttribute((byte)44);
            if (byteValue.length<1)
                missingSessionId = true;
        } catch (RadiusException e) {
            throw new RadiusException("No ACCT_SESSION_ID is present in acct radius packet");
        }
        if (missingSessionId)
            throw new RadiusException("ACCT_SESSION_ID is empty in acct radius packet");

        // Check nas ip
        try {
            byte[] byteValue = packet.getBytesAttribute((byte)4);
            if (byteValue.length<1)
                missingNasIp = true;
        } catch (RadiusException ignore) {
            missingNasIp = true;
        }

        // check nas id
        try {
            byte[] byteValue = packet.getBytesAttribute((byte)32);
            if (byteValue.length<1)
                missingNasIdentifier = true;
        } catch (RadiusException ignore) {
            missingNasIdentifier = true;
        }

        // Only the combination fails: a packet with either a non-empty attribute 4 or a non-empty
        // attribute 32 passes.
        if (missingNasIdentifier && missingNasIp)
            throw new RadiusException("Both NAS_IP_ADDRESS and TYPE_NAS_IDENTIFIER is not present in acct radius packet");
    }

    public FlexibleRadiusTrackingPluginEventListener()
    {
	super();
	this.timeoutMillis = 15000;
    }
}
