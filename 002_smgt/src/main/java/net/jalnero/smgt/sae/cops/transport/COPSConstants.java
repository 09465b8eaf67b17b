package net.jalnero.smgt.sae.cops.transport;

/**
 * This class contains various COPS constants.
 */  
public class COPSConstants {

    /** Request op code. */
    public static final byte OP_REQ = 1;
    /** Decision op code. */
    public static final byte OP_DEC = 2;
    /** Report State op code. */
    public static final byte OP_RPT = 3;
    /** Delete Request State op code. */
    public static final byte OP_DRQ = 4;
    /** Synchronize State Request op code. */
    public static final byte OP_SSQ = 5;
    /** Client-Open op code. */
    public static final byte OP_OPN = 6;
    /** Client-Accept op code. */
    public static final byte OP_CAT = 7;
    /** Client-Close op code. */
    public static final byte OP_CC = 8;
    /** Keep-Alive op code. */
    public static final byte OP_KA = 9;
    /** Synchronize State Complete op code. */
    public static final byte OP_SSC = 10;
    
    /** Client handle object type. */
    public static final byte OT_HANDLE = 1;
    /** Context object type. */
    public static final byte OT_CONTEXT = 2;
    /** In interface object type. */
    public static final byte OT_INIF = 3;
    /** Out interface object type. */
    public static final byte OT_OUTIF = 4;
    /** Reason object type. */
    public static final byte OT_REASON = 5;
    /** Decision object type. */
    public static final byte OT_DECISION = 6;
    /** LPDP Decision object type. */
    public static final byte OT_LPDPDEC = 7;
    /** Error object type. */
    public static final byte OT_ERROR = 8;
    /** Client Specific Information object type. */
    public static final byte OT_CLIENTSI = 9;
    /** Keep-Alive Timer object type. */
    public static final byte OT_KATIMER = 10;
    /** PEP Identification object type. */
    public static final byte OT_PEPID = 11;
    /** Report Type object type. */
    public static final byte OT_RPTTYPE = 12;
    /** PDP Redirect Address object type. */
    public static final byte OT_PDPREDIR = 13;
    /** Last PDP Address object type. */
    public static final byte OT_LASTPDP = 14;
    /** Accounting Timer object type. */
    public static final byte OT_ACCTTIMER = 15;
    /** Message Integrity object type. */
    public static final byte OT_INTEGRITY = 16;


    /**
     * The highest defined codes. Validation compares against these upper bounds and the lowest defined codes.
     */
    private static final byte MAX_OP_CODE = OP_SSC;
    private static final byte MAX_OBJECT_TYPE = OT_INTEGRITY;

    /**
     * Returns whether the given object type is one of the object
     * types defined.
     *
     * @param type The objec type
     * @return The validity of the object type
     */
    public static boolean validateType(byte type) {
        // Only bytes from 1 to 16 pass. A wire byte above 127 arrives
        // here as a negative number and is rejected.
        boolean valid = false;

        if (type >= OT_HANDLE && type <= MAX_OBJECT_TYPE) {
            valid = true;
        }

        return valid;
    }

    /**
     * Returns if the given op code is one of the op codes defined.
     *
     * @param opCode The op code
     * @return The validity of the op code
     */
    public static boolean validateOpCode(byte opCode) {
        // Same rule as validateType: only bytes from 1 to 10 pass.
        boolean valid = false;

        if (opCode >= OP_REQ && opCode <= MAX_OP_CODE) {
            valid = true;
        }

        return valid;
    }
}
