/*
 * Constants shared by the policy package: TCP and UDP IP protocol numbers, several zero values,
 * small integer constants, the largest unsigned byte value and the all-zeros IPv4 address.
 */
package net.jalnero.smgt.sae.policy;

public interface PolicyConstants {
    public static final int ZERO_VALUE_A = 0;
    /**
     * TCP is protocol number 6 and UDP is 17 in the IP header's protocol field.
     */
    public static final int PROTOCOL_TCP = 6;
    public static final int PROTOCOL_UDP = 17;
    public static final int ZERO_VALUE_DO = 0;
    public static final int ZERO_VALUE_IF = 0;
    public static final int MAX_BYTE_VALUE = 255;
    public static final int CONST_THREE = 3;
    public static final int CONST_FOUR = 4;
    public static final String ANY_ADDRESS = "0.0.0.0";
}
