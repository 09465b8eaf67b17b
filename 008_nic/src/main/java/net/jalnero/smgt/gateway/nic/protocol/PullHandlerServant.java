/*
 * Server-side counterpart that publishes a local PullHandler as a CORBA NicPullHandler servant.
 * Each remote operation converts its CORBA argument to a Java object with fromCORBA, calls the
 * wrapped handler, and converts any result back with CorbaFactory.getCORBAObject. It then maps the
 * gateway's checked exceptions onto the CORBA user exceptions of the same meaning. The handler and
 * ORB are fixed at construction and shared by all operations.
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
 * This pull handler servant exposes a PullHandler over CORBA
 *
 *
 */
class PullHandlerServant extends NicPullHandlerPOA {

  /**
   * Logs each failed operation before the failure is rethrown to the remote caller.
   */
  private static LogWriter info = LogWriter.getLogWriter("PullHandlerServant", (byte) 20);
  private org.omg.CORBA.ORB orb;
  /**
   * Local handler that every operation delegates to; it is set only by the constructor.
   */
  private PullHandler handler;

  /**
   * Serves the remote requestUpdate for NetworkData: it unpacks the type, asks the handler, and
   * packs each returned element back into NicNetworkData in the same order, so an empty handler
   * result becomes an empty CORBA array.
   */
  public NicNetworkData[] requestUpdate(String pullSource, String serverToPull,
                                        NicNetworkData type) throws SourceNotFound, Unavailable,
      DataCorrupted, NotSupported {
    // Declared outside the try so the catch blocks can log it; it stays null in the log when the
    // incoming object cannot be converted.
    NetworkData in = null;
    try {

      in = (NetworkData)((CorbaObject)type).fromCORBA();

      NetworkData[] ndOut = handler.requestUpdate(pullSource, serverToPull, in);

      int length = ndOut.length;
      NicNetworkData[] ndOutCORBA = new NicNetworkData[length];
      for(int i = 0; i < length; i++){
        ndOutCORBA[i] = (NicNetworkData)CorbaFactory.getCORBAObject(ndOut[i], null);
      }

      //Return the output
      return ndOutCORBA;
    }

    catch (SourceNotFoundException e) {
      // Checked exceptions become CORBA user exceptions that carry only the message, because each
      // new exception is built from the message text alone.
      info.println("RequestUpdate from " + in + " failed due to " + e.getMessage());
      throw new SourceNotFound(e.getMessage());
    }
    catch (UnavailableException e) {
      info.println("RequestUpdate from " + in + " failed due to " + e.getMessage());
      throw new Unavailable(e.getMessage());
    }
    catch (NotSupportedException e) {
      info.println("RequestUpdate from " + in + " failed due to " + e.getMessage());
      throw new NotSupported(e.getMessage());
    }
    catch (DataCorruptedException e) {
      info.println("RequestUpdate from " + in + " failed due to " + e.getMessage());
      throw new DataCorrupted(e.getMessage());
    }
    catch (ClassCastException e){
      // A cast failure on the incoming object or on a converted result is answered as
      // DataCorrupted, with the ClassCastException's text appended to the message.
      info.println("RequestUpdate from " + in + " failed due to " + e);
      throw new DataCorrupted("RequestUpdate from " + in + " failed due to " + e);
    }
  }

  /**
   * Serves requestUpdateAll by converting the incoming server info to NicServerInfo and handing it
   * to the handler's requestUpdate overload that takes a server. Nothing is returned, and only the
   * three exceptions that overload declares are mapped.
   */
  public void requestUpdateAll(NicServerInfoVal pullSource, String serverToPull) throws
      SourceNotFound, Unavailable, DataCorrupted {
    try{
      NicServerInfo server = (NicServerInfo)((CorbaObject)pullSource).fromCORBA();
      handler.requestUpdate(server, serverToPull);
    }catch(SourceNotFoundException e){
      info.println("Failed to pull server: " + serverToPull + " due to " + e.getMessage());
      throw new SourceNotFound(e.getMessage());
    }catch(UnavailableException e){
      info.println("Failed to pull server: " + serverToPull + " due to " + e.getMessage());
      throw new Unavailable(e.getMessage());
    }catch(DataCorruptedException e){
      info.println("Failed to pull server: " + serverToPull + " due to " + e.getMessage());
      throw new DataCorrupted(e.getMessage());
    }catch(ClassCastException e){
      info.println("RequestUpdate from " + serverToPull + " failed due to " + e);
      throw new DataCorrupted("RequestUpdate from " + serverToPull + " failed due to " + e);
    }
  }

