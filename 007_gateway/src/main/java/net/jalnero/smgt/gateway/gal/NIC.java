package net.jalnero.smgt.gateway.gal;

import java.util.Collection;
import java.util.Map;

import net.jalnero.smgt.gateway.gal.mbeans.NicProxyMgmtMBean;

/**
 * The interface NIC provides methods for performing data resolution.
 * <p>
 * For more details, please refer to the javadoc of the objects involved:
 * <br>NicFactory, NicException, NicProxyMgmtMBean, NicKey and NicValue.
 */
public interface NIC
{
  /**
   * Bulk lookup of data.
   * <p>
   * This method will throw an unsuported operation exception if the dataType provider does not support this operation.
   *
   * @param nicKeys a collection of NicKey instances to look up
   * @return A map of the data found.  Each entry within the map
   *         will contain an instance of NicKey as the map's key and a collection of NicValue
   *         instances as its map value .
   * @throws IllegalArgumentException
   *          when an instance of NicKey is not valid
   * @throws UnsupportedOperationException
   *          when the functionality of this method is not supported by a dataType provider
   * @throws NicInternalException
   *          when a dataType provider has an internal error
   */
  public Map lookup(Collection nicKeys)
      throws IllegalArgumentException, UnsupportedOperationException, NicInternalException;

  /**
   * Invalidate the cached data for a given NicKey and NicValue.
   * <p>
   *
   * @param nicKey   instance of NicKey to lookup in the local cache
   * @param nicValue instance of NicValue to be invalidated in the local cache
   */
  public void invalidateLookup(NicKey nicKey, NicValue nicValue);

  /**
   * Lookup data.
   * <p>
   *
   * @param nicKey an instance of NicKey to look up
   * @return a collection of NicValue instances, each representing a value that is mapped to the key.
   *         Returns a null if no value is mapped to the specified key.
   * @throws IllegalArgumentException
   *          when a parameter is not valid
   * @throws NicInternalException
   *          when a resovler has an internal error
   */
  public Collection lookup(NicKey nicKey)
      throws IllegalArgumentException, NicInternalException;

  /**
   * Lookup a single data item.
   * <p>
   *
   * @param nicKey an instance of NicKey to look up
   * @return an NicValue instance representing the value that is mapped to the specified key.
   *         Returns a null if no value is mapped to the specified key.
   * @throws IllegalArgumentException
   *          when a parameter is not valid
   * @throws AmbiguousKeyException
   *          when the lookup results in multiple values.
   * @throws NicInternalException
   */
  public NicValue lookupSingle(NicKey nicKey)
      throws IllegalArgumentException, AmbiguousKeyException, NicInternalException;

  /**
   * Destroy this NIC and free up its resources.
   */
  public void destroy();

  /**
   * Get the management object for the resolver.
   *
   * @return a handle which implements the management interface NicProxyMgmtMBean
   */
  public NicProxyMgmtMBean getManagement();
}
