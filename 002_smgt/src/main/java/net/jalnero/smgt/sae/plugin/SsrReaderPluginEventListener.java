/*
 * Fills authorization plugin events with session data read from SSR. init reads the retry, radius
 * and attribute-mapping settings, builds AttributeMapping objects keyed by PluginAttribute, and
 * then calls ensureConnected, which opens the SSR client and picks the query field. authorize
 * builds a search key, either from an event attribute or, in radius mode, from the radius class
 * left on the event by the inherited radius step. It then searches the session view and pushes
 * each mapped SSR attribute into the event through reflective setter calls. The connection state
 * is shared across calls, and an SSRException during authorize clears it so a later call
 * reconnects.
 */
package net.jalnero.smgt.sae.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.util.SsrAttributePluginHelper;
import net.jalnero.smgt.ssr.client.SSRAttribute;
import net.jalnero.smgt.ssr.client.SSRClient;
import net.jalnero.smgt.ssr.client.SSRException;
import net.jalnero.smgt.ssr.client.SearchControls;
import net.jalnero.smgt.ssr.client.SearchResult;
import net.jalnero.smgt.ssr.client.SessionData;
import net.jalnero.smgt.ssr.client.SessionView;
import net.jalnero.smgt.ssr.client.impl.SSRClientFactoryImpl;
import net.jalnero.smgt.ssr.client.schema.FieldSchema;
import net.jalnero.smgt.ssr.client.schema.Schema;

/**
 * This class extends CustomRadiusAuth provides functionality of listening to plugin events.
 * If useRadiusAuth then it retrieves user sessions from SSR view based on device session object id.
 * Else it retrieves user sessions from SSR view based on the configured query attribute.
 * If retrieved session object is not null, it replaces session related attributes in the
 * plugin event to the retrieved session attribute's value.
 */

public class SsrReaderPluginEventListener extends CustomRadiusAuth
{
      private final static LogWriter errorLog =
                                    LogWriter.getLogWriter("SsrReaderPluginEventListener", (byte) 50);
    
        private final static LogWriter debugLog =
                                    LogWriter.getLogWriter("SsrReaderPluginEventListener", (byte) 10);

    /**
     * Retry interval.
     */
    public static final long DEF_RETRY_TIME = 15000L;

    /**
     * The factory, client, view and search controls are replaced together by ensureConnected and
     * are only meant to be used while connected is true.
     */
    private SSRClientFactoryImpl clientFactory;

    private SSRClient client;

    private SessionView sessionView;

    private SearchControls searchControls;

    /**
     * List of eligible plugin attribute names to be sent to radius.
     */
    private Set radiusFilter;

    /**
     * Maps plugin attributes to the ssr attribute names read for them.
     */
    private Map attributeMappings;

    /**
     *  true if radius authentication is required.
     */
    private boolean useRadiusAuth;

    /**
     * true if searched based on device session id
     */
    private boolean queryByDeviceSessionId;

    /**
     * Schema field used as the search key, chosen in ensureConnected; it is device.devicesessionid
     * in radius mode or when no query attribute is configured.
     */
    private FieldSchema queryField;

