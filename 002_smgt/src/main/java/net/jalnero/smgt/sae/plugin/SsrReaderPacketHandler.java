package net.jalnero.smgt.sae.plugin;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.util.RegistryReader;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketDelegate;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketHandler;
import net.jalnero.smgt.sae.radiuslib.RadiusPluginEvent;
import net.jalnero.smgt.sae.radiuslib.RadiusPluginUtil;
import net.jalnero.smgt.sae.sspPlugin.NameValue;

public class SsrReaderPacketHandler implements RadiusPacketHandler
{
    /**
     * Configured list of eligible attributes for transmission
     * via radius.
     */
    private Set filter;

    /**
     * Maps PluginAttributes to proprietary radius descriptive
     * properties - an intermediate format.
     */
    private Properties attributeProperties;

    /**
     * @param p List of plugin attributes eligible for transmission.
     */
    protected void setFilter( Set p )
    {
        filter = p;
    }

    /**
     * Only user authentication requests get attributes appended. Returning false for every other
     * message type tells the caller this handler left the packet untouched.
     */
    public boolean formatRequest( RadiusPacketDelegate attrDelegate, int clientMsgType, RadiusPluginEvent pluginEvent ) throws RadiusPacketFailedAccessException
    {
        boolean processed = false;

        if ( RadiusPluginUtil.isUserAuthRequest( clientMsgType ) )
        {
            appendAttributes( attrDelegate, pluginEvent );
            processed = true;
        }
        return processed;
    }

    /**
     * This method applies filter to determine eligibility of incoming plugin event attributes
     * and appends the values in radius packet
     * @param attrDelegate
     * @param pluginEvent
     * @throws net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException
     */

    private final void appendAttributes(RadiusPacketDelegate attrDelegate, RadiusPluginEvent pluginEvent) throws RadiusPacketFailedAccessException
    {
        // Apply filter to determine eligibility of incoming plugin
        // event attributes and append the values in the radius packet.
        List attrList = ResendablePlugin.getArgs( ((RadiusPluginEventImpl)pluginEvent).getEvent(), filter );

        // Each entry's plugin name is mapped to its radius descriptive property. A name missing
        // from radius.registry yields a null property name, which is passed to append as is.
        for ( int i = 0; i < attrList.size(); i++ )
        {
            // Append different types of attribute values.
            NameValue entry = (NameValue) attrList.get( i );
            String pluginName = (String) ResendablePlugin.pluginAttributeNames.get( entry.name );
            String descPlugin = this.attributeProperties.getProperty( pluginName );

            // Discriminator 0 carries a long value, 1 a long long and 2 a string. Any other
            // discriminator appends nothing for that attribute.
            switch( entry.value.discriminator().value() )
            {
                case 0:
                    attrDelegate.append( descPlugin, entry.value.longVal() );
                    break;
                case 1:
                    attrDelegate.append( descPlugin, entry.value.longLongVal() );
                    break;
                case 2:
                    attrDelegate.append( descPlugin, entry.value.stringVal() );
            }
        }
    }

    public boolean handleResponse( RadiusPacketDelegate attrDelegate, int srvrMsgType, RadiusPluginEvent pluginEvent ) throws RadiusPacketFailedAccessException
    {
        boolean processed = false;

        // Only user authentication responses are read. On other response types the event keeps
        // whatever radius class it already had.
        if ( RadiusPluginUtil.isUserAuthResp( srvrMsgType ) )
        {
            applyRadiusClass( attrDelegate, pluginEvent );
            processed = true;
        }
        return processed;
    }

    /**
     * This method set radius class in the plugin event.
     * @param attrDelegate
     * @param event
     */
    private final void applyRadiusClass( RadiusPacketDelegate attrDelegate, RadiusPluginEvent event ) throws RadiusPacketFailedAccessException
    {
        try
        {
            // Every Class attribute in the response is added to the event in packet order.
            // SsrReaderPluginEventListener later queries SSR with only the first one.
            Object values[] = attrDelegate.getAttributeValues( "Class" );

            for ( int i = 0; i < values.length; i++ )
                event.setRadiusClass( (String) values[i] );
        }
        catch ( ClassCastException ex )
        {
            // A Class value that is not a String is reported as a packet access failure rather
            // than a ClassCastException.
            throw new RadiusPacketFailedAccessException( ex );
        }
    }

    private final void resetState()
    {

        // The filter stays null until setFilter is called from SsrReaderPluginEventListener when
        // radius authentication is enabled.
        filter = null;
    }

    public SsrReaderPacketHandler()
    {
        resetState();

        try
        {
            // The registry is read once per handler. A missing or unreadable registry makes
            // construction fail with a RuntimeException, so the handler cannot exist without its
            // attribute properties.
            attributeProperties = RegistryReader.readRegistry( "net/jalnero/smgt/sae/plugin/radius.registry" );
        }
        catch ( IOException e )
        {
            throw new RuntimeException( "Unable to read radius registry due to " + e, e );
        }
    }
}
