package net.jalnero.smgt.gateway.gal;

import java.util.Collection;

/**
 * KeyValuePair represents a pair of the NicKey and NicValue collection.
 * <p>
 * KeyValuePair is used to pass around the list of pairs for bulkLookup APIs.
 *
 */
public class KeyValuePair
{

  private NicKey key;
  private Collection nicValues;

  /**
   * Get collection of NicValue instances for this key-value pair.
   *
   * @return a collection of NicValue instances
   */
  public Collection getNicValues()
  {
    // Returns the stored collection itself; its elements are expected to be NicValue instances.
    return this.nicValues;
  }

  /**
   * Get NicKey instance for this key-value pair.
   *
   * @return a NicKey instance
   */
  public NicKey getNicKey()
  {
    return this.key;
  }

  /**
   * Constructs a KeyValuePair, which holds a pair of NicKey and <Collection of NicValue>.
   *
   * @param newKey    a type-1 request NicKey instance
   * @param newValues a collection of NicValue instances
   */
  public KeyValuePair(NicKey newKey, Collection newValues)
  {
    // Both references are kept as given, with no null check; a null collection is returned
    // unchanged by getNicValues.
    this.key = newKey;
    this.nicValues = newValues;
  }
}
