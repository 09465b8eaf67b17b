package net.jalnero.smgt.gateway.nic.resolver;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

/**
 * This class has the same behaviour as CompatibleResolver except that it
 * returns by default multiple values.
 */
public class MultiValueCompatibleResolver
  extends CompatibleResolver
{
    /**
     * Passing true selects the multi-value form of the inherited resolve, making that the default
     * for this class.
     */
    public NicRequest resolve(NicRequest req)
      throws UnavailableException, MappingNotFoundException
    {
      return resolve(req, true);
    }

    /**
     * Constructor.
     */
    public MultiValueCompatibleResolver(NetworkData aKeyType, NetworkData aValueType,
                                        String aServerName)
    {
        super(aKeyType, aValueType, aServerName);
    }
}
