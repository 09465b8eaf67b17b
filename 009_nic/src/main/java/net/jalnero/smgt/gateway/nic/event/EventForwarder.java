package net.jalnero.smgt.gateway.nic.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.gateway.nic.DataChangeListener;
import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class encapsulates the properties of a rule of events are to be
 * forwarded from a virtual server to another virtual server.
 */
public class EventForwarder implements DataChangeListener {

   private static LogWriter error = LogWriter.getLogWriter("EventForwarder",
      (byte) 50);
   private static LogWriter debug = LogWriter.getLogWriter("EventForwarder",
      (byte) 10);

   private static NicHost nicHost = NicHost.getInstance();

   // server that filters events from
   private String name;
   // server to push filtered events to
   private String forwardTo;
   // type of data to filter
   private NetworkData dataType;
   // pair to filter from.
   private DataPair pairType;
   // list of NicServerInfo objects
   private List dataSources;

   // implementation of Object method
   public boolean equals(Object o) {
      if (this == o) return true;

      try {
         // A null or foreign argument throws inside the try, which returns false. dataSources is
         // not compared.
         EventForwarder other = (EventForwarder)o;
         if ((name == null) ? (other.name != null) : !name.equals(other.name))
            return false;
         if ((forwardTo == null) ? (other.forwardTo != null) :
                !forwardTo.equals(other.forwardTo))
            return false;
         if ((dataType == null) ? (other.dataType != null) :
                !dataType.equals(other.dataType))
            return false;
         if ((pairType == null) ? (other.pairType != null) :
                !pairType.equals(other.pairType))
            return false;
         return true;
      } catch (Exception x) {}
      return false;
   } // equals

   public NetworkData getDataType() {return dataType;}
   public String getForwardTo() {return forwardTo;}
   public String getServerName() {return name;}
   public String getName() {return name;}
   public DataPair getPairType() {return pairType;}
   /**
    * The constructors guarantee that exactly one of pairType and dataType is non-null. This test
    * therefore decides which payload form is used.
    */
   public boolean isPairForwarder() {return pairType != null;}

   //----------------- DataChangeListener methods-----------------//

   /**
    * Invoked when event service detects that a client wishes to clear the
    * interface with respect to this listener.
    *
    * @param source an object encapsulating the name of the server notifying and
    *        the generator of the event.
    * @param isSolicited true if the event was solicited.
    */
   public void clearObjects(NicServerInfo source, boolean isSolicited) {
      // forward 'clear' event
      if (isPairForwarder()) {
         // Clear is forwarded as event code 3. Instead of received data, it carries a one-element
         // array holding this forwarder's own pair or type, and never expires.
         handleEvent(3, source, new DataPair[]{pairType}, true,
                     NicEvent.FOREVER, isSolicited);
      } else {
         handleEvent(3, source, new NetworkData[]{dataType},
                     true, NicEvent.FOREVER, isSolicited);
      }
   }

   /**
    * Invoked when event service detects that one or more objects of a type have
    * been added.
    *
    * @param source an object encapsulating the name of the server notifying and
    *        the generator of the event.
    * @param pairs array of objects that have been added.
    * @param timeToLive the number of milliseconds the event is considered valid.
    * @param isSolicited true if the event was solicited.
    */
   public void objectAdded(NicServerInfo source, DataPair[] pairs,
                           long timeToLive,     boolean isSolicited) {
      // forward 'add' event
      handleEvent(0, source, pairs, true, timeToLive, isSolicited);
   }

   /**
    * Invoked when event service detects that one or more objects of a type have
    * been added.
    *
    * @param source an object encapsulating the name of the server notifying and
    *        the generator of the event.
    * @param data array of objects that have been added.
    * @param timeToLive the number of milliseconds the event is considered valid.
    * @param isSolicited true if the event was solicited.
    */
   public void objectAdded(NicServerInfo source, NetworkData[] data,
                           long timeToLive, boolean isSolicited) {
      // forward 'add' event
      handleEvent(0, source, data, true, timeToLive, isSolicited);
   }

