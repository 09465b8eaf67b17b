package net.jalnero.smgt.sae.copspr;

public class COPSPRConstants {

    /**
     * Object Type Definitions
     */
    final public static byte OT_PRID = 0x01;
    final public static byte OT_PPRID = 0x02;
    final public static byte OT_EPD = 0x03;
    final public static byte OT_GPERR = (byte) 0x04;
    final public static byte OT_CPERR = (byte) 0x05;
    final public static byte OT_ERRORPRID = 0x06;

    /**
     * Max Object Type.
     */
    final public static byte MAX_OT = OT_ERRORPRID;

    /**
     * PR Object Contents Encoding formats
     */
    final public static byte BER_ENCODE = 0x01;

    /**
     * Validate PRType.
     */
    public static boolean validateType(byte type) {
        // Accepts any type up to and including MAX_OT; for example 0x06 passes and 0x07 does not.
        return (type <= MAX_OT);
    }

}
