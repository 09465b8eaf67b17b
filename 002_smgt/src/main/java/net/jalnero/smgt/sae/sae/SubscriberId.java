/*
 * Holds a union: one discriminator plus one slot for each key kind. Each setter stores its value
 * and switches the discriminator to its own kind, and each getter returns its slot only while the
 * discriminator names that kind. Setting a different kind leaves the earlier slot's value in
 * place, but its getter can no longer reach it. Kinds are compared by identity against the shared
 * SubscriberIdType constants.
 */
package net.jalnero.smgt.sae.sae;

/**
 * The key a subscriber is looked up by: exactly one of its members, picked by the discriminator.
 * A new instance has a null discriminator, so every getter throws BAD_OPERATION until a setter has run.
 */
public final class SubscriberId implements org.omg.CORBA.portable.IDLEntity
{
    /**
     * Names the only slot whose getter answers; every setter overwrites it.
     */
    private SubscriberIdType discriminator;
    private TimedAddress address;
    private String dn;
    private String login_name;
    private InterfaceName if_name;
    private InterfaceIndex if_index;
    private String primary_user_name;
    private AddrInterfaceName addr_if_name;
    private TunnelSession tunnel_session;
    private String sessionId;
    private String sessionHandle;
    public SubscriberId () {}
    /**
     * Unlike the member getters, this never throws; on a fresh instance it returns null.
     */
    public final SubscriberIdType discriminator ()
    {
        return discriminator;
    }
    public final TimedAddress address ()
    {
        // != compares references. This works because SubscriberIdType hands out shared constants,
        // and it keeps doing so after deserialization through readResolve.
        if (this.discriminator != SubscriberIdType.SIT_ADDRESS)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return address;
    }
    public final void address (TimedAddress value)
    {
        // A setter accepts null and still switches the kind. Example: after dn("a") and then
        // login_name("b"), dn() throws BAD_OPERATION even though the dn field still holds "a".
        discriminator = SubscriberIdType.SIT_ADDRESS;
        address = value;
    }
    public final String dn ()
    {
        if (this.discriminator != SubscriberIdType.SIT_DN)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return dn;
    }
    public final void dn (String value)
    {
        discriminator = SubscriberIdType.SIT_DN;
        dn = value;
    }
    public final String login_name ()
    {
        if (this.discriminator != SubscriberIdType.SIT_LOGIN_NAME)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return login_name;
    }
    public final void login_name (String value)
    {
        discriminator = SubscriberIdType.SIT_LOGIN_NAME;
        login_name = value;
    }
    public final InterfaceName if_name ()
    {
        if (this.discriminator != SubscriberIdType.SIT_IF_NAME)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return if_name;
    }
    public final void if_name (InterfaceName value)
    {
        discriminator = SubscriberIdType.SIT_IF_NAME;
        if_name = value;
    }
    public final InterfaceIndex if_index ()
    {
        if (this.discriminator != SubscriberIdType.SIT_IF_INDEX)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return if_index;
    }
    public final void if_index (InterfaceIndex value)
    {
        discriminator = SubscriberIdType.SIT_IF_INDEX;
        if_index = value;
    }
    public final String primary_user_name ()
    {
        if (this.discriminator != SubscriberIdType.SIT_PRIMARY_USER_NAME)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return primary_user_name;
    }
    public final void primary_user_name (String value)
    {
        discriminator = SubscriberIdType.SIT_PRIMARY_USER_NAME;
        primary_user_name = value;
    }
    public final AddrInterfaceName addr_if_name ()
    {
        if (this.discriminator != SubscriberIdType.SIT_ADDR_IF_NAME)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return addr_if_name;
    }
    public final void addr_if_name (AddrInterfaceName value)
    {
        discriminator = SubscriberIdType.SIT_ADDR_IF_NAME;
        addr_if_name = value;
    }
    public final TunnelSession tunnel_session ()
    {
        if (this.discriminator != SubscriberIdType.SIT_TUNNEL_SESSION)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return tunnel_session;
    }
    public final void tunnel_session (TunnelSession value)
    {
        discriminator = SubscriberIdType.SIT_TUNNEL_SESSION;
        tunnel_session = value;
    }
    public final String sessionId ()
    {
        if (this.discriminator != SubscriberIdType.SIT_SESSIONID)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return sessionId;
    }
    public final void sessionId (String value)
    {
        discriminator = SubscriberIdType.SIT_SESSIONID;
        sessionId = value;
    }
    public final String sessionHandle ()
    {
        if (this.discriminator != SubscriberIdType.SIT_SESSION_HANDLE)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return sessionHandle;
    }
    public final void sessionHandle (String value)
    {
        discriminator = SubscriberIdType.SIT_SESSION_HANDLE;
        sessionHandle = value;
    }
}
