package net.jalnero.smgt.gateway.nic.resolver;

import java.util.Comparator;
import java.util.TreeSet;

import net.jalnero.smgt.gateway.nic.data.IpPool;
import net.jalnero.smgt.gateway.nic.data.NetworkData;

/**
 * Translates IP-like addresses to other IP-like addresses.  It does this by
 * maintaining a set of key/value pairs.  When a request is given, it looks in
 * the set for all compatible keys (i.e., keys that "surround" the input
 * address), and returns the value corresponding to the most specific key.
 */
public class MostSpecificResolver
    extends CompatibleResolver
{
    /**
     * Constructor.
     * @param aKeyType The NetworkData type of the key objects
     * @param aValueType The NetworkData type of the value objects
     */
    public MostSpecificResolver(NetworkData aKeyType, NetworkData aValueType,
                                String aServerName)
    {
        // The set is ordered by IpPool.getOrder on the tuple values. Every stored value must
        // therefore be an IpPool, or the comparison throws ClassCastException.
        super(new TreeSet(new Comparator()
                          {
            public final int compare(Object o1, Object o2)
            {
                ValueTuple tup1 = (ValueTuple)o1;
                ValueTuple tup2 = (ValueTuple)o2;
                IpPool iptup1 = (IpPool)tup1.value;
                // The TreeSet treats a result of 0 as a duplicate, so only one of two tuples with
                // equal order is kept.
                return iptup1.getOrder((IpPool)tup2.value);
            }
                          }), aKeyType, aValueType, aServerName);
    }
}
