package net.jalnero.smgt.sae.radius;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;

/**
 * Tracks requests that have an identifier and are being retransmitted (pending), and holds back
 * new requests in the shared bounded queue. Lock order here is pending, then identifiers, never
 * the reverse.
 */
public class RadiusQueue {
  /**
   * Marks a packet that holds no identifier; it is never put into the pool, so no sent packet
   * carries it.
   */
  public static byte unusedIdentifier=(byte)0xFF;
  private static int maxIdentifier=0xFE;	// highest identifier put into the pool

  /** Logwriter. */
  private LogWriter log;

  /** Requests that have been sent but are not acked yet. A plain
    list, because the members may be acked in any order. */
  private List pending;

  /** Bounded queue of new requests to be sent */
  private BoundedQueue queue;

  /** Use the system timer to handle retransmissions. */
  private Timer timer;

  /** The number of milliseconds between retries. */
  private long     retryDelay = 0;

  /** Queue of identifiers, initialized with all identifiers (0..254),
    all elements are take from and put into in a FIFO manner */
  private LinkedList identifiers;

  /** overflow counter */
  private int overflowCount;

  // ****************************************** //
  // ************ interface methods ********** //
  // ************************************* //

  /** Put a request onto the Queue to be sent. */
  boolean enqueue(RadiusRequest request)
  {
    // check if a valid identifier has been assigned to this requests
    if (request.getPacket().getIdentifier() != unusedIdentifier)
    {
      // An assigned identifier means the request can be sent and retried, so it goes to pending
      // rather than the bounded queue.
      synchronized(pending)
      {
        // already in queue, just resubmit
        if (!pending.contains(request))
            pending.add(request);

        /* set link between queue and request */
        request.setQueue(this);

        // schedule a new timer for the request, if it is not already queued
        if (!request.isQueued())
        {
          // schedule a timeout, which retries sending the request
          timer.schedule(request,retryDelay,retryDelay);

          // set queued
          request.setQueued(true);
        }
      }

      // A request that is already queued is not scheduled again: a TimerTask may be scheduled only
      // once, and a second schedule throws IllegalStateException. retryDelay must be positive by
      // then, because Timer rejects a period of zero.
      return true;
    }
    else if (request.isQueued())
    {
      // don't put the item onto the queue again.
      return true;
    }
    else  synchronized (queue)
    {
      // The queue does not enforce its own capacity; this check is the bound, and it must hold the
      // queue lock so the size cannot change before the add.
      if (queue.size() < queue.getCapacity())
      {
        queue.addLast(request);
        // Wakes any thread waiting on the queue monitor for new work.
        queue.notifyAll();
        return true;
      }
      else
      {
        // queue overflow: the request is dropped
        if (RadiusPeerGroup.eventLog.isActive())
        {
          String msg = request.getPacket().getNoAckLogMessage();
          if (msg != null)
              RadiusPeerGroup.eventLog.println(msg);
        }

        // Logs only the first overflow and then every 500th (1, 500, 1000, ...) to keep the log
        // small under sustained overload.
        overflowCount++;
        if (overflowCount == 1)
            log.println(overflowCount + " RADIUS packets not sent due to queue overload.");
        else if (overflowCount % 500 == 0)
            log.println(overflowCount + " RADIUS packets not sent due to queue overload.");

        // subtract a pending request from the statistics
        RadiusStats.decrement("clientPendingRequests",request.getClient());
        return false;
      }
    }
  }

  /**
   * Remove a packet from the pending queue. This will stop the retransmission of the
   * packet and return the identifier to the pool of free identifiers.
   */
  void removeRequest(RadiusRequest request, boolean cancel)
  {
    // cancel stops the timer task for good. A cancelled TimerTask cannot be scheduled again, so a
    // new request object is needed to resend.
    synchronized(pending)
    {
      if (cancel)
      {
        // cancel the timer task, do not reuse the task.
        request.cancel();
      }

      // Uses RadiusRequest.equals, so any request whose packet is equal is removed. Stats and the
      // identifier are touched only if something was actually in pending, so a second call does
      // nothing.
      boolean removed = pending.remove(request);
      if (removed)
      {
        if (cancel)
            RadiusStats.decrement("clientPendingRequests",request.getClient());
        releaseIdentifier(request.getPacket(),true);
      }
    }
  }

