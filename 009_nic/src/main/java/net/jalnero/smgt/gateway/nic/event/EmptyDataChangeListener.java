package net.jalnero.smgt.gateway.nic.event;

import net.jalnero.smgt.gateway.nic.DataChangeListener;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;

/**
 * This abstract class implements all methods of the DataChangeListener
 * interface with empty implementations. This provides a skeleton for
 * concrete subclasses to expand with only implementation of the methods
 * that are of interest. 
 */
public abstract class EmptyDataChangeListener implements DataChangeListener {

  /**
   * Invoked when event service detects that an object type has been deleted
   * entirely.
   *
   * @param source an object encapsulating the name of the server notifying
   *        and the generator of the event.
   * @param pairs array of all objects deleted.
   * @param isSolicited true if the event was solicited.
   */
  public void objectDeleted(NicServerInfo source, DataPair[] pairs,
                            boolean isSolicited) {
  } // objectDeleted

  /**
   * Invoked when event service detects that an object type has been deleted
   * entirely.
   *
   * @param source an object encapsulating the name of the server notifying
   *        and the generator of the event.
   * @param data array of all objects deleted.
   * @param isSolicited true if the event was solicited.
   */
  public void objectDeleted(NicServerInfo source, NetworkData[] data, 
                            boolean isSolicited) {
  } // objectDeleted

  /**
   * Invoked when event service detects that one or more objects of a type has
   * been modified.
   *
   * @param source an object encapsulating the name of the server notifying
   *        and the generator of the event.
   * @param pairs array of objects that have been modified.
   * @param timeToLive the number of milliseconds the event is considered
   *        valid.
   * @param isSolicited true if the event was solicited.
   */
  public void objectModified(NicServerInfo source, DataPair[] pairs,
                             long timeToLive, boolean isSolicited) {
  } // objectModified


  /**
   * Invoked when event service detects that a bulk update of an object type
   * and instance key has finished.
   *
   * @param source an object encapsulating the name of the server notifying
   *        and the generator of the event.
   * @param isActiveAgent true if the source of the event is the object owner.
   * @param isSolicited true if the event was solicited.
   */
  public void updateDone(NicServerInfo source, boolean isActiveAgent,
                         boolean isSolicited) {
  } // updateDone


  /**
   * Invoked when event service detects that one or more objects of a type have
   * been added.
   *
   * @param source an object encapsulating the name of the server notifying
   *        and the generator of the event.
   * @param pairs array of objects that have been added.
   * @param timeToLive the number of milliseconds the event is considered
   *        valid.
   * @param isSolicited true if the event was solicited.
   */
  public void objectAdded(NicServerInfo source, DataPair[] pairs,
                          long timeToLive, boolean isSolicited) {
  } // objectAdded

  /**
   * Invoked when event service detects that one or more objects of a type have
   * been added.
   *
   * @param source an object encapsulating the name of the server notifying
   *        and the generator of the event.
   * @param data array of objects that have been added.
   * @param timeToLive the number of milliseconds the event is considered
   *        valid.
   * @param isSolicited true if the event was solicited.
   */
  public void objectAdded(NicServerInfo source, NetworkData[] data,
                          long timeToLive, boolean isSolicited) {
  } // objectAdded

  /**
   * Invoked when event service detects that a client wishes to clear the
   * interface with respect to this listener.
   *
   * @param source an object encapsulating the name of the server notifying
   *        and the generator of the event.
   * @param isSolicited true if the event was solicited.
   */
  public void clearObjects(NicServerInfo source, boolean isSolicited) {
  } // clearObjects

}
