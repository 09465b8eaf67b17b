/*
 * Writes tracked device sessions into SSR. init reads the attribute list and the retry interval,
 * sets the inherited filter and connects. trackingStart converts the filtered event values to SSR
 * attributes and creates or updates the session keyed by the encoded device session id, while
 * trackingStop removes that session. ensureConnected throttles reconnects using the retry
 * interval. Interim and resend events are ignored.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;
import net.jalnero.smgt.sae.util.SsrAttributePluginHelper;
import net.jalnero.smgt.ssr.client.SSRAttribute;
import net.jalnero.smgt.ssr.client.SSRClient;
import net.jalnero.smgt.ssr.client.SSRException;
import net.jalnero.smgt.ssr.client.SessionData;
import net.jalnero.smgt.ssr.client.SessionView;
import net.jalnero.smgt.ssr.client.impl.SSRClientFactoryImpl;

public class SsrWriterPluginEventListener extends ResendablePlugin implements TrackingPluginEventListener
{
    /**
     * Retry interval.
     */
    public static final long DEF_RETRY_TIME = 15000L;

    /**
     * The log writers are created in the constructor, so init can already log a bad retry value.
     */
    LogWriter errorLog;

    LogWriter warnLog;

    LogWriter debugLog;

    private SSRClientFactoryImpl clientFactory;

    private SSRClient client;

    private SessionView sessionView;

    /**
     * Set of Internal(SSR) attributes {Strings}for which SSR update is required.
     */
    private List attributeNames;

    /**
     * State variable. Set to true once the connection to the server
     * has been established.
     */
    private volatile boolean connected;

    /**
     * Time of the last failed connect attempt.
     */
    private long lastConnectAttempt;

    /**
     * How often to retry connect to server. Defaults to {@link #DEF_RETRY_TIME}.
     */
    private long retryInterval;

    /**
     * Must precede the tracking calls, because attributeNames feeds both the getArgs filter and
     * the client's read list.
     */
    public synchronized PluginEventListener init( String name, Properties config )
    {
        //Retrieves value of attribute of interest from configuration.

        attributeNames = Util.readDelimitedProperty( "Plugin." + name + ".attr", config );
        String interval = config.getProperty( "Plugin." + name + ".retryInterval" );

        try
        {
            // Milliseconds; non-numeric text falls back to 15000.
            retryInterval = ( interval != null ) ? Integer.parseInt( interval ) : DEF_RETRY_TIME;
        }
        catch ( NumberFormatException e )
        {
            //Log a problem...
            errorLog.println("Invalid number of retries specified. Will use the default value of " + DEF_RETRY_TIME / 1000 + ".");

            retryInterval = DEF_RETRY_TIME;
        }
        setFilter( attributeNames );
        ensureConnected();
        return this;
    }

    /**
    * This method ensures if connection is good with SSR.
    *Connection is established if connection is not present previously
    *and it's reattempt time period has reached
    */
    private final synchronized boolean ensureConnected()
    {
        if ( connected )
        {
            return true;
        }
        long now = System.currentTimeMillis();

        try
        {
            // Only a failure sets lastConnectAttempt, so after a failed attempt, calls made within
            // retryInterval return false without reconnecting.
            if ( now - lastConnectAttempt < retryInterval )
            {
                return connected;
            }

            // The old client and factory are closed before replacements are built.
            if ( client != null )
            {
                client.close();
                client = null;
            }

            if ( clientFactory != null )
            {
                clientFactory.close();
                clientFactory = null;
            }

            clientFactory = new SSRClientFactoryImpl();

            String[] nameArray = null;

            if ( attributeNames != null )
            {
                nameArray = new String[attributeNames.size()];
                attributeNames.toArray( nameArray );
            }
            client = clientFactory.createSSRClient( nameArray );
            client.setClientTimeout( 5 * 1000 );

            sessionView = client.getSessionView();
            // Set last, so any failure above leaves the flag false.
            connected = true;
        }
        catch ( SSRException e )
        {
            errorLog.println("Failed to connect to SSR due to " + e + ". Will try later.");

            lastConnectAttempt = now;
        }
        return connected;
    }

    public void shutdown()
    {
        if ( client != null )
        {
            client.close();
        }

        if ( clientFactory != null )
        {
            clientFactory.close();
        }
    }

    /**
     * Needs a live clientFactory, because the device session id's plugin name is read from its
     * schema on each call; the callers only get here after ensureConnected succeeds.
     */
    private final byte[] encodeDeviceSessionKey( List list ) throws Exception
    {
        String deviceSessionAttributeName = getDeviceSessionAttributeName();
        return SsrAttributePluginHelper.extractSessionIdBytes( (PluginAttribute) pluginAttributes.get( deviceSessionAttributeName ), list, deviceSessionAttributeName );
    }

    private final String getDeviceSessionAttributeName()
    {
        return clientFactory.getSchema().getFieldByNameOrAlias("device.devicesessionid").getPluginName();
    }

    public void trackingStart( StartTrackingPluginEvent spe )
    {
        if ( !ensureConnected() )
        {
            return;
        }
        try
        {
            // The filtered event values are used twice: to build the key and as the session's
            // attributes.
            List pluginAttributeNames = getArgs( spe );
            byte[] deviceSessionId = encodeDeviceSessionKey( pluginAttributeNames );

            SessionData sessionData = new SessionData( deviceSessionId );
            SSRAttribute attribute;
            String ssrName;

            for ( int i = 0; i < pluginAttributeNames.size(); i++ )
            {
                NameValue entry = (NameValue) pluginAttributeNames.get( i );
                // Each plugin attribute name is mapped to its SSR name before its value is copied.
                ssrName = (String) this.pluginAttributeNames.get( entry.name );

                attribute = new SSRAttribute( ssrName );
                SsrAttributePluginHelper.copyAttributeValue( ssrName, entry.value, attribute );
                sessionData.addAttribute( attribute );
            }
            // Creates the session, or updates an existing one with the same key.
            sessionView.createOrUpdateDeviceSession( sessionData );
        }
        catch ( Exception e )
        {
            // Errors are logged and the event is dropped; the connection flag is left as it is.
            errorLog.println("Failed to create/update session due to: ", e);
        }
    }

    /**
     * This method removes SSR session data of stop tracking event.
     * @param stopTrackingPluginEvent which is to be removed from SSR
     */
    public void trackingStop( StopTrackingPluginEvent stopTrackingPluginEvent )
    {
        if ( !ensureConnected() )
        {
            return;
        }
        try
        {
            List pluginAttributeNames = getArgs( stopTrackingPluginEvent );
            byte[] deviceSessionId = encodeDeviceSessionKey( pluginAttributeNames );
            // Removal uses the same key encoding as trackingStart, so the start and stop events
            // for one device session address the same entry.
            sessionView.removeDeviceSession( deviceSessionId );
        }
        catch ( Exception e )
        {
            errorLog.println("Failed to remove session due to: ", e);
        }
    }

    public void trackingInterim( InterimTrackingPluginEvent updateTrackingPluginEvent )
    {
        //no-op. Nothing to do here.
    }

    public boolean resendTrackingEvent( PluginEventType t, NameValue[] v, SubscriptionInfoHolder h )
    {
        // Always reports false and resends nothing.
        return false;
    }

    private final void initLogWriters()
    {
        errorLog = LogWriter.getLogWriter( "SsrWriterPluginEventListener", (byte) 50 );
        warnLog = LogWriter.getLogWriter( "SsrWriterPluginEventListener", (byte) 20 );
        debugLog = LogWriter.getLogWriter( "SsrWriterPluginEventListener", (byte) 10 );
        // Starting at 0 lets the first ensureConnected try immediately.
        connected = false;
        lastConnectAttempt = 0;
    }

    public SsrWriterPluginEventListener()
    {
        initLogWriters();
    }
}
