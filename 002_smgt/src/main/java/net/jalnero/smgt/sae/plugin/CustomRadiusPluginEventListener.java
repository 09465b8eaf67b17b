/*
 * Common base for RADIUS listeners such as the accounting and authorization ones: it loads shared
 * configuration and supplies the mandatory-attribute check and presence test they extend.
 * loadConfig derives the NAS address, the fallback timeout and the forceMandatoryAttr flag, then
 * instantiates a pluggable packet handler through its own class loader. Subclasses test
 * packetHandler for null before each request, and must set errorLog before loadConfig runs, since
 * it writes failures there.
 */
package net.jalnero.smgt.sae.plugin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketHandler;

public abstract class CustomRadiusPluginEventListener extends RadiusPluginEventListener {
    /**
     * Fallback used only when localTimeout is configured as -1.
     */
    private final long defaultTimeout= 15000;
    protected LogWriter errorLog;
    protected LogWriter traceLog;
    protected LogWriter debugLog;
    protected RadiusPacketHandler packetHandler;
    protected long nasIpAddress;
    protected boolean forceMandatoryAttr;

    /**
     * Load the configuration.
     */
    void loadConfig(String paramPrefix,
                    Properties cfgProps) {
        super.loadConfig(paramPrefix, cfgProps);
        
        // Replaces the -1 from initDefaults with whatever IpAddressUtil.getLong returns for
        // accountingLocalAddress.
        this.nasIpAddress = IpAddressUtil.getLong(this.accountingLocalAddress);

        if (this.localTimeout == -1) {
            this.localTimeout = this.defaultTimeout;
        }

        // As with setAcctStatusType, only "false" in any letter case turns the check off; a
        // missing property keeps it on.
        String value = cfgProps.getProperty(this.configPrefix + "forceMandatoryAttr");
        if ("false".equalsIgnoreCase(value)) {
            this.forceMandatoryAttr = false;
        } else {
            this.forceMandatoryAttr = true;
        }

        try {
            String handlerClassName = cfgProps.getProperty(this.configPrefix + "handler.class");
            // Without a class name, packetHandler is set to null, so each later request is refused
            // or dropped with an error log.
            if (handlerClassName == null || handlerClassName.length() == 0) {
                this.packetHandler = null;
                this.errorLog.println("The class name for the RADIUS packet handler is not defined.");
                return;
            }
            String classpath = cfgProps.getProperty(this.configPrefix + "handler.classpath");
            String[] paths = null;
            URL[] urls = null;
            // handler.classpath is a comma-separated list of URLs, each entry trimmed, so two
            // entries separated by a comma and a space give two URLs; without it the loader has no
            // URLs of its own and finds the class only through its parent.
            if (classpath != null) {
                paths = classpath.split(",");
                urls = new URL[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    urls[i] = new URL(paths[i].trim());
                }
            } else {
                urls = new URL[0];
            }
            // A new loader is created on each loadConfig call.
            URLClassLoader loader = new URLClassLoader(urls);
            Class packetHandlerClass = loader.loadClass(handlerClassName);
            Object packetHandler = packetHandlerClass.newInstance();
            // If the class loads but does not implement RadiusPacketHandler, packetHandler keeps
            // its previous value.
            if (packetHandler instanceof RadiusPacketHandler) {
                this.packetHandler = (RadiusPacketHandler)packetHandler;
            } else {
                this.errorLog.println("Failed to load the RADIUS packet handler class since it does not implement Interface net.jalnero.smgt.sae.radiuslib.RadiusPacketHandler.");
            }
        } catch (Throwable t) {
            this.errorLog.println("Failed to load the RADIUS packet handler class: [" + t + ']');
        }
    }

    /**
     * Either NAS attribute alone satisfies this check; subclasses call it first and then add their
     * own requirements.
     */
    protected void validateRequest(RadiusPacket request) throws RadiusException {
        // NAS-IP-Address, NAS-Identifier
        if (! hasAttribute(request, (byte) 4) &&
            ! hasAttribute(request, (byte) 32)) {
            throw new RadiusException("The RADIUS packet contains neither NAS-IP-ADDRESS nor NAS-IDENTIFIER.");
        }
    }

    /**
     * An attribute with an empty value counts as absent, as does one reported missing through
     * RadiusException.
     */
    protected boolean hasAttribute(RadiusPacket request,
                                   byte attributeType) {
        try {
            byte[] value = request.getBytesAttribute(attributeType);
            return value.length != 0 ? true : false;
        } catch (RadiusException ex) {
            return false;
        }
    }

    private final void initDefaults() {
        this.nasIpAddress = -1;
        this.forceMandatoryAttr = true;
    }

    public CustomRadiusPluginEventListener () {
        super();
        initDefaults();
    }
}
