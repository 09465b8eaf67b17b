/*
 * Holds a string array as a Streamable so it can travel as a CORBA out or inout parameter, leaving
 * encoding and the TypeCode to StringSeqHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class StringSeqHolder implements org.omg.CORBA.portable.Streamable{
  public String[] value = null;

  public StringSeqHolder (){
  }
  public StringSeqHolder(final String[] initialValue)
  {
    value = initialValue;
  }
  public final void _read(final org.omg.CORBA.portable.InputStream istream)
  {
    // Each read installs a new array in place of the old one.
    value = net.jalnero.smgt.sae.sae.StringSeqHelper.read(istream);
  }

  public final void _write(final org.omg.CORBA.portable.OutputStream ostream)
  {
    net.jalnero.smgt.sae.sae.StringSeqHelper.write(ostream,value);
  }

  public final org.omg.CORBA.TypeCode _type()
  {
    return net.jalnero.smgt.sae.sae.StringSeqHelper.type();
  }

}
