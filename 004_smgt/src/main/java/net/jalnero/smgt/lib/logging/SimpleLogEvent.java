package net.jalnero.smgt.lib.logging;

import java.util.Date;

/**
 * <b>Standard logging event.</b><p>
 *
 *   This class defines the required members of a generic logging event
 *   and provides basic data members.<p>
 *
 * <b>ROLE.</b>
 *   This class represents the data records layed out in the logging filters
 *   concept.
 *
 * <b>USAGE.</b>
 *   Just create an instance and fill it through its set*****() methods.
 *
 */
public class SimpleLogEvent extends LogEvent{

  //-----------------
  // MEMBERS
  //-----------------
  /*
   * the log record content (message text)
   */
  protected String  message;
  /*
   * the event date (time of creation, can be changed if needed)
   */
  protected Date    time;
  /*
   * the event priority
   */
  protected byte    prio;
  /*
   * the originating thread reference
   */
  protected Thread  thread;
  /**
   * Optional group label. It is null unless setGroup is called.
   */
  protected String   group;

  //----------
  // METHODS
  //----------

/**
 * Get message from this event.
 *
 * @return event message.
 *
 */
  public String getMessage()
       { return message; }

/**
 * set message in this event.
 *
 * @param msg event message
 *
 */
  public void setMessage(String msg)
  {  message=msg; }

  public String getGroup()
  { return group;
  }

  public void setGroup(String group)
   {
     this.group=group;
   }

/**
 * get date in this event.
 *
 * @return event date/time.
 *
 */
  public Date getDate()
       { return time; }

/**
 * set date in this event.
 *
 * @param when event date
 *
 */
  public void setDate(Date when)
  {  time=when; }

/**
 * get priority from this event.
 *
 * @return event prio
 *
 */
  public byte getPrio()
       { return prio; }

/**
 * set priority in this event.
 *
 * @param value event prio
 *
 */
  public void setPrio(byte value)
  {  prio= value; }

/**
 * get thread from this event.
 *
 * @return event thread
 *
 */
  public Thread getThread()
       { return thread; }

/**
 * set thread in this event.
 *
 * @param t event thread
 *
 */
  public void setThread(Thread t)
  {  thread=t; }


  //---------------------
  // INTERNALS
  //---------------------
/**
 * members initializer.
 */
  private final void initFields()
   {
     message=null;
     time = null;
     prio=0;
     thread=null;
     group=null;
   }

/**
 * create an empty logging event related to the specified event source.
 *
 * @param obj the event originator
 */
  public SimpleLogEvent(Object  obj)
    { super(obj);
      // initFields clears every member, so the time stamp and thread must be set after it or they
      // would be reset to null.
      initFields();
      // The time stamp is taken at construction, not when the event is logged. setDate can replace
      // it.
      time = new Date(); // set time stamp to now (can be changed)
      // The thread recorded is the one constructing the event.
      thread=Thread.currentThread(); // by default thread context is set to current thread
    }

}
