package net.jalnero.smgt.sae.sae;

/*  * The ScheduledTime data structure describes a particular time or  * timeframe during which a schedule entry is valid.  
*/
public final class ScheduledTime implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * Both time specs default to null, so a default-built value carries no time until both are set.
   */
  public net.jalnero.smgt.sae.sae.TimeSpec firstTimeSpec = null;
  public net.jalnero.smgt.sae.sae.TimeSpec secondTimeSpec = null;

  public ScheduledTime ()
  {
  } // ctor

  public ScheduledTime (net.jalnero.smgt.sae.sae.TimeSpec _firstTimeSpec, net.jalnero.smgt.sae.sae.TimeSpec _secondTimeSpec)
  {
    firstTimeSpec = _firstTimeSpec;
    secondTimeSpec = _secondTimeSpec;
  } // ctor

} // class ScheduledTime