   /**
    * Invoked when event service detects that one or more objects of a type has
    * been modified.
    *
    * @param source an object encapsulating the name of the server notifying and
    *        the generator of the event.
    * @param pairs array of objects that have been modified.
    * @param timeToLive the number of milliseconds the event is considered valid.
    * @param isSolicited true if the event was solicited.
    */
   public void objectModified(NicServerInfo source, DataPair[] pairs,
                              long timeToLive, boolean isSolicited) {
      // forward 'modify' event
      handleEvent(2, source, pairs, true, timeToLive,
                  isSolicited);
   }

   /**
    * Invoked when event service detects that an object type has been deleted
    * entirely.
    *
    * @param source an object encapsulating the name of the server notifying and
    *        the generator of the event.
    * @param pairs array of all objects deleted.
    * @param isSolicited true if the event was solicited.
    */
   public void objectDeleted(NicServerInfo source, DataPair[] pairs,
                             boolean isSolicited) {
      // forward 'delete' event
      handleEvent(1, source, pairs, true, NicEvent.FOREVER,
                  isSolicited);
   }

   /**
    * Invoked when event service detects that an object type has been deleted
    * entirely.
    *
    * @param source an object encapsulating the name of the server notifying and
    *        the generator of the event.
    * @param data array of all objects deleted.
    * @param isSolicited true if the event was solicited.
    */
   public void objectDeleted(NicServerInfo source, NetworkData[] data,
                             boolean isSolicited) {
      // forward 'delete' event
      handleEvent(1, source, data, true, NicEvent.FOREVER,
                  isSolicited);
   }

   /**
    * Invoked when event service detects that a bulk update of an object type and
    * instance key has finished.
    *
    * @param source an object encapsulating the name of the server notifying and
    *        the generator of the event.
    * @param isActiveAgent true if the source of the event is the object owner.
    * @param isSolicited true if the event was solicited.
    */
   public void updateDone(NicServerInfo source, boolean isActiveAgent,
                          boolean isSolicited) {
      // forward 'update done' event
      if (isPairForwarder()) {
         // Update-done is forwarded as code 4, with the same one-element payload and lifetime as
         // clear.
         handleEvent(4, source, new DataPair[]{pairType},
                     true, NicEvent.FOREVER, isSolicited);
      } else {
         handleEvent(4, source,
                     new NetworkData[]{dataType},
                     true, NicEvent.FOREVER, isSolicited);
      }
   }


   // ---------------------- end DataChangeListener methods -------------------//

   // ask all data sources for asynchronous updates
   protected synchronized void requestUpdates() {
      // This soliciter identity pairs the forwarder's name with its target. The single-argument
      // form used in handleEvent names only the target.
      NicServerInfo soliciter = new NicServerInfo(name, forwardTo);

      // dataSources starts empty and grows only as events arrive. Until then, initial updates are
      // requested from EventManager without naming a source.
      if (!dataSources.isEmpty()) {
         if (debug.isActive())
            debug.println(toString() +
                          " requesting asynchronous updates from " +
                             dataSources +
                          ". Soliciter identity = " +
                             soliciter +
                          '.');
         Iterator i = dataSources.iterator();
         while(i.hasNext()) {
            NicServerInfo dataSource = (NicServerInfo)i.next();
            EventManager.getInstance().pullSource(soliciter, dataSource);
         }
      } else {
         EventManager.getInstance().pullForInitialUpdates(soliciter);
      }

      return;
   }

