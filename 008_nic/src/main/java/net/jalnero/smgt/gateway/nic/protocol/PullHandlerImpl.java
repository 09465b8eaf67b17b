/*
 * Client-side adapter that implements PullHandler by forwarding each request to a remote
 * NicPullHandler reached over CORBA. The constructor resolves an IOR string through the ORB and
 * narrows it once, and every request method then reuses that reference. Each request converts the
 * Java argument to its CORBA form with CorbaFactory.getCORBAObject, calls the matching remote
 * operation, and turns each CORBA result back into a Java object with fromCORBA. Remote user
 * exceptions, CORBA system exceptions and failed casts are logged and rethrown as the gateway's
 * own checked exceptions, and releaseResources ends use of the shared reference.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.PullHandler;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NotSupportedException;
import net.jalnero.smgt.gateway.nic.exception.SourceNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair;
import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPairImpl;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Used to connect to a remote pull service via Corba.
 *
 *
 */
public class PullHandlerImpl implements PullHandler {

  /**
   * Used only for failures while building the reference in the constructor; per-request failures
   * go through info, which differs from this writer only by its level byte.
   */
  private static LogWriter error = LogWriter.getLogWriter("PullHandlerImpl", (byte) 50);
  private static LogWriter info = LogWriter.getLogWriter("PullHandlerImpl", (byte) 20);

  /**
   * Narrowed remote reference, set once by the constructor, which throws instead of leaving it
   * null; every request method and releaseResources use it.
   */
  private NicPullHandler pullHandler;

  /**
   * Single-pair request: the input pair goes out as a NicDataPairImpl and the remote
   * requestUpdatePair answer is converted back into one DataPair. If the factory returns another
   * type, or the answer is not a CorbaObject, or its fromCORBA result is not a DataPair, the
   * ClassCastException branch reports it as DataCorruptedException.
   */
  public DataPair requestUpdate(String pullSource, String serverToPull, DataPair input)
      throws SourceNotFoundException, UnavailableException, DataCorruptedException,
             NotSupportedException {
    try {
      //Fetch the corba object
      NicDataPairImpl inputCORBA = (NicDataPairImpl)net.jalnero.smgt.gateway.nic.protocol.CorbaFactory.
          getCORBAObject(input, null);
      //Now ask the pull service for a pair out
      NicDataPair pairOut = pullHandler.requestUpdatePair(pullSource, serverToPull, inputCORBA);
      //Now convert back from the Corba object, into a regular java object
      return (DataPair)((CorbaObject)pairOut).fromCORBA();
    }
    catch (SourceNotFound e) {
      // Each remote user exception maps to the checked exception of the same meaning, keeping the
      // remote message and the original exception as cause.
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new SourceNotFoundException(e.message, e);
    }
    catch (Unavailable e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new UnavailableException(e.message, e);
    }
    catch (DataCorrupted e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new DataCorruptedException(e.message, e);
    }
    catch (NotSupported e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new NotSupportedException(e.message, e);
    }
    catch (org.omg.CORBA.TRANSIENT e) {
      // TRANSIENT and COMM_FAILURE subclass SystemException, so their catches must come before the
      // general one or Java rejects them as unreachable; without them a lost connection would
      // surface as DataCorruptedException rather than UnavailableException.
      info.println("RequestUpdate from " + input + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.COMM_FAILURE e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.SystemException e) {
      // Any other CORBA system exception is treated as bad data rather than as an outage.
      info.println("RequestUpdate from " + input + " failed due to " + e.getMessage());
      throw new DataCorruptedException(e.getMessage(), e);
    }
    catch (ClassCastException e) {
      // A failed cast on either side of the call is reported as corrupted data; only the text of
      // the ClassCastException is carried, not the exception as cause.
      info.println("RequestUpdate from " + input + " failed due to " + e);
      throw new DataCorruptedException("Unable to perform requestUpdate due to " + e);

    }
  }

  /**
   * Multi-pair variant of requestUpdate with the same conversion and exception mapping, except
   * that the remote requestUpdatePairs returns an array that is converted element by element. An
   * empty remote array gives an empty result, while a null one raises NullPointerException, which
   * none of the catches handle.
   */
  public DataPair[] requestUpdates(String pullSource, String serverToPull, DataPair input) throws
      SourceNotFoundException, UnavailableException, DataCorruptedException, NotSupportedException {
    try {
      //Fetch the corba object
      NicDataPairImpl inputCORBA = (NicDataPairImpl) net.jalnero.smgt.gateway.nic.protocol.
          CorbaFactory.
          getCORBAObject(input, null);
      //Now ask the pull service for a pair out
      NicDataPair[] pairOut = pullHandler.requestUpdatePairs(pullSource, serverToPull, inputCORBA);
      //Now convert back from the Corba object, into a regular java object
      int len = pairOut.length;
      // The output has the remote array's length, so slot i always holds the conversion of remote
      // element i; for example, three remote pairs give three DataPair entries in the same order.
      DataPair[] pairs = new DataPair[len];

      // A failed conversion at any element aborts the whole call through the ClassCastException
      // branch, so no partial array is returned.
      for (int i = 0; i < len; i++) {
        pairs[i] = (DataPair)((CorbaObject)pairOut[i]).fromCORBA();
      }

      //Return the output
      return pairs;
    }
    catch (SourceNotFound e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new SourceNotFoundException(e.message, e);
    }
    catch (Unavailable e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new UnavailableException(e.message, e);
    }
    catch (DataCorrupted e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new DataCorruptedException(e.message, e);
    }
    catch (NotSupported e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.message);
      throw new NotSupportedException(e.message, e);
    }
    catch (org.omg.CORBA.TRANSIENT e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.COMM_FAILURE e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.SystemException e) {
      info.println("RequestUpdate from " + input + " failed due to " + e.getMessage());
      throw new DataCorruptedException(e.getMessage(), e);
    }
    catch (ClassCastException e) {
      info.println("RequestUpdate from " + input + " failed due to " + e);
      throw new DataCorruptedException("Unable to perform requestUpdate due to " + e);

    }
  }

