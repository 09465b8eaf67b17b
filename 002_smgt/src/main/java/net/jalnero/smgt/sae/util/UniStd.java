package net.jalnero.smgt.sae.util;

public class UniStd {

    static
    {
        // The native methods below work only once this library has loaded during class
        // initialization.
        System.loadLibrary("unistd");
    }

    public static native int getHostidInt();
    public static native String getHostname();
    public static native int getPid();

    public static String getHostid() {
        // Hexadecimal without leading zeros, e.g. 255 gives "ff"; a negative id gives eight
        // digits.
        return Integer.toHexString(getHostidInt());
    }

}