  /**
   * Serves a single-pair update: the incoming pair is converted and passed to the handler's
   * requestUpdate, and the result is returned as a NicDataPairImpl. If the factory yields another
   * type, the ClassCastException branch answers DataCorrupted.
   */
  public NicDataPair requestUpdatePair(String pullSource, String serverToPull,
                                       NicDataPair input) throws SourceNotFound, Unavailable,
      DataCorrupted, NotSupported {

      // Kept outside the try so the failure logs can name the pair; it is null when the input
      // itself could not be converted.
      DataPair dp = null;
      try{
        //Convert the corba to java
        dp = (DataPair)((CorbaObject)input).fromCORBA();
        //Perform the update.
        DataPair dpOut = handler.requestUpdate(pullSource, serverToPull, dp);
        //Convert back to the corba object
        return (NicDataPairImpl)net.jalnero.smgt.gateway.nic.protocol.CorbaFactory.getCORBAObject(dpOut, null);

      }catch(SourceNotFoundException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new SourceNotFound(e.getMessage());
      }catch(UnavailableException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new Unavailable(e.getMessage());
      }catch(NotSupportedException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new NotSupported(e.getMessage());
      }catch(DataCorruptedException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new DataCorrupted(e.getMessage());
      }catch(ClassCastException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e);
        throw new DataCorrupted("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e);
      }
  }

  /**
   * Multi-pair counterpart of requestUpdatePair: the handler's requestUpdates array is converted
   * element by element, so three DataPair results produce three NicDataPair entries in the same
   * order. A conversion failure at any element answers DataCorrupted with no partial result, and
   * the log lines use the same wording as requestUpdatePair.
   */
  public NicDataPair[] requestUpdatePairs(String pullSource, String serverToPull,
                                       NicDataPair input) throws SourceNotFound, Unavailable,
      DataCorrupted, NotSupported {

      DataPair dp = null;
      try{
        //Convert the corba to java
        dp = (DataPair)((CorbaObject)input).fromCORBA();
        //Perform the update.
        DataPair[] dpOut = handler.requestUpdates(pullSource, serverToPull, dp);
        //Convert back to the corba object
        int length = dpOut.length;
        NicDataPair[] dpOutCORBA = new NicDataPair[length];

        for(int i = 0; i < length; i++){
          dpOutCORBA[i] = (NicDataPair)CorbaFactory.getCORBAObject(dpOut[i], null);
        }

        return dpOutCORBA;
      }catch(SourceNotFoundException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new SourceNotFound(e.getMessage());
      }catch(UnavailableException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new Unavailable(e.getMessage());
      }catch(NotSupportedException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new NotSupported(e.getMessage());
      }catch(DataCorruptedException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e.getMessage());
        throw new DataCorrupted(e.getMessage());
      }catch(ClassCastException e){
        info.println("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e);
        throw new DataCorrupted("Failed to requestUpdatePair: " + dp +" while pulling the server " +
                     serverToPull + " due to " + e);
      }
  }

  /**
   * Constructs a new pull handler to return over CORBA.
   * @param orb_val The org.omg.CORBA.ORB instance to use
   * @param pullHandler The pull handler to expose.
   */
  public PullHandlerServant(org.omg.CORBA.ORB orb_val, PullHandler pullHandler) {
    // The ORB is stored alongside the handler; neither is checked for null here, so a null handler
    // surfaces only when an operation is invoked.
    orb = orb_val;
    handler = pullHandler;
  }
}
