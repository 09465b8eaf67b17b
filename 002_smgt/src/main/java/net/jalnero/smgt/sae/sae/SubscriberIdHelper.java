/*
 * Marshals the SubscriberId union, which holds one of ten alternatives chosen by a
 * SubscriberIdType discriminator. write sends the discriminator as a long and then only the
 * selected branch, handing structured branches to their helpers and writing the rest as strings.
 * read reverses this by decoding the discriminator and filling the matching branch through the
 * union's setter. type() builds a union TypeCode whose members are tied to discriminator values by
 * Any labels from SubscriberIdTypeHelper, so read, write and type() must change together when a
 * branch is added.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

public final class SubscriberIdHelper
{
  /**
   * Cached union TypeCode; null until type() first runs.
   */
  private static TypeCode subscriberIdTypeCode;


  public static final void insert(Any any, SubscriberId value)
  {
    any.type(type());
    write(any.create_output_stream(),value);
  }

  public static final SubscriberId extract(Any any)
  {
    return read(any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/SubscriberId:1.0";
  }

  public static final SubscriberId read(org.omg.CORBA.portable.InputStream _in)
  {
    // The new union is filled by the one branch setter that the discriminator read next selects.
    SubscriberId result = new SubscriberId();
    // The long is mapped through SubscriberIdType.from_int and back to its int value so the switch
    // can use the _SIT_ constants; for example, when the first long matches _SIT_DN, one string
    // follows and becomes the dn branch.
    switch (SubscriberIdType.from_int(_in.read_long()).value())
    {
    case SubscriberIdType._SIT_ADDRESS:
      result.address(TimedAddressHelper.read(_in));
      break;
    case SubscriberIdType._SIT_DN:
      result.dn(_in.read_string());
      break;
    case SubscriberIdType._SIT_LOGIN_NAME:
      result.login_name(_in.read_string());
      break;
    case SubscriberIdType._SIT_IF_NAME:
      result.if_name(InterfaceNameHelper.read(_in));
      break;
    case SubscriberIdType._SIT_IF_INDEX:
      result.if_index(InterfaceIndexHelper.read(_in));
      break;
    case SubscriberIdType._SIT_PRIMARY_USER_NAME:
      result.primary_user_name(_in.read_string());
      break;
    case SubscriberIdType._SIT_ADDR_IF_NAME:
      result.addr_if_name(AddrInterfaceNameHelper.read(_in));
      break;
    case SubscriberIdType._SIT_TUNNEL_SESSION:
      result.tunnel_session(TunnelSessionHelper.read(_in));
      break;
    case SubscriberIdType._SIT_SESSIONID:
      result.sessionId(_in.read_string());
      break;
    case SubscriberIdType._SIT_SESSION_HANDLE:
      result.sessionHandle (_in.read_string());
      break;
    }
    return result;
  }

  public static final void write(org.omg.CORBA.portable.OutputStream _out, SubscriberId value)
  {
    // The discriminator goes first so that read can choose the branch before decoding its
    // contents.
    _out.write_long(value.discriminator().value());
    // Each case writes only the payload of the active branch, with the same helper or string call
    // that read uses for that case.
    switch (value.discriminator().value())
    {
    case SubscriberIdType._SIT_ADDRESS:
      TimedAddressHelper.write(_out,value.address());
      break;
    case SubscriberIdType._SIT_DN:
      _out.write_string (value.dn ());
      break;
    case SubscriberIdType._SIT_LOGIN_NAME:
      _out.write_string (value.login_name ());
      break;
    case SubscriberIdType._SIT_IF_NAME:
      InterfaceNameHelper.write(_out,value.if_name());
      break;
    case SubscriberIdType._SIT_IF_INDEX:
      InterfaceIndexHelper.write(_out,value.if_index());
      break;
    case SubscriberIdType._SIT_PRIMARY_USER_NAME:
      _out.write_string (value.primary_user_name ());
      break;
    case SubscriberIdType._SIT_ADDR_IF_NAME:
      AddrInterfaceNameHelper.write(_out,value.addr_if_name());
      break;
    case SubscriberIdType._SIT_TUNNEL_SESSION:
      TunnelSessionHelper.write(_out,value.tunnel_session());
      break;
    case SubscriberIdType._SIT_SESSIONID:
      _out.write_string (value.sessionId ());
      break;
    case SubscriberIdType._SIT_SESSION_HANDLE:
      _out.write_string (value.sessionHandle ());
      break;
    }
  }

  public static final TypeCode type()
  {
    if (subscriberIdTypeCode == null)
    {
      // There are ten entries, one per SubscriberIdType value; their array position does not
      // matter because each member carries its own label.
      org.omg.CORBA.UnionMember[] _members = new org.omg.CORBA.UnionMember[10];
      Any _anycomputed;

      // Add sessionHandle to union
      _anycomputed = ORB.init().create_any();
      // The label Any holds the enum constant that selects this member, encoded by
      // SubscriberIdTypeHelper; each block below repeats this pattern with a fresh Any, so no two
      // members share a label object.
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_SESSION_HANDLE);
      _members[0] = new org.omg.CORBA.UnionMember("sessionHandle", _anycomputed, ORB.init().create_string_tc(0), null);

      // Add sessionId to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_SESSIONID);
      _members[1] = new org.omg.CORBA.UnionMember("sessionId", _anycomputed, ORB.init().create_string_tc(0), null);

      // Add tunnel_session to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_TUNNEL_SESSION);
      // Structured branches take their member TypeCodes from their own helpers, while string
      // branches use an unbounded string TypeCode.
      _members[2] = new org.omg.CORBA.UnionMember("tunnel_session", _anycomputed, TunnelSessionHelper.type(), null);

      // Add addr_if_name to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_ADDR_IF_NAME);
      _members[3] = new org.omg.CORBA.UnionMember("addr_if_name", _anycomputed,AddrInterfaceNameHelper.type(), null);

      // Add primary_user_name to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_PRIMARY_USER_NAME);
      _members[4] = new org.omg.CORBA.UnionMember("primary_user_name", _anycomputed, ORB.init().create_string_tc(0), null);

      // Add if_index to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_IF_INDEX);
      _members[5] = new org.omg.CORBA.UnionMember("if_index", _anycomputed, InterfaceIndexHelper.type(), null);

      // Add if_name to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_IF_NAME);
      _members[6] = new org.omg.CORBA.UnionMember("if_name", _anycomputed,InterfaceNameHelper.type(), null);

      // Add login_name to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_LOGIN_NAME);
      _members[7] = new org.omg.CORBA.UnionMember("login_name", _anycomputed, ORB.init().create_string_tc(0), null);

      // Add dn to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_DN);
      _members[8] = new org.omg.CORBA.UnionMember("dn", _anycomputed, ORB.init().create_string_tc(0), null);

      // Add address to union
      _anycomputed = ORB.init().create_any();
      SubscriberIdTypeHelper.insert(_anycomputed,SubscriberIdType.SIT_ADDRESS);
      _members[9] = new org.omg.CORBA.UnionMember("address", _anycomputed, TimedAddressHelper.type(), null);

      // The discriminator type passed here is the enum TypeCode, which matches the labels inserted
      // above.
      subscriberIdTypeCode = ORB.init().create_union_tc(id(),
        "SubscriberId",
        SubscriberIdTypeHelper.type(),
        _members);
    }

    return subscriberIdTypeCode;
  }
}
