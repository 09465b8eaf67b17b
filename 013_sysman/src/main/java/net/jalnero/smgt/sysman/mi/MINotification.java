/*
 * Abstract CORBA value type carrying one notification: three int codes and two strings. _write and
 * _read marshal the public fields in one fixed order, and both sides of a connection must agree on
 * that order. Subclasses supply the Notification methods.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class MINotification
	implements org.omg.CORBA.portable.StreamableValue, Notification
{
	 public int trapID;
	 public int trapSeverity;
	 public int trapAction;
	 public String trapText;
	 public String trapParams;
    private String[] _truncatable_ids;
    public void _write(org.omg.CORBA.portable.OutputStream os) {
           // Field order here must match _read exactly: id, severity, action, text, then params.
           os.write_long(trapID);
           os.write_long(trapSeverity);
           os.write_long(trapAction);
           os.write_string(trapText);
           os.write_string(trapParams);
    }

    public void _read(org.omg.CORBA.portable.InputStream os) {
           trapID = os.read_long();
           trapSeverity = os.read_long();
           trapAction = os.read_long();
           trapText = os.read_string();
           trapParams = os.read_string();
    }
    /* (non-Javadoc)
     * @see org.omg.CORBA.portable.ValueBase#_truncatable_ids()
     */
    public String[] _truncatable_ids() {
           return _truncatable_ids;
    }
    /* (non-Javadoc)
     * @see org.omg.CORBA.portable.StreamableValue#_type()
     */
    public org.omg.CORBA.TypeCode _type() {
           return MINotificationHelper.type();
    }
        // Constructor
    public MINotification() {
           super();
        // Fills the truncatable ID list on every construction, so _truncatable_ids returns a
        // one-element array rather than null.
        this_();
    }
    private final void this_() {
           _truncatable_ids = new String[] {
                  "IDL:net/jalnero/smgt/sysman/mi/MINotification:1.0"
           };
    }
}
