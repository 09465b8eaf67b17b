package net.jalnero.smgt.sae.sae;

/*  * The ScheduleEntry data structure defines a single schedule entry.  
*/
public final class ScheduleEntry implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * id defaults to empty and the other fields to null, so a default-built entry must be filled in
   * before it is sent.
   */
  public String id = "";
  public net.jalnero.smgt.sae.sae.ScheduledTime schedTime = null;
  public net.jalnero.smgt.sae.sae.ActionExt actions[] = null;

  public ScheduleEntry ()
  {
  } // ctor

  public ScheduleEntry (String _id, net.jalnero.smgt.sae.sae.ScheduledTime _schedTime, net.jalnero.smgt.sae.sae.ActionExt[] _actions)
  {
    id = _id;
    schedTime = _schedTime;
    actions = _actions;
  } // ctor

} // class ScheduleEntry
