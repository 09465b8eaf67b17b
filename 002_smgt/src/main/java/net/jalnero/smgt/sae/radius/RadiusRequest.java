package net.jalnero.smgt.sae.radius;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import java.util.TimerTask;

/**
 * A RADIUS request which is retransmitted by the timer until it is acked.
 */
public class RadiusRequest extends TimerTask {
  /**
   * State codes; setState treats TIMEOUT and FAILED as final and removes the request.
   */
  public static final byte STATE_NEW       = 0;
  public static final byte STATE_SENT      = 1;
  public static final byte STATE_ACKED     = 2;
  public static final byte STATE_RETRY     = 3;
  public static final byte STATE_TIMEOUT   = 4;
  public static final byte STATE_FAILED    = 5;
  public static final byte STATE_CANCELLED = 6;

  public static final byte PRIORITY_LOW    = 0;
  public static final byte PRIORITY_NORMAL = 1;
  public static final byte PRIORITY_HIGH   = 2;
  
  public static final byte MAX_LENGTH=64;

  /** The type of the request. */
  public byte type;

  /** The the packet of this request. */
  RadiusPacket packet;

  /** The client this request is going to. */
  private RadiusPeer client;

  /** The number of retransmits. */
  private int retries;

  /** The time in milliseconds when this packet was created. */
  private long createdTime;

  /** Milliseconds after to wait before timing out the packet. */
  private long timeout;

  /** State of this packet. */
  private byte state;

  /** Response packet associated with this request. */
  private RadiusPacket response;

  /** PeerGroup that i belong to */
  private RadiusPeerGroup owner;

  /** Queue and queued status of this request */
  private RadiusQueue queue;
  private boolean queued;

  /** time when the request was most recently sent */
  private long sendTime;

  // ****************************************** //
  // ************** response methods ******** //
  // ************************************* //

  /**
   * Set the response for this request.
   */
  public void setResponse(RadiusPacket response) {
    this.response = response;
  }

  /** Gets the response from this request. */
  public RadiusPacket getResponse() {
    return response;
  }


  // ****************************************** //
  // ************** general methods ********* //
  // ************************************* //

  /** Returns the request type */
  public byte getType() {
    return type;
  }

  /** Add another retry to the queue entry. */
  public void incrementRetries() {
    retries++;
  }  //incrementRetires

  /** Get how many times this entry has been retried. */
  public int getRetries() {
    return retries;
  }  //getRetries

  /**
   * Get the time when this packet was created.
   * The time stamp is taken by the System.currentMillis method.
   */
  public long getCreatedTime() {
    return createdTime;
  }

  /** Sets the state of the RadiusRequest */
  public void setState(byte state) {
    this.state = state;

    // A final state removes the request from pending with cancel, which stops the timer and frees
    // the identifier.
    if (state == STATE_TIMEOUT || state == STATE_FAILED)
    {
      // remove the request from the queue. don't use the timer again.
      if (queue != null)
      {
        queue.removeRequest(this,true);
      }
    }
  }

  /** Gets the state of the RadiusRequest */
  public byte getState() {
    return state;
  }

  /** Get the packet for this request. */
  public RadiusPacket getPacket() {
    return packet;
  }

  /** Set the client that this request is going to. */
  public void setClient(RadiusPeer client) {
    this.client = client;
  }

  /** Get the client that this request is going to. */
  public RadiusPeer getClient() {
    return client;
  }

  /** Retry this entry using the executor of the owner. */
  public void run()
  {
    // Called on the shared timer thread. The work is handed to the owner's executor so a slow
    // dispatch does not delay other timers.
    try
    {
      owner.getPooledExecutor().execute(new RequestTask(this,owner));
    }
    catch (InterruptedException e)
    {
    }
  }

  /**
   * Retry the entry using the given PooledExecutor.
   */
  public void submitTo(PooledExecutor queue)
  {
    try
    {
      // An interrupted execute drops only this attempt; a timer-driven request will still fire
      // again at the next period.
      queue.execute(new RequestTask(this,owner));
    }
    catch (InterruptedException e)
    {
      // just ignore this task
    }
  }

  /**
   * Two radius requests are equal, if the packets
   * carried as payload are equal.  Used to remove
   * a request from the queue.
   */
  public boolean equals(Object o) {
    // Equality by packet lets pending.remove and ack matching find a request by its packet alone.
    RadiusRequest request = (RadiusRequest)o;
    return getPacket().equals(request.getPacket());
  }

  /** Sets the timeout for this packet in milliseconds. */
  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  /** Gets the timeout for this packet in milliseconds. */
  public long getTimeout() {
    return timeout;
  }

  /** Gets the queue reference */
  RadiusQueue getQueue()
  {
    return queue;
  }

  /** Sets the queue */
  void setQueue(RadiusQueue queue)
  {
    this.queue = queue;
  }

  /** Sets the queued field */
  void setQueued(boolean queued)
  {
    this.queued = queued;
  }

  /** Gets the queued field */
  boolean isQueued()
  {
    return queued;
  }
  
  /** get Send time */
  public long getSendTime() {
    return sendTime;
  }

  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }

  // ****************************************** //
  // ******   common methods internal  ******** //
  // ************************************* //

  /** Initialize the data members */
  private final void initFields()
  {
    type = 0;
    client = null;
    retries = 0;
    createdTime = 0l;
    timeout = 0;
    state = 0;
    response = null;
    owner = null;
    queue = null;
    queued = false;
    // -1 means the request has not been sent yet.
    sendTime = -1;
  }


  // ****************************************** //
  // *************** constructor ************ //
  // ************************************** //

  /** Initialize this event. */
  public RadiusRequest(byte type,
                       RadiusPacket packet,
                       RadiusPeerGroup owner) {
    initFields();

    this.packet  = packet;
    this.type = type;

    // Start time for the round trip recorded in RadiusQueue.handleAck.
    createdTime = System.currentTimeMillis();
    this.owner = owner;
  }


  // ****************************************** //
  // *************** inner class  *********** //
  // ************************************* //

  /** Event Executor for the request */
  private static class RequestTask implements Runnable
  {
    private RadiusRequest request;
    private RadiusPeerGroup owner;

    public void run()
    {
      // Runs on an executor thread, not the timer thread.
      owner.dispatchRequest(request);
    }

    RequestTask(RadiusRequest request, RadiusPeerGroup owner)
    {
      this.request = request;
      this.owner = owner;
    }
  }
}