  /** Remove a packet from the retry queue, given a packet to match.   */
  void handleAck(RadiusPacket ack)  throws NoSuchElementException
  {
    // Matches the ack against pending by packet equality and, on success, finishes the request.
    // Throws NoSuchElementException if nothing matches or the authenticator is wrong.
    synchronized(pending)
    {
      // find a matching request
      Iterator it = pending.iterator();
      RadiusRequest matchRequest = null;
      RadiusPeer client = null;
      while (it.hasNext()) {
        RadiusRequest current = (RadiusRequest) it.next();
        if (current.getPacket().equals(ack))
        {
          matchRequest = current;
          break;
        }
      }

      if (null == matchRequest)
          throw
              new NoSuchElementException(
                  "Can not find queue item for ack packet.");

      // check if the authenticator fits
      client = matchRequest.getClient();
      // On a bad authenticator the request stays pending and keeps its timer, so retries go on
      // until a valid ack arrives or it times out.
      if (!matchRequest.getPacket().
          verifyAuthenticator(client,ack))
      {
        // count invalid acks for each client
        RadiusStats.increment("clientBadAuthenticators",client);
        int errorCount = RadiusStats.getCount("clientBadAuthenticators",client);
        // Same throttle as overflow logging: first occurrence and every 500th, counted per client.
        if (errorCount == 1)
            log.println(errorCount + " RADIUS ACKs containing invalid authenticator field received from " + client);
        else if (errorCount % 500 == 0)
            log.println(errorCount + " RADIUS ACKs containing invalid authenticator field received from " + client);

        throw
            new NoSuchElementException(
                "Cannot find queueitem for ack packet: authenticator does not match.");
      }

      // Cancel the retry timer before freeing the identifier, so a retransmission cannot go out
      // under an identifier another request may now hold.
      matchRequest.cancel();

      // Removes through the iterator, which is safe here because the loop was left by break.
      it.remove();

      // return the identifier to the pool of available identifiers
      releaseIdentifier(matchRequest.getPacket(),true);

      // record the round trip time for this packet
      long roundTripTime = System.currentTimeMillis() - matchRequest.getCreatedTime();
      RadiusStats.recordRoundTrip(roundTripTime,client);

      // subtract the pending request from the statistics
      RadiusStats.decrement("clientPendingRequests", matchRequest.getClient());

      // reduce the penalty of the client
      client.reducePenalty();

      // The response is set before the notify, so a thread waiting on this request sees it when it
      // wakes. notifyAll needs the request's monitor.
      if (matchRequest.getType() == 2)
      {
        matchRequest.setResponse(ack);
        synchronized (matchRequest)
        {
          matchRequest.notifyAll();
        }
      }

      // update the state of the packet
      matchRequest.setState((byte) 3);
    }
  }

  /** Sets the delay between retries. */
  void setRetryDelay(long delay)
  {
    this.retryDelay = delay;
  }