    /**
     * Set from the query-attribute property only when radius authentication is off; null selects
     * the device session id field.
     */
    private String queryAttribute;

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
      * How often to retry connect to server. Defaults to
      * {@link #DEF_RETRY_TIME}.
     */
    private long retryInterval;

    /**
     * Set of ssr attribute used for retrieving objects from ssr .
     */
    private Set ssrAttributeNames;

    /** Cached byte[] class. */
    private static Class byteArrayClass;

    /** Cached String class. */
    private static Class stringClass;

    /**
     * This method configures radius.
     * @param name plugin name.
     * @param props plugin configuration properties.
     * @param useRadius true if radius authentication is required.
     */

    private final void configureRadius( String name, Properties props, boolean useRadius )
    {
        List tmpFilter = null;
        
        if ( useRadius )
        {
            // In radius mode the configured radius attributes become the filter that
            // SsrReaderPacketHandler uses to choose what to append to outgoing requests.
            tmpFilter = Util.readDelimitedProperty( "Plugin." + name + ".radius-attributes", props );
            radiusFilter = ResendablePlugin.constructFilter( tmpFilter );
            if (debugLog.isActive()) {
            debugLog.println("Radius authentication enabled for plugin: " + name +
                                ". Radius attributes = " + radiusFilter);
            }
            // The cast below assumes the inherited packetHandler is an SsrReaderPacketHandler once
            // super.init has run.
            super.init( name, props );

            ((SsrReaderPacketHandler)packetHandler).setFilter( radiusFilter );
        }
        else
        {
            // Without radius only the attribute name is stored here; it is resolved against the
            // schema in ensureConnected.
            queryAttribute = props.getProperty("Plugin." + name + ".query-attribute");
        }
    }

    /**
    * This method ensures if connection is good with SSR.
    *Connection is established if connection is not present previously
    *and it's reattempt time period has reached
    */
    private final synchronized boolean ensureConnected()
    {
        // Once connected, this returns at once until an SSRException in authorize clears the flag.
        if ( connected )
        {
            return true;
        }
        long now = System.currentTimeMillis();

        try
        {
            // Throttles reconnects. lastConnectAttempt is only set on failure, so with the default
            // 15000 ms a failure at time t makes every call before t+15000 return false. The
            // initial value 0 lets the first call try at once.
            if ( now - lastConnectAttempt < retryInterval )
            {
                return connected;
            }

            // Any previous client and factory are closed before new ones are made, so a reconnect
            // does not leave old connections open.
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
            Schema schema = clientFactory.getSchema();

            if ( useRadiusAuth )
            {
                queryField = schema.getFieldByNameOrAlias("device.devicesessionid");
                queryByDeviceSessionId = true;
            }
            else
            {
                // A configured but unknown attribute yields null and is turned into an
                // SSRException, which reaches the catch below and is retried like a connect
                // failure.
                queryField = ( queryAttribute == null ) ? schema.getFieldByNameOrAlias("device.devicesessionid"):
                                schema.getFieldByNameOrAlias(queryAttribute);
                if(queryField == null)
                {
                    throw new SSRException("Invalid query attribute " + queryAttribute);
                }
                else
                {
                    List filter = new ArrayList(1);
                    // The radius filter is reused here to hold only the query field's plugin name,
                    // so getArgs in authorize returns just that value from the event.
                    queryByDeviceSessionId = queryField.getQualifiedName().equals("device.devicesessionid");
                    filter.add(queryField.getPluginName());
                    radiusFilter = ResendablePlugin.constructFilter(filter);
                }
            }

            // Stays null when no SSR attribute mapping was configured; init only gets this far
            // without a mapping in radius mode.
            String[] nameArray = null;

            if ( ssrAttributeNames != null )
            {
                nameArray = new String[ssrAttributeNames.size()];
                ssrAttributeNames.toArray( nameArray );
            }
            // The same name array limits both the client and the search controls to the mapped SSR
            // attributes.
            client = clientFactory.createSSRClient( nameArray );

             if (debugLog.isActive()) {
            debugLog.println("Configured to read the following SSR attributes = " + ssrAttributeNames);
            }
            client.setClientTimeout( 5 * 1000 );

            sessionView = client.getSessionView();
            searchControls = new SearchControls( 10 * 1000, nameArray );
            // Set last, so a failure at any earlier step leaves connected false.
            connected = true;
        }
        catch ( SSRException e )
        {
            errorLog.println("Failed to connect to SSR due to " + e + ". Will try later.");

            lastConnectAttempt = now;
        }
        return connected;
    }

    /**
     * Must run before authorize, because it fixes the mode, the mappings and the query settings
     * that ensureConnected and authorize read.
     */
    public synchronized PluginEventListener init( String name, Properties props )
    {
        if (debugLog.isActive()) {
            debugLog.println("Initializing ssr Reader plugin: " + name);
        }
        String interval = props.getProperty( "Plugin." + name + ".retryInterval" );

        try
        {
            // The value is in milliseconds, since ensureConnected compares it with a
            // currentTimeMillis difference; unparsable text falls back to 15000.
            retryInterval = ( interval != null ) ? Integer.parseInt( interval ) : DEF_RETRY_TIME;
        }
        catch ( NumberFormatException e )
        {

            errorLog.println("Invalid number of retries specified. Will use the default value of " + DEF_RETRY_TIME / 1000 + ".");

            retryInterval = DEF_RETRY_TIME;
        }
        String radius = props.getProperty( "Plugin." + name + ".use-radius-authentication" );
        boolean useRadius = false;

        if ( radius != null )
        {
            // Boolean.valueOf is true only for "true", ignoring case, so any other text leaves
            // radius off.
            useRadius = Boolean.valueOf( radius ).booleanValue();
        }
        useRadiusAuth = useRadius;
        // configureRadius has to run before ensureConnected, which reads queryAttribute and
        // useRadiusAuth.
        configureRadius( name, props, useRadiusAuth );

        String sprefix = "Plugin." + name + ".PA_";
        // Collects the per-attribute ssr-attribute-alias settings. Each resulting key is used both
        // to look up the PluginAttribute and as the AttributeMapping mode that authorize compares
        // with PA_PROPERTY and PA_SUBSITUTION.
        Properties ssr2PluginMapping = Util.readSubProperties( sprefix, props, sprefix.length() - 3, ".ssr-attribute-alias".length() );

        // Without radius the plugin exists only to copy SSR values, so having no mappings counts
        // as misconfiguration and null is returned instead of this.
        if ( (!useRadiusAuth) && ssr2PluginMapping == null )
        {
            errorLog.println("No configured return attributes for plugin " + name + ". Plugin is misconfigured");
            return null;
        }
        attributeMappings = new HashMap();

        if ( ssr2PluginMapping != null )
        {
            ssrAttributeNames = new HashSet();

            for ( Iterator i = ssr2PluginMapping.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry mapping = (Map.Entry) i.next();
                String pluginAttributeName = (String) mapping.getKey();
                // Each value is a comma-separated list of SSR names; for example "a,b" maps one
                // plugin attribute to SSR attributes a and b. All of these names are gathered into
                // the client's read list.
                List ssrNames = Util.readDelimitedProperty( (String) mapping.getValue(), "," );
                ssrAttributeNames.addAll( ssrNames );

                PluginAttribute attribute = (PluginAttribute) ResendablePlugin.pluginAttributes.get( pluginAttributeName );
                attributeMappings.put( attribute, new AttributeMapping( ssrNames, pluginAttributeName ) );
            }
        }
        // A failed connect is not fatal here: init still returns this and authorize retries later.
        ensureConnected();
        if (debugLog.isActive()) {
            debugLog.println("Finished inializing ssr Reader plugin: " + name);
        }
        return this;
    }

    /**
     * Closes both resources without clearing them or the connected flag.
     */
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
     * Delegates the conversion of the named plugin attribute's value in list into the byte form
     * used as the device session key.
     */
    private final byte[] encodeQueryValue( String pluginAttributeName, List list ) throws Exception
    {
        return SsrAttributePluginHelper.extractSessionIdBytes( (PluginAttribute) ResendablePlugin.pluginAttributes.get( pluginAttributeName ), list, pluginAttributeName );
    }


    /**
     * This method retrieves ssr session view data on the basis of the
     * query attribute or the radius class of the plugin event, iterates
     * through the set of SSR attribute names and copies their values to the plugin event.
     * @param event plugin event from which user is retrieved.
     * */
    public void authorize( AuthPluginEvent event )
    {
        // When SSR is unreachable the event is left unchanged.
        if ( !ensureConnected() )
        {
            return ;
        }
        try
        {
            // The key attribute is named after the query field's qualified name, and its value is
            // filled in by one of the branches below.
            SSRAttribute sessionId = new SSRAttribute( queryField.getQualifiedName() );
            List tmp = null;

            if (!useRadiusAuth)
            { // We'll extract the value from the AuthPluginEvent.
                tmp = ResendablePlugin.getArgs( event, radiusFilter );
                if ( queryByDeviceSessionId )
                {
                    // Device session ids are encoded to bytes; any other query field takes the
                    // first filtered value, if there is one.
                    sessionId.setByteArrayValue( encodeQueryValue( queryField.getPluginName(), tmp ) );
                }
                else if( tmp.size() > 0 )
                {
                    SsrAttributePluginHelper.copyAttributeValue(queryField.getPluginName(),((NameValue) tmp.get(0)).value, sessionId);
                }
                // There is no value when the event lacks the query attribute, and the SSR search
                // is then skipped.
                if(sessionId.getValue() == null) // Query attribute is not available from plugin event attributes.
                {
                    if (debugLog.isActive()) {
                        debugLog.println("Skipping SSR read for user " + event.getLoginName() + ". Query attribute value couldn't be retrieved from event.");
                    }
                    return; //Nothing more to do
                }
            }
            else
            {
                // In radius mode the inherited authorize runs first. The radius class read next
                // from the event is what SsrReaderPacketHandler.applyRadiusClass stores from the
                // response's Class attributes.
                super.authorize( event );
                List rc = ((UserAuthPluginEvent) event).getRadiusClass();
                // Only the first radius class is used as the key.
                String tmpRadiusClass = ( rc == null || rc.size() == 0 ) ? null : (String) rc.get( 0 );
                // ISO-8859-1 maps each char from 0 to 255 to one byte, so the class string turns
                // back into its raw bytes; for example "ab" becomes 0x61 0x62.
                byte[] radiusClass = (tmpRadiusClass == null) ? null: tmpRadiusClass.getBytes( "ISO-8859-1" );
                if (radiusClass == null)
                {
                    if (debugLog.isActive()){
                        debugLog.println("Skipping SSR read for user " + event.getLoginName() + ". Radius class couldn't be retrieved from SBR.");
                    }
                    return; //Nothing more to do
                }
                // The radius class is used as the query key.
                sessionId.setByteArrayValue( radiusClass );
            }
             // Searches by the key attribute, limited by the search controls built at connect
             // time.
             SearchResult pluginResult = sessionView.getDeviceSessionsByKey( sessionId,searchControls );
             // The finally block closes the result even when a setter call throws.
             try
             {
             Class clazz = event.getClass();

             if (debugLog.isActive())
                 debugLog.println("User " + event.getLoginName() + " was" + (pluginResult.hasNext()?"":" not") +
                                  " found in the SSR.");

            // Each matching session is applied in turn, so with several matches the setters are
            // called once per session.
            while ( pluginResult.hasNext() )
            {
                SessionData sd = (SessionData) pluginResult.next();

                for ( Iterator i = attributeMappings.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry mapping = (Map.Entry) i.next();

                    PluginAttribute pa = (PluginAttribute) mapping.getKey();
                    AttributeMapping ssrMappings = (AttributeMapping) mapping.getValue();

                    String propertyName = ssrMappings.mode;
                    // Resolved once per mapping and then cached, so the type comes from the first
                    // event class seen.
                    Class valueType = ssrMappings.resolveValueType(pa,event);

                    for ( Iterator ii = ssrMappings.names.iterator(); ii.hasNext(); )
                    {
                        String ssrName = (String) ii.next();
                        // SSR attributes absent from this session are skipped.
                        SSRAttribute ssrAttribute = sd.getAttribute( ssrName );

                        if ( ssrAttribute != null )
                        {
                            // An event class without a matching setter throws
                            // NoSuchMethodException, which the inner catch swallows so the
                            // remaining attributes are still copied. Other reflective failures
                            // reach the outer catch and end the whole read.
                            try
                            {
                                // Setter names are looked up by PluginAttribute, and the setter is
                                // picked by the resolved type: int, long, byte[] or String.
                                String setterName = (String) ResendablePlugin.pluginSetters.get( pa );

                                if ( valueType == int.class )
                                {
                                    clazz.getMethod( setterName, new Class[] { int.class } ).invoke( event, new Object[] { new Integer( ssrAttribute.getIntValue() ) } );
                                }
                                else if ( valueType == long.class )
                                {
                                    clazz.getMethod( setterName, new Class[] { long.class } ).invoke( event, new Object[] { new Long( ssrAttribute.getLongValue() ) } );
                                }
                                else if ( valueType == ( byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass( "[B", true )) ) )
                                {
                                    clazz.getMethod( setterName, new Class[] { byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass( "[B", true )) } ).invoke( event, new Object[] {
                                                     ssrAttribute.getByteArrayValue() } );
                                }
                                else if ( valueType == ( stringClass != null ? stringClass : (stringClass = loadClass( "[Ljava.lang.String;", false )) ) )
                                {
                                    Method method = clazz.getMethod( setterName, new Class[] { stringClass != null ? stringClass : (stringClass = loadClass( "[Ljava.lang.String;", false )) } );
                                    String value;

                                    // Property and substitution values are sent as name=value; for
                                    // example SSR name "speed" with value "10M" gives "speed=10M".
                                    if ( "PA_PROPERTY".equals( propertyName ) || "PA_SUBSITUTION".equals( propertyName ) )
                                    {
                                        value = new StringBuffer().append( ssrName ).append( '=' ).append( ssrAttribute.getStringValue() ).toString();
                                    }
                                    else
                                    {
                                        value = ssrAttribute.getStringValue();
                                    }
                                    method.invoke( event, new Object[] { value } );
                                }
                            }
                            catch ( NoSuchMethodException e )
                            {}
                        }
                    }
                }
            }
             }
             finally
             {
                 pluginResult.close();
             }
        }
        catch ( Exception e )
        {
            errorLog.println("Failed to read SSR session for user " + event.getLoginName() + " due to " + e);
            // Only an SSRException marks the connection lost, so a later call reconnects, subject
            // to the retry interval; other errors only fail this event.
            if ( e instanceof SSRException )
            {
                connected = false;
            }
        }
    }

    /**
     * Loads a class by name; when array is false the component type is returned.
     */
    static Class loadClass( String className, boolean array )
    {
        try
        {
            Class clazz;

            try
            {
                // A missing class is rethrown as NoClassDefFoundError with the original exception
                // as its cause, and sneakyThrow then throws it without a throws clause.
                clazz = Class.forName( className );
            }
            catch ( java.lang.ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError().initCause( e );
            }

            // With array false the component type is returned; for example "[Ljava.lang.String;"
            // gives String.class.
            if ( !array )
            {
                clazz = clazz.getComponentType();
            }
            return clazz;
        }
        catch ( Throwable $ex )
        {
            throw sneakyThrow( $ex );
        }
    }

    private final void initDefaults()
    {
        // radiusFilter stays null until configureRadius or ensureConnected sets it.
        radiusFilter = null;
        connected = false;
        lastConnectAttempt = 0;
    }

    public SsrReaderPluginEventListener()
    {
        initDefaults();
    }

    /**
     * Casting to the type parameter lets any Throwable, checked or not, be thrown without being
     * declared. The RuntimeException return type only lets callers write throw sneakyThrow(...),
     * because the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }

    /**
    * Holds ssr attribute object against pluignattribute name
    */

    private static class AttributeMapping
    {

        /**
         * SSR attribute names read for one plugin attribute.
         */
        List names;

        /**
         * Configured key of the mapping, such as PA_PROPERTY; it selects the String type and the
         * name=value format.
         */
        String mode;

        /**
         * Setter parameter type, filled lazily by resolveValueType; null means it has not been
         * found yet.
         */
        Class valueType;

        private static Class stringClass;

        /**
         * Synchronized because authorize is not, so several threads may resolve the same mapping
         * at once.
         */
        public synchronized Class resolveValueType( PluginAttribute pluginAttribute, AuthPluginEvent event )
        {
            if ( valueType == null )
            {
                // Property and substitution modes always use the String type.
                if ( "PA_PROPERTY".equals( mode ) || "PA_SUBSITUTION".equals( mode ) )
                {
                    valueType = stringClass != null ? stringClass : (stringClass = loadClass( "[Ljava.lang.String;", false ));
                }
                else
                {

                    Class clazz = event.getClass();
                    Method[] methods = clazz.getMethods();

                    // Otherwise scans the event's public methods for a no-argument accessor that
                    // pluginAccessors maps to this attribute, takes its return type, and stops at
                    // the first match. If nothing matches, valueType stays null, nothing is set,
                    // and the scan runs again on the next call.
                    for ( int i = 0; i < methods.length && valueType == null; i++ )
                    {
                        Class type = methods[i].getReturnType();
                        String methodName = methods[i].getName();

                        if ( methods[i].getParameterTypes().length == 0 && ResendablePlugin.pluginAccessors.containsKey( methodName ) )
                        {
                            if ( pluginAttribute.equals( (PluginAttribute) ResendablePlugin.pluginAccessors.get( methodName ) ) )
                            {
                                valueType = type;
                            }
                        }
                    }
                }
            }
            return valueType;
        }

        static Class loadClass( String className, boolean array )
        {
            try
            {
                Class clazz;

                try
                {
                    clazz = Class.forName( className );
                }
                catch ( java.lang.ClassNotFoundException e )
                {
                    throw new java.lang.NoClassDefFoundError().initCause( e );
                }

                if ( !array )
                {
                    clazz = clazz.getComponentType();
                }
                return clazz;
            }
            catch ( Throwable $ex )
            {
                throw sneakyThrow( $ex );
            }
        }

        private final void resetState()
        {
            valueType = null;
        }

        public AttributeMapping( List names, String mode )
        {
            resetState();
            this.names = names;
            this.mode = mode;
        }
    }
}
