/*
 * Marshals the SubscriberId union, which holds exactly one of nine alternatives selected by a
 * SubscriberIdType discriminator. On the wire the discriminator goes first as a long, followed
 * only by the value of the selected branch, so write and read must keep their case lists in step.
 * type() builds the union TypeCode lazily, once, and reuses it; it draws on the TypeCodes of the
 * branch helpers and of SubscriberIdTypeHelper. insert and extract move the same encoding through
 * an Any's streams.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberIdHelper {
  public static final void insert(final org.omg.CORBA.Any any,final SubscriberId that)
  {
    // The Any's type is set before its contents are written, so the Any describes a SubscriberId
    // union.
    any.type(type());
    write (any.create_output_stream(),that);
  }

  public static final SubscriberId extract(final org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type;
  public static final org.omg.CORBA.TypeCode type()
  {
    if (_type == null)
    {
      // There is one member per enum constant and no default branch. The array is filled from
      // index 8 down to 0, ending with sessionId at index 0 and address at index 8.
      final org.omg.CORBA.UnionMember[] members = new org.omg.CORBA.UnionMember[9];
      // Each member's label is an Any holding the enum constant that selects it; a new Any is made
      // for every member.
      org.omg.CORBA.Any label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_ADDRESS);
      members[8] = new org.omg.CORBA.UnionMember(
        "address",
        label,
        TimedAddressHelper.type(),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_DN);
      // Bound 0 in create_string_tc means an unbounded string, as in the other string branches.
      members[7] = new org.omg.CORBA.UnionMember(
        "dn",
        label,
        org.omg.CORBA.ORB.init().create_string_tc(0),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_LOGIN_NAME);
      members[6] = new org.omg.CORBA.UnionMember(
        "login_name",
        label,
        org.omg.CORBA.ORB.init().create_string_tc(0),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_IF_NAME);
      members[5] = new org.omg.CORBA.UnionMember(
        "if_name",
        label,
        InterfaceNameHelper.type(),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_IF_INDEX);
      members[4] = new org.omg.CORBA.UnionMember(
        "if_index",
        label,
        InterfaceIndexHelper.type(),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_PRIMARY_USER_NAME);
      members[3] = new org.omg.CORBA.UnionMember(
        "primary_user_name",
        label,
        org.omg.CORBA.ORB.init().create_string_tc(0),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_ADDR_IF_NAME);
      members[2] = new org.omg.CORBA.UnionMember(
        "addr_if_name",
        label,
        AddrInterfaceNameHelper.type(),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_TUNNEL_SESSION);
      members[1] = new org.omg.CORBA.UnionMember(
        "tunnel_session",
        label,
        TunnelSessionHelper.type(),
        null
      );
      label = org.omg.CORBA.ORB.init().create_any();
      net.jalnero.smgt.sae.sae.SubscriberIdTypeHelper.insert(label,SubscriberIdType.SIT_SESSIONID);
      members[0] = new org.omg.CORBA.UnionMember(
        "sessionId",
        label,
        org.omg.CORBA.ORB.init().create_string_tc(0),
        null
      );
      // The discriminator TypeCode is the SubscriberIdType enum, so the labels and the
      // discriminator share one type.
      _type = org.omg.CORBA.ORB.init().create_union_tc(
        net.jalnero.smgt.sae.sae.SubscriberIdHelper.id(),
        "SubscriberId",
        SubscriberIdTypeHelper.type(),
        members
      );
    }
    return _type;
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/SubscriberId:1.0";
  }

  public static final SubscriberId read(final org.omg.CORBA.portable.InputStream istream)
  {
    final SubscriberId result = new SubscriberId();
    // from_int turns the long back into the enum constant, and the switch picks which single
    // branch to read next.
    switch(SubscriberIdType.from_int(istream.read_long()).value())
    {
      case SubscriberIdType._SIT_ADDRESS:
        // Non-string branches are read by their own helpers, starting at the stream position right
        // after the discriminator.
        result.address(TimedAddressHelper.read(istream));
        return result;
      case SubscriberIdType._SIT_DN:
        result.dn(istream.read_string());
        return result;
      case SubscriberIdType._SIT_LOGIN_NAME:
        result.login_name(istream.read_string());
        return result;
      case SubscriberIdType._SIT_IF_NAME:
        result.if_name(InterfaceNameHelper.read(istream));
        return result;
      case SubscriberIdType._SIT_IF_INDEX:
        result.if_index(InterfaceIndexHelper.read(istream));
        return result;
      case SubscriberIdType._SIT_PRIMARY_USER_NAME:
        result.primary_user_name(istream.read_string());
        return result;
      case SubscriberIdType._SIT_ADDR_IF_NAME:
        result.addr_if_name(AddrInterfaceNameHelper.read(istream));
        return result;
      case SubscriberIdType._SIT_TUNNEL_SESSION:
        result.tunnel_session(TunnelSessionHelper.read(istream));
        return result;
      case SubscriberIdType._SIT_SESSIONID:
        result.sessionId(istream.read_string());
        return result;
    }
    // This is reached only when the discriminator matches none of the nine cases; in that case no
    // branch setter has been called on the new instance.
    return result;
  }

  public static final void write(final org.omg.CORBA.portable.OutputStream ostream,final SubscriberId value)
  {
    // The discriminator is written first so that read can choose the branch before consuming any
    // branch data.
    ostream.write_long(value.discriminator().value());
    switch(value.discriminator().value())
    {
      case SubscriberIdType._SIT_ADDRESS:
       TimedAddressHelper.write(ostream,value.address());
        break;
      case SubscriberIdType._SIT_DN:
       // Example: a dn union writes its SIT_DN discriminator as one long and then a single string,
       // with nothing for the other eight branches.
       ostream.write_string(value.dn());
        break;
      case SubscriberIdType._SIT_LOGIN_NAME:
       ostream.write_string(value.login_name());
        break;
      case SubscriberIdType._SIT_IF_NAME:
       InterfaceNameHelper.write(ostream,value.if_name());
        break;
      case SubscriberIdType._SIT_IF_INDEX:
       InterfaceIndexHelper.write(ostream,value.if_index());
        break;
      case SubscriberIdType._SIT_PRIMARY_USER_NAME:
       ostream.write_string(value.primary_user_name());
        break;
      case SubscriberIdType._SIT_ADDR_IF_NAME:
       AddrInterfaceNameHelper.write(ostream,value.addr_if_name());
        break;
      case SubscriberIdType._SIT_TUNNEL_SESSION:
       TunnelSessionHelper.write(ostream,value.tunnel_session());
        break;
      case SubscriberIdType._SIT_SESSIONID:
       ostream.write_string(value.sessionId());
        break;
    }
  }

}
