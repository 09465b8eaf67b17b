/*
 * Streamable box around one CongestionPointState: _read sets value from the stream, _write sends
 * the current value, and _type reports the helper's enum TypeCode.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class CongestionPointStateHolder
    implements org.omg.CORBA.portable.Streamable
{
    public CongestionPointState value;

    public CongestionPointStateHolder()
    {
    }

    public CongestionPointStateHolder(CongestionPointState initial)
    {
	value = initial;
    }

    public org.omg.CORBA.TypeCode _type()
    {
	return CongestionPointStateHelper.type();
    }

    public void _read(org.omg.CORBA.portable.InputStream in)
    {
	// Any number other than 0 or 1 on the stream throws BAD_PARAM here.
	value = CongestionPointStateHelper.read(in);
    }

    public void _write(org.omg.CORBA.portable.OutputStream out)
    {
	CongestionPointStateHelper.write(out,value);
    }
}
