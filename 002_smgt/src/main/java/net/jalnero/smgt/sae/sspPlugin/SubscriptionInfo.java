/*
 * Plain value struct holding two IDL long fields, sessionTimeout then interimTime, both zero
 * unless set by the two-argument constructor.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class SubscriptionInfo
    implements org.omg.CORBA.portable.IDLEntity
   {
     public int sessionTimeout = (int)0;
 public int interimTime = (int)0;

    public SubscriptionInfo()
    {
    } // ctor

    public SubscriptionInfo (int sessionTimeout, int interimTime)
    {
        this.sessionTimeout = sessionTimeout;
        this.interimTime = interimTime;
    } // ctor

} // class SubscriptionInfo
