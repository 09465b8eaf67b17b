package net.jalnero.smgt.sae.admin.command;

/**
 * Helper that moves CommandWithConfirmation values between CORBA streams and Any values as IDL
 * longs.
 */
public final class CommandWithConfirmationCodec
{

  // Internal storage of the IDL type code
  private static org.omg.CORBA.TypeCode typeCode = null;

  /**
  * Returns the IDL type associated with this helper class.
  * @return The <CODE>org.omg.CORBA.TypeCode</CODE> object that describes this IDL type.
  */
  public static final org.omg.CORBA.TypeCode getTypeCode ()
  {
    // Built on first use and then reused for every call.
    if (typeCode == null)
    {
      // The member names must stay in the same order as the integer values 0 to 7 in
      // CommandWithConfirmation. Peers decode a value by its position in this list.
      typeCode = org.omg.CORBA.ORB.init ().create_enum_tc ( net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec.getRepositoryId (), "CommandWithConfirmation", new java.lang.String[] { "CWC_DELETE_EQUIPMENT_REGISTRATION", "CWC_DELETE_LOGIN_REGISTRATION", "CWC_LOGOUT_USER_BY_DN", "CWC_LOGOUT_USER_BY_IP", "CWC_LOGOUT_USER_BY_LOGIN_NAME", "CWC_LOGOUT_USER_BY_SESSION_ID", "CWC_MODIFY_ROUTER_FAILOVER", "CWC_SHUTDOWN_ROUTER"} );
    }
    return typeCode;
  }

  /**
  * Inserts this helper class's IDL type into the <CODE>org.omg.CORBA.Any</CODE>.
  * @param a The <CODE>org.omg.CORBA.Any</CODE> into which to insert the IDL type.
  * @param that The IDL type associated with this helper class.
  */
  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.admin.command.CommandWithConfirmation that)
  {
    a.type (net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec.getTypeCode ());
    // The Any is given its type code before the value is written into its stream.
    net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec.write (a.create_output_stream (), that);
  }

  /**
  * Extracts the IDL type associated with this helper class from the <CODE>org.omg.CORBA.Any</CODE>.
  * @param a The <CODE>org.omg.CORBA.ANY</CODE> from which to extract the IDL type.
  * @return The IDL type associated with this helper class.
  */
  public static final net.jalnero.smgt.sae.admin.command.CommandWithConfirmation extract (org.omg.CORBA.Any a)
  {
    return net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec.read (a.create_input_stream ());
  }

  /**
  * This method returns the Repository ID associated with this helper class.
  * @return Repository ID of this IDL data type.
  */
  public static final java.lang.String getRepositoryId ()
  {
    // Both ends must use the same repository id for values to be recognised.
    return "IDL:smgt.jalnero.net/admin/Admin/CommandWithConfirmation:1.0";
  }

  /**
  * Reads the IDL type associated with this helper class from the input stream.
  * @param input The stream from which to read the IDL type.
  * @return The IDL type associated with this helper class.
  */
  public static final net.jalnero.smgt.sae.admin.command.CommandWithConfirmation read (org.omg.CORBA.portable.InputStream input)
  {
    // Unknown wire values make from_int throw BAD_PARAM rather than return null.
    return net.jalnero.smgt.sae.admin.command.CommandWithConfirmation.from_int (input.read_long ());
  }

  /**
  * Writes the IDL type associated with this helper class to the output stream.
  * @param output The stream to which to write the IDL type.
  * @param value The IDL type to write.
  */
  public static final void write (org.omg.CORBA.portable.OutputStream output, net.jalnero.smgt.sae.admin.command.CommandWithConfirmation value)
  {
    // Only the integer is sent. A null value throws NullPointerException here.
    output.write_long (value.value ());
  }

}
