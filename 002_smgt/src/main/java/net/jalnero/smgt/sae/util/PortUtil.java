package net.jalnero.smgt.sae.util;

/**
 * Derives a RADIUS NAS-Port number from a NAS-Port-Id text such as "fastEthernet 3/1.100": the
 * first three numbers in it (slot, port, sub-interface) are packed as slot in the top 8 bits,
 * port in the next 8 and sub-interface in the low 16. Text with no number gives 0.
 */
public final class PortUtil {

    public static int parsePort(String nasPortId) {
        int[] parts = new int[3];
        int count = 0;
        int i = 0;
        int n = nasPortId == null ? 0 : nasPortId.length();
        while (i < n && count < 3) {
            if (Character.isDigit(nasPortId.charAt(i))) {
                long value = 0;
                while (i < n && Character.isDigit(nasPortId.charAt(i))) {
                    value = Math.min(0xffffL, value * 10 + (nasPortId.charAt(i++) - '0'));
                }
                parts[count++] = (int) value;
            } else {
                i++;
            }
        }
        return ((parts[0] & 0xff) << 24) | ((parts[1] & 0xff) << 16) | (parts[2] & 0xffff);
    }

    private PortUtil() {
    }
}