  /**
   * Pulls NetworkData of the given type: the type object is sent as NicNetworkData to the remote
   * requestUpdate and each returned element is converted back to NetworkData. The exception
   * mapping is the same as in the pair methods, but failures are logged with the type rather than
   * the source name.
   */
  public NetworkData[] requestUpdate(String pullSource, String serverToPull,
                                     NetworkData type) throws
      SourceNotFoundException, UnavailableException, DataCorruptedException, NotSupportedException {
    try {
      //Fetch the corba object
      NicNetworkData typeCORBA = (NicNetworkData)net.jalnero.smgt.gateway.nic.protocol.
          CorbaFactory.
          getCORBAObject(type, null);
      //Now ask the pull service for the data out
      NicNetworkData[] dataOut = pullHandler.requestUpdate(pullSource, serverToPull, typeCORBA);
      //Now convert back from the Corba object, into a regular java object
      int len = dataOut.length;
      NetworkData[] data = new NetworkData[len];

      for (int i = 0; i < len; i++) {
        data[i] = (NetworkData)((CorbaObject)dataOut[i]).fromCORBA();
      }

      //Return the output
      return data;
    }
    catch (SourceNotFound e) {
      info.println("RequestUpdate from " + type + " failed due to " + e.message);
      throw new SourceNotFoundException(e.message, e);
    }
    catch (Unavailable e) {
      info.println("RequestUpdate from " + type + " failed due to " + e.message);
      throw new UnavailableException(e.message, e);
    }
    catch (DataCorrupted e) {
      info.println("RequestUpdate from " + type + " failed due to " + e.message);
      throw new DataCorruptedException(e.message, e);
    }
    catch (NotSupported e) {
      info.println("RequestUpdate from " + type + " failed due to " + e.message);
      throw new NotSupportedException(e.message, e);
    }
    catch (org.omg.CORBA.TRANSIENT e) {
      info.println("RequestUpdate from " + type + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.COMM_FAILURE e) {
      info.println("RequestUpdate from " + type + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.SystemException e) {
      info.println("RequestUpdate from " + type + " failed due to " + e.getMessage());
      throw new DataCorruptedException(e.getMessage(), e);
    }
    catch (ClassCastException e) {
      info.println("RequestUpdate from " + type + " failed due to " + e);
      throw new DataCorruptedException("Unable to perform requestUpdate due to " + e);

    }
  }

  /**
   * Asks the remote side to pull everything for the given server via requestUpdateAll, and nothing
   * is returned. Only SourceNotFound, Unavailable and DataCorrupted are mapped here, matching the
   * three checked exceptions this method declares, and log lines name serverToPull instead of an
   * input object.
   */
  public void requestUpdate(NicServerInfo pullSource, String serverToPull) throws
      SourceNotFoundException, UnavailableException, DataCorruptedException {

    try {
      //Fetch the corba object
      NicServerInfoImpl serverImpl = (NicServerInfoImpl)net.jalnero.smgt.gateway.nic.protocol.
          CorbaFactory.getCORBAObject(pullSource, null);
      //Ask the pull handler to pull this
      pullHandler.requestUpdateAll(serverImpl, serverToPull);
    }
    catch (SourceNotFound e) {
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e.message);
      throw new SourceNotFoundException(e.message, e);
    }
    catch (Unavailable e) {
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e.message);
      throw new UnavailableException(e.message, e);
    }
    catch (DataCorrupted e) {
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e.message);
      throw new DataCorruptedException(e.message, e);
    }
    catch (org.omg.CORBA.TRANSIENT e) {
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.COMM_FAILURE e) {
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e.getMessage());
      throw new UnavailableException(e.getMessage(), e);
    }
    catch (org.omg.CORBA.SystemException e) {
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e.getMessage());
      throw new DataCorruptedException(e.getMessage(), e);
    }
    catch (ClassCastException e) {
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e);
      throw new DataCorruptedException("Unable to perform requestUpdate due to " + e);

    }
  }

  /**
   * Free up any resources held up by this instance.
   */
  public void releaseResources() {
    // Releases the CORBA object reference held by this instance; the field is not cleared, so the
    // request methods should not be called afterwards.
    pullHandler._release();
  }

  /**
   * Construct a pull handler from a reference.
   * @param orb The instance of the ORB to use.
   * @param ior The IOR of the REMOTE PullHandler to use
   */
  public PullHandlerImpl(org.omg.CORBA.ORB orb, String ior) {

    try {
      // string_to_object parses the stringified reference; a malformed string raises a CORBA
      // exception here, which is wrapped below.
      org.omg.CORBA.Object objRef = orb.string_to_object(ior);
      // narrow checks that the reference supports the NicPullHandler interface and returns it
      // typed; a nil reference comes back as null and is caught by the check below.
      pullHandler = NicPullHandlerHelper.narrow(objRef);
    }
    catch (Exception e) {
      // Any failure during resolution becomes an unchecked RuntimeException carrying only the
      // message text, so construction either yields a usable reference or does not complete.
      error.println("Could not instantiate PullHandler, due to: " + e);
      throw new RuntimeException("Could not instantiate PullHandler, due to: " + e);
    }
    // Guards against a null reference so that the request methods never dereference null.
    if (pullHandler == null) {
      error.println(
          "Could not instantiate PullHandler, due to wrong type of the object reference");
      throw new RuntimeException(
          "Could not instantiate PullHandler, due to wrong type of the object reference");
    }
  }
}
