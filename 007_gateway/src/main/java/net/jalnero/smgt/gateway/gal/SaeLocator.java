package net.jalnero.smgt.gateway.gal;

/**
 * The interface SaeLocator defines the methods used to resolve a user identifier to an instance of SaeId.
 *
 */

public interface SaeLocator extends NIC
{
   /**
    * Look up data for a lookup key and return it in the form of a SaeId.
    * <p>
    * @param key a user identifier used for the lookup.
    * @return an instance of SaeId if a single value was found.
    *
    * @throws IllegalArgumentException when key is not valid.
    * @throws AmbiguousKeyException when multiple values are found for key.
    * @throws NicInternalException when an exception occurs in the underlying NIC as a result of this operation.
    */
   public SaeId lookupSae(NicKey key)
      throws IllegalArgumentException, AmbiguousKeyException, NicInternalException;

   /**
    * Look up data for a lookup key and return it one or more is in the form of a set of SaeId instances.
    * <p>
    * @param key a user identifier used for the lookup.
    * @return an array of SaeId instances containing the found values.
    *
    * @throws IllegalArgumentException when key is not valid.
    * @throws NicInternalException when an exception occurs in the underlying NIC as a result of this operation.
    */
   public SaeId[] lookupSaes(NicKey key)
      throws IllegalArgumentException, NicInternalException;
}
