/*
 * User exception thrown by getMember; its one data field, message, is what UnknownCommunityHelper
 * marshals.
 */
package net.jalnero.smgt.sae.community;

public final class UnknownCommunity extends org.omg.CORBA.UserException
{
  public String message = "";

  public UnknownCommunity ()
  {
    super(UnknownCommunityHelper.id());
  } // ctor

  public UnknownCommunity (String $reason, String _message)
  {
    // The reason text is only added to the local exception text after the ID; it is not marshaled.
    super(UnknownCommunityHelper.id() + " " + $reason);
    message = _message;
  } // ctor

  public UnknownCommunity (String _message)
  {
    super(UnknownCommunityHelper.id());
    message = _message;
  } // ctor

} // class UnknownCommunity