   // synchronously pull a single pair, returning the first non-null result
   protected synchronized DataPair requestUpdate(DataPair input) {
      if (debug.isActive())
         debug.println(toString() +
                       " requesting synchronous updates from " +
                          dataSources +
                       " for pair object " +
                          input + '.');

      NicServerInfo dataSource;
      // Sources are tried in the order they were first seen. A source that throws is logged and
      // skipped. Null means every source returned null, or no source is known yet.
      Iterator i = dataSources.iterator();

      while(i.hasNext()) {
         dataSource = (NicServerInfo)i.next();
         try {
            DataPair pair = EventManager.getInstance().pullSource(name,
               dataSource, input);
            if (pair != null) {
               return pair;
            }
         } catch(Exception x) {
            error.println(toString() + " failed to pull source " + dataSource +
                          " due to " + x);
         }
      }

      return null;
   }

   // synchronously pull multiple values, returning the first non-null result
   protected synchronized DataPair[] requestUpdates(DataPair input) {
      if (debug.isActive())
         debug.println(toString() +
                       " requesting synchronous updates from " +
                          dataSources +
                       " for pair object " +
                          input + '.');

      NicServerInfo dataSource;
      // Same order and failure handling as requestUpdate, except that the first non-null array is
      // returned whole.
      Iterator i = dataSources.iterator();

      while(i.hasNext()) {
         dataSource = (NicServerInfo)i.next();
         try {
            DataPair[] pairs = EventManager.getInstance().pullSourceMultiVal(name,
               dataSource, input);
            if (pairs != null) {
               return pairs;
            }
         } catch(Exception x) {
            error.println(toString() + " failed to pull source " + dataSource +
                          " due to " + x);
         }
      }

      return null;
   }

   // synchronously pull objects of the forwarded type from all data sources,
   // for both pair forwarders and data forwarders.
   protected synchronized void requestUpdates(List updates) {
      NetworkData type = dataType;

      // A pair forwarder pulls by its pair's key type.
      if (isPairForwarder()) {
         type = pairType.getKey();
      }

      if (debug.isActive())
         debug.println(toString() +
                       " requesting synchronous updates from " +
                          dataSources +
                       " for type object " +
                          type + '.');

      NetworkData[] data;
      NicServerInfo dataSource;
      Iterator i = dataSources.iterator();

      // Results from every source are appended to the caller's list. A failing source is logged
      // and the loop moves on, so the list may hold partial results.
      while(i.hasNext()) {
         dataSource = (NicServerInfo)i.next();
         try {
            data = EventManager.getInstance().pullSource(name, dataSource, type);
            if (data != null) {
               updates.addAll(Arrays.asList(data));
            }
         } catch(Exception x) {
            error.println(toString() + " failed to pull source " + dataSource +
                          " due to " + x);
         }
      }

      return;
   }

   // list of sources for syncing the forwarder.
   private final synchronized void updateDataSources(NicServerInfo source) {
      // Duplicates are detected with NicServerInfo.equals, so each source is kept once.
      if (!dataSources.contains(source)) {
         dataSources.add(source);
      }
   }

   // push an event to the remote server
   private final void forwardEvent(NicEvent event) {
      // get an interface to perform callback
      PushHandler forwardServer =
            ProtocolFactory.getInstance().acquirePushEventIF(forwardTo);
      // check if attempt successful
      if (forwardServer == null) {
         // alert of failure
         error.println(toString() + " failed to forward event " +
                       event +  ". Server could not be contacted.");
         return;
      }

      // The push interface is released in finally, so it is returned even when notify throws. A
      // failed notify is only logged, and the event is not resent.
      try {
         forwardServer.notify(event);
         if (debug.isActive()) {
            debug.println(toString() + " successfully forwarded event " +
               event + " to server.");
         }
      } catch (Exception x) {
         error.println(toString() + " failed to forward event " + event +
                       " due to " + x);
      } finally {
         ProtocolFactory.getInstance().releasePushEventIF(forwardServer);
      }
   } // forwardEvent

