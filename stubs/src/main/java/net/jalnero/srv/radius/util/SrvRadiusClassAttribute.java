package net.jalnero.srv.radius.util;

/**
 * Stand-in (stubs/) for the outside RADIUS utility library's Class-attribute parser, used by
 * sae/util/SsrAttributePluginHelper to take a device session id out of a RADIUS Class attribute.
 * Its own plain layout: version byte 1, a length byte N (1..253), then N bytes of device
 * identifier; any further bytes are ignored. Anything else is not valid, and getErrorString
 * says why.
 */
public class SrvRadiusClassAttribute {
    private byte[] deviceIdentifier;
    private String errorString;

    public SrvRadiusClassAttribute(byte[] value) {
        if (value == null || value.length < 2) {
            errorString = "class attribute shorter than its 2-byte header";
        } else if (value[0] != 1) {
            errorString = "unknown class attribute version " + (value[0] & 0xff);
        } else if ((value[1] & 0xff) == 0 || (value[1] & 0xff) > value.length - 2) {
            errorString = "device identifier length " + (value[1] & 0xff) + " does not fit in " + value.length + " bytes";
        } else {
            deviceIdentifier = new byte[value[1] & 0xff];
            System.arraycopy(value, 2, deviceIdentifier, 0, deviceIdentifier.length);
        }
    }

    public boolean isValid() {
        return deviceIdentifier != null;
    }

    public byte[] getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getErrorString() {
        return errorString;
    }
}
