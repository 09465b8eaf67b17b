package net.jalnero.smgt.gateway.nic.protocol;

/** ALL_FEATURE_TYPES is a not a true interface, but rather a holder
 *  for the constant that stands for all types of features.
 */
public interface ALL_FEATURE_TYPES
{
   /**
    * Plain string constant; both sides must use this exact literal.
    */
   public static final java.lang.String value = "ALL";
}