   // forward an event locally or to the remote server
   private final void handleEvent(int evType, NicServerInfo origSource,
                                  DataPair[] pairs, boolean activeAgent,
                                  long timeToLive, boolean isSolicited) {
      // record source of events
      updateDataSources(origSource);

      // A null soliciter marks the event as unsolicited. Solicited events name the target server
      // as the soliciter.
      NicServerInfo soliciter = null;
      if (isSolicited) {
         soliciter = new NicServerInfo(forwardTo);
      }

      // get the source host and generate an event
      NicServerInfo source = new NicServerInfo(name, origSource.getTag());
      // create the event
      NicEvent ev = new NicEvent(evType, source, pairs, soliciter);
      // Every event forwarded by this class is marked as from the active agent; the isActiveAgent
      // passed to updateDone is not passed on.
      ev.setActiveAgent(activeAgent);
      ev.setTimeToLive(timeToLive);
      // delegate to the local server or push to the remote server
      if (nicHost.isHostedServer(forwardTo)) {
         // host of forward to is here
         if (debug.isActive()) {
            debug.println(toString() + " forwarding event " + ev +
                          " to local server " + forwardTo + '.');
         }
         EventManager.getInstance().notifyLocal(forwardTo, ev);
      } else {
         forwardEvent(ev);
      }
   } // handleEvent

   // forward an event locally or to the remote server
   private final void handleEvent(int evType,      NicServerInfo origSource,
                                  NetworkData[] data,
                                  boolean activeAgent, long timeToLive,
                                  boolean isSolicited) {
      // record source of events
      updateDataSources(origSource);

      NicServerInfo soliciter = null;
      if (isSolicited) {
         soliciter = new NicServerInfo(forwardTo);
      }

      // get the source host and generate an event
      NicServerInfo source = new NicServerInfo(name, origSource.getTag());
      // create the event
      NicEvent ev = new NicEvent(evType, source, data, soliciter);
      ev.setActiveAgent(activeAgent);
      ev.setTimeToLive(timeToLive);
      // delegate to the local server or push to the remote server
      if (nicHost.isHostedServer(forwardTo)) {
         // host of forward to is here
         if (debug.isActive()) {
            debug.println(toString() + " forwarding event " + ev +
                          " to local server " + forwardTo + '.');
         }
         EventManager.getInstance().notifyLocal(forwardTo, ev);
      } else {
         forwardEvent(ev);
      }
   } // handleEvent

   public void destroy(boolean sendClear) {
      // dispatch clear for the forwarder if requested
      NicServerInfo me = new NicServerInfo(name);
      if (sendClear) {
         // The clear event uses this forwarder's own name as its source. Going through handleEvent
         // also adds that identity to dataSources.
         clearObjects(me, true);
      }
   } // destroy

   public String toString() {
      // Depends on exactly one of pairType and dataType being set.
      String type = (pairType != null) ? pairType.toString() :
                                         dataType.toString();
      return "Forwarder " + name + " to " + forwardTo + ": " + type;
   } // toString

   private final void initDataSources() {
      dataSources = new ArrayList();
   }

   // constructors

   public EventForwarder(String aName, String aForwardTo, DataPair aPairType)
         throws IllegalArgumentException {
      initDataSources();

      // protect invariants
      if (aPairType == null) {
         throw new IllegalArgumentException(
            "Attempting to construct an event forwarder from " + aName + " to " +
                                aForwardTo + " with a null DataPair type.");
      }
      name = aName;
      forwardTo = aForwardTo;
      pairType = aPairType;
   }

   public EventForwarder(String aName, String aForwardTo, NetworkData aType) {
      initDataSources();

      // protect invariants
      if (aType == null) {
         throw new IllegalArgumentException(
            "Attempting to construct an event forwarder from " + aName + " to " +
                                aForwardTo + " with a null data type.");
      }
      name = aName;
      forwardTo = aForwardTo;
      // Undefined types are stored as given. Any other type is replaced by the result of
      // newInstance(null) rather than the caller's object.
      dataType = aType.isUndefined() ? aType : aType.newInstance(null);
   }

} // EventForwarder
