/*
 * Converts values from plugin events, held in a four-kind tagged union, into either session-id
 * bytes or values on an SSRAttribute. extractSessionIdBytes finds the event entry whose name
 * matches a filter and turns its value into bytes, sending string values through toDeviceSessionId
 * for RADIUS class handling. copyAttributeValue copies a union into the SSRAttribute setter that
 * matches its kind.
 */
package net.jalnero.smgt.sae.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.PrimitiveTypesUtil;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.ssr.client.SSRAttribute;
import net.jalnero.srv.radius.util.SrvRadiusClassAttribute;

/**
 * Helper methods converting plugin event attributes to session ids and SSR attributes.
 */
public class SsrAttributePluginHelper {

    private static LogWriter LOG = LogWriter.getLogWriter("SsrAttributePluginHelper", (byte) 50);

    /**
     * Scans sessionData in list order and returns the conversion of the first entry whose name
     * code equals filter.value() and whose kind is one of the four handled. Entries with another
     * discriminator are passed over. Numbers become little-endian bytes and opaque values are
     * returned as they are. sessionIdAttribute only steers string handling and fills in the error
     * text. A plain Exception is thrown when nothing matches.
     */
    public static byte[] extractSessionIdBytes(PluginAttribute filter, List sessionData, String sessionIdAttribute) throws Exception {
        for (int i = 0; i < sessionData.size(); i++) {
            NameValue nvp = (net.jalnero.smgt.sae.sspPlugin.NameValue) sessionData.get(i);

            //
            // address session data with name==filter
            //
            if (nvp.name.value() == filter.value()) {

                // 0 = long, 1 = long long, 2 = string, 3 = opaque
                switch (nvp.value.discriminator().value()) {

                case 0:
                    return PrimitiveTypesUtil.intToByteArrayLittleEndian(nvp.value.longVal());
                case 1:
                    return PrimitiveTypesUtil.longToByteArrayLittleEndian(nvp.value.longLongVal());

                case 2:
                    return toDeviceSessionId(sessionIdAttribute, nvp.value.stringVal());

                case 3:
                    return nvp.value.opaqueVal();
                }
            }
        }
        
        throw new Exception("Attribute " + sessionIdAttribute + " specified as the session id is not available in the plugin event.");
    }

    /**
     *
     * @param sessionIdAttribute name of the attribute used as the session id
     * @param stringVal the attribute's string value
     *
     * @return The device session id if the attribute is radius class (SrvRadiusClassAttribute). Radius class string otherwise.
     */
    private static final byte[] toDeviceSessionId(String sessionIdAttribute, String stringVal)
    {
        // Only attribute names containing "RADIUS_CLASS" are parsed as a class attribute, and its
        // device identifier is used when the parse is valid. In every other case, including a
        // valid parse whose identifier is null, the string's ISO-8859-1 bytes are returned, one
        // byte per character.
        byte[] deviceSessionId = null;

        try {

            if (sessionIdAttribute.contains("RADIUS_CLASS")) {
                SrvRadiusClassAttribute radiusClass = new SrvRadiusClassAttribute(stringVal.getBytes("ISO-8859-1"));

                if (radiusClass.isValid()) {
                    deviceSessionId = radiusClass.getDeviceIdentifier();
                }
                else {
                    LOG.println("Failed to parse radius class attribute due to " + radiusClass.getErrorString() + ". Will use the radius class string as a device session id.");
                }
            }

            if (deviceSessionId == null) {
                // ISO-8859-1 is a charset every Java platform must support, so the encoding
                // exception is not expected here.
                deviceSessionId = stringVal.getBytes("ISO-8859-1");
            }

        } catch (UnsupportedEncodingException ex) {
            // Do not care
        }

        return deviceSessionId;
    }

    /**
     * Chooses the SSRAttribute setter by the union's kind. A long whose attribute name contains
     * "_IP_" is converted with IpAddressUtil.getString and set through setIPStringValue instead of
     * setIntValue. An unknown discriminator leaves targetAttribute unchanged.
     */
    public static void copyAttributeValue(String name, AttributeUnion attributeValue, SSRAttribute targetAttribute) {
        switch (attributeValue.discriminator().value()) {
        case 0:
            if (name.contains("_IP_")) {
                targetAttribute.setIPStringValue(IpAddressUtil.getString(attributeValue.longVal()));
            }
            else {
                targetAttribute.setIntValue(attributeValue.longVal());
            }
            break;
        case 1:
            targetAttribute.setLongValue(attributeValue.longLongVal());
            break;
        case 2:
            targetAttribute.setStringValue(attributeValue.stringVal());
            break;
        case 3:
            targetAttribute.setByteArrayValue(attributeValue.opaqueVal());
            break;
        }
    }
}
