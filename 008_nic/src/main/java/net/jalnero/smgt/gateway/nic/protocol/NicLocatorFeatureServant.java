package net.jalnero.smgt.gateway.nic.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.gal.AmbiguousKeyException;
import net.jalnero.smgt.gateway.gal.NicInternalException;
import net.jalnero.smgt.gateway.gal.NicKey;
import net.jalnero.smgt.gateway.gal.NicValue;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;

/**
 * A CORBA servant implementation of the NicLocator feature.
 *
 * @see net.jalnero.smgt.gateway.nic.access.NicLocatorFeature
 * @see net.jalnero.smgt.gateway.nic.protocol.NicLocatorFeatureOperations
 */
public class NicLocatorFeatureServant extends NicLocatorFeaturePOA
 {
  /**
   * Both writers share one name and differ only in the byte level passed, 50 for errors and 10 for
   * debug output.
   */
  private static LogWriter error = LogWriter.getLogWriter (
                                   "NicLocatorFeatureServant",(byte)50);
  private static LogWriter debug = LogWriter.getLogWriter (
                                   "NicLocatorFeatureServant",(byte)10);

  /**
   * The wrapped access feature implementation.
   */
  private net.jalnero.smgt.gateway.nic.access.NicLocatorFeature feature;

  /**
   * Turns each Properties entry into an Attr holding exactly one value, so "a"="1" becomes Attr
   * name "a" with values {"1"}. The order follows the Properties iteration, which has no fixed
   * order.
   */
  public
 Attr[] getLocatorInfo ()
  {
    Properties props = feature.getLocatorInfo ();
    List attrs = new ArrayList ();
    for (Iterator it = props.entrySet().iterator();
         it.hasNext();)
    {
      Map.Entry prop = (Map.Entry)it.next();
      Attr attr = new Attr();
      attr.name = (String)prop.getKey ();
      attr.values = new String [] {(String)prop.getValue()};
      attrs.add (attr);
    }
    Attr[] result = new Attr [attrs.size()];
    attrs.toArray (result);
    return result;
  }

  /**
   * Locates the value for a key. In addition to the value, the operation
   * returns intermediate values used during the lookup and extra
   * information about the value.
   *
   * @param key Is a client's request key.
   * @return the NicLocatorValue struct (see IDL descriptions).
   * @exception NICException Is thrown if there is no binding found for the key.
   */
  public NicLocatorValue lookupSingle (NicLocatorKey key)
                                throws NICException
  {
    // Constraints may be null or empty here. Only the first value of each constraint Attr is
    // passed on, and any further values are ignored.
    NicKey nicKey = new NicKey (key.key);
    if ((key.constraints != null) && (key.constraints.length > 0))
      for (int i = 0; i < key.constraints.length; ++i)
        nicKey.addConstraint (key.constraints[i].name,key.constraints[i].values[0]);

    NicLocatorValue result = null;
    try
    {
      NicValue nvl = feature.lookupSingle (nicKey);
      // A null from the wrapped feature means no binding was found. It is reported as NICException
      // with code 0.
      if (nvl == null)
      {
        if (debug.isActive())
          debug.println ("Unable to find mapping for key "+key.key);
        throw new NICException (0,
                                "Unable to find mapping for key "+key.key);
      }
      // Each intermediate entry maps a name to a List of strings and is copied into an Attr. For
      // example, "x" -> ["a","b"] becomes Attr("x", {"a","b"}). extraInfo is always an empty
      // array.
      Map interim = nvl.getAllIntermediateValues ();
      List interimAll = new ArrayList ();
      for (Iterator it = interim.entrySet().iterator();
           it.hasNext();)
      {
        Map.Entry entry = (Map.Entry)it.next ();
        String ekey = (String)entry.getKey ();
        List data = (List)entry.getValue ();
        String[] vals = new String [data.size()];
        data.toArray (vals);
        Attr att = new Attr (ekey,vals);
        interimAll.add (att);
      }
      Attr [] interimAttrs = new Attr [interimAll.size()];
      interimAll.toArray (interimAttrs);
      result = new NicLocatorValue (nvl.getValue(),interimAttrs,new Attr[0]);
      }
      /**
       * We have to catch all exceptions.
       */
    catch (IllegalArgumentException e)
    {
      error.println ("IllegalArgument exception for key "+nicKey+
                     ". Message = "+e.getMessage());
      throw new NICException (0,e.getMessage());
    }
    catch (NicInternalException e)
    {
      error.println ("NicInternalException exception for key "+nicKey+
                     ". Message = "+e.getMessage());
      throw new NICException (0,e.getMessage());
    }
    catch (AmbiguousKeyException e)
    {
      error.println ("AmbiguousKeyException exception for key "+nicKey+
                     ". Message = "+e.getMessage());
      throw new NICException (0,e.getMessage());
    }
    catch (NICException e)
    {
      // Rethrown as is, so the not-found error above is neither logged as a failure nor rewrapped
      // by the generic catch below.
      throw e;
    }
    catch (Exception e)
    {
      // Any other exception is logged together with the exception and mapped to code 0 carrying
      // its message.
      error.println ("Exception for key "+nicKey,e);
      throw new NICException (0,e.getMessage());
    }
    // Only reached after a successful lookup, so result is non-null here.
    if (debug.isActive())
      debug.println ("Value for key "+nicKey+" = "+
                     result.value+".");
    return result;
  }

  /**
   * Locates the values for a key. In addition to the values, the operation
   * returns intermediate values used during the lookup and extra
   * information about each value.
   *
   * @param key Is a client's request key.
   * @return the NicLocatorValue structs (see IDL descriptions).
   * @exception NICException Is thrown if there is no binding found for the key.
   */
  public NicLocatorValue[] lookup (NicLocatorKey key)
                                throws NICException
  {
    // key.constraints must be non-null on this path; an empty array adds no constraints. As in
    // lookupSingle, only the first value of each constraint is used.
    NicKey nicKey = new NicKey (key.key);
    for (int i = 0; i < key.constraints.length; ++i)
      nicKey.addConstraint (key.constraints[i].name,
                            key.constraints[i].values[0]);
    java.util.Collection result = new ArrayList ();
    NicLocatorValue val = null;
    try
    {
      Collection values = feature.lookup (nicKey);
      // An empty collection counts as no binding. A successful return therefore always holds at
      // least one value.
      if (values.size() == 0)
        throw new NICException (0,
                                "Unable to find mapping for key "+key.key);
      // Each NicValue becomes one NicLocatorValue, in the collection's iteration order.
      // Intermediate values are copied as in lookupSingle, and extraInfo is left empty.
      Iterator iter = values.iterator();
      while (iter.hasNext())
      {
        NicValue curVal = (NicValue)iter.next();
        Map interim = curVal.getAllIntermediateValues ();
        List interimAll = new ArrayList ();
        for (Iterator it = interim.entrySet().iterator();
             it.hasNext();)
        {
          Map.Entry entry = (Map.Entry)it.next ();
          String ekey = (String)entry.getKey ();
          List data = (List)entry.getValue ();
          String[] vals = new String [data.size()];
          data.toArray (vals);
          Attr att = new Attr (ekey,vals);
          interimAll.add (att);
        }
        Attr [] interimAttrs = new Attr [interimAll.size()];
        interimAll.toArray (interimAttrs);
        val = new NicLocatorValue (curVal.getValue(),interimAttrs,new Attr[0]);
        result.add (val);
      }
      NicLocatorValue[] resultValues = new NicLocatorValue [result.size()];
      result.toArray (resultValues);
      return resultValues;
    }
    catch (IllegalArgumentException e)
    {
      // Only IllegalArgumentException and NicInternalException are mapped to code 0 here. The
      // NICException thrown above passes through unchanged.
      throw new NICException (0,e.getMessage());
    }
    catch (NicInternalException e)
    {
      throw new NICException (0,e.getMessage());
    }
  }


  /**
   * Provides the sequence of keys and requests to locate a value (or values)
   * for these keys.
   * @param keys the declared keys to lookup.
   * @return a list of lookup results.
   * @exception NICException is thrown when something goes wrong.
   */
  public NicLocatorResult[] lookupBulk (NicLocatorKey[] keys)
                                        throws NICException
  {
    // Holds one result per key in key order, so result[i] belongs to keys[i]. A failed key does
    // not stop the keys after it.
    NicLocatorResult [] result = new NicLocatorResult [keys.length];
    List results = new ArrayList ();

    try
    {
    for (int i = 0; i < keys.length; ++i)
    {
      NicLocatorKey curKey = keys [i];
      NicLocatorResult res = new NicLocatorResult ();
      res.key = curKey;
      try
      {
        res.value = lookup (curKey);
        // failureCause is set even on success, with code 0.
        res.failureCause = new NICExceptionInfo (0,"");
      }
      catch (NICException e)
      {
        if (debug.isActive())
          debug.println ("Failed to lookup the key "+curKey.key+
                         " due to "+e);
        // A failed key gets an empty value array plus the exception's code and message, so no
        // field of the result is left null.
        res.value = new NicLocatorValue [0];
        res.failureCause = new NICExceptionInfo (e.errorCode,e.message);
      }
      results.add (res);
    }
    }
    catch (RuntimeException ex)
    {
      // A runtime failure anywhere in the loop aborts the whole call with code 1. Results already
      // gathered are dropped.
      throw new NICException (1,
                              "LookupBulk failed due to "+ex.toString());
    }
    // results has exactly keys.length entries, so toArray fills the presized array in place.
    results.toArray (result);
    return result;
  }

  public String getFeatureType ()
  {
    // Feature type name returned to clients through getFeatureType.
    return "NicLocator";
  }

  /**
   * A standard constructor.
   *
   * @param initFeature is the NicLocatorFeature to wrap within the CORBA
   * interface.
   * @param myORB is the current ORB.
   */
  public NicLocatorFeatureServant (net.jalnero.smgt.gateway.nic.access.NicLocatorFeature initFeature,
                                   ORB myORB)
  {
    // Only the feature is stored; the ORB argument is not kept.
    feature = initFeature;
  }

}
