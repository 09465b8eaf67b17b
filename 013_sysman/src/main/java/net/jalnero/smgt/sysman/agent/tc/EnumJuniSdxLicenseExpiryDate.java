package net.jalnero.smgt.sysman.agent.tc;

/**
 * Time constants, in seconds, for the license expiry date textual convention.
 */

public class EnumJuniSdxLicenseExpiryDate extends SDXTextConvention {
    // One day is 24X60X60 == 86400 seconds
    public static final long DAY  = 86400L;     // One day
    /**
     * MIN is 10 × 86400 = 864000 seconds; MAX is 180 × 86400 = 15552000 seconds.
     */
    public static final long MIN  = 10*DAY;     // Ten days
    public static final long MAX  = 180*DAY;     // 180 days
}
