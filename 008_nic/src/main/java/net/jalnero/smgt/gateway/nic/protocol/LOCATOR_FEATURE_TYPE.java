package net.jalnero.smgt.gateway.nic.protocol;

/** LOCATOR_FEATURE_TYPE is a not a true interface, but rather a holder
 *  for the feature type constant of the locator.
 *
 * @see ALL_FEATURE_TYPES
 */
public interface LOCATOR_FEATURE_TYPE
{
   public static final java.lang.String value = "NicLocator";
}
