package net.jalnero.smgt.sae.util;

public class UniStd {

    // The native library "unistd" these methods were bound to is not part of the sources; the
    // same values come from the Java runtime and from /bin/hostid (HostIdReader), which prints
    // what gethostid() returns.

    public static int getHostidInt() {
        try {
            String id = HostIdReader.readHostId();
            return id == null ? 0 : (int) Long.parseLong(id.trim(), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getHostname() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.net.UnknownHostException e) {
            return "localhost";
        }
    }

    public static int getPid() {
        return (int) ProcessHandle.current().pid();
    }

    public static String getHostid() {
        // Hexadecimal without leading zeros, e.g. 255 gives "ff"; a negative id gives eight
        // digits.
        return Integer.toHexString(getHostidInt());
    }

}
