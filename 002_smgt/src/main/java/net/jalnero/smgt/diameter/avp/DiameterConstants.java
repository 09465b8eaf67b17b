package net.jalnero.smgt.diameter.avp;

/**
 * Constants of the Diameter AVPs and messages the SAE exchanges.
 */
public interface DiameterConstants {

    /** Vendor id of the vendor-specific AVPs. */
    int JUNIPER_VENDOR_ID = 2636;
}