  /**
   * Assigns a unused identifier to the request packet. The packet cannot be
   * send, if the identifier is the "unused identifier".
   */
  void assignIdentifier(boolean newIdentifier, RadiusPacket packet, boolean waitForResources)
  {
    // The pool is never drained for a new identifier: at least one stays in it. The reuse branch
    // depends on that, because it takes from the front right after putting the old identifier at
    // the back.
    synchronized(identifiers)
    {
      // Takes the oldest free identifier first, so a just-released one is reused as late as
      // possible.
      if (identifiers.size() > 1 && newIdentifier)
      {
        // assign a totally new identifier
        Byte identifierByte = (Byte)identifiers.removeFirst();
        packet.setIdentifier(identifierByte.byteValue());
      }
      else if (!newIdentifier)
      {
        // reuse the existing identifier
        byte oldIdentifier = packet.getIdentifier();

        // check if we have a valid identifier
        if (oldIdentifier == unusedIdentifier)
        {
          // nothing to replace, leave the packet unchanged
        }
        else
        {
          // erase the identifier from the packet and return it to the pool
          releaseIdentifier(packet,false);

          // assign a new identifier
          Byte identifierByte = (Byte)identifiers.removeFirst();
          // This can only happen if the pool was empty before the release, which the size guard
          // above is meant to prevent.
          if (identifierByte.byteValue() == oldIdentifier)
          {
            // equal identifier return, a programming error
            throw new AssertionError("ASSERT Failed: identical identifier returned. Queuesize=" + identifiers.size());
          }
          else
              packet.setIdentifier(identifierByte.byteValue());
        }
      }
      else if (waitForResources)
      {
        // wait until a total new identifier is available
        while (true)
        {
          try
          {
            // Woken by releaseIdentifier with notify set. Interrupts are swallowed, and waiting
            // continues until more than one identifier is free.
            identifiers.wait();
          }
          catch (InterruptedException ie)
          {
            continue;
          }
          if (identifiers.size() > 1)
              break;
        }

        Byte identifierByte = (Byte)identifiers.removeFirst();
        packet.setIdentifier(identifierByte.byteValue());
      }
      else
      {
        // set an invalid identifier to prevent retransmission of this packet
        packet.setIdentifier(unusedIdentifier);
      }
    }
  }

  /** Currently does nothing. */
  void reset()
  {
  }
  
  // ****************************************** //
  // *************** inner methods ********** //
  // ************************************* //

  /**
   * Return a identifier of a RADIUS packet to the pool
   * of identifiers. Resets the identifier field of the packet.
   */
  private final void releaseIdentifier(RadiusPacket packet, boolean notify)
  {
    // return the identifier to the pool of available identifiers
    synchronized(identifiers)
    {
      // Releasing twice is harmless: the first release sets the packet to unusedIdentifier, so the
      // identifier never enters the pool twice.
      byte identifier = packet.getIdentifier();

      if (identifier == unusedIdentifier)
      {
        // already returned, return quietly
        return;
      }
      else
      {
        // set the identifier to unused
        packet.setIdentifier(unusedIdentifier);

        // put the identifier back into the pool
        Byte identifierToReuse = new Byte(identifier);
        identifiers.addLast(identifierToReuse);

        // notify any competitors for the pool
        if (notify)
            identifiers.notifyAll();
      }
    }
  }


  // ****************************************** //
  // ******   common methods internal  ******** //
  // ************************************* //

  /** Initialize the data members. */
  private final void initFields()
  {
    pending = new LinkedList();

    // use the shared system timer
    timer = Main.getSystemTimer();
    retryDelay = 0;

    identifiers = new LinkedList();

    overflowCount = 0;
  }

  // ****************************************** //
  // *************** constructors ************ //
  // ************************************** //
  RadiusQueue(String address, BoundedQueue queue)
  {
    initFields();

    // Log name is per peer address.
    log = LogWriter.getLogWriter("RadiusQueue-" + address, (byte) 50);

    // fill the pool of identifiers with ids 0..254 in order
    byte identifierPool = 0;  // start value == 0
    // maxIdentifier is 0xFE, so 255 identifiers go in: bytes 0..127, then -128..-2 as the byte
    // wraps, which is 0x00..0xFE unsigned. 0xFF is never included.
    for (int i = 0; i <= maxIdentifier; i++)
    {
      Byte oneIdentifier = new Byte(identifierPool);
      identifiers.add(oneIdentifier);

      identifierPool++; // next identifier
    }

    this.queue = queue;
  }
}
