package net.jalnero.smgt.sae.sae;

/**
 * Wraps a String array as a Streamable holder for the Arguments sequence. It delegates its
 * TypeCode, reading and writing to ArgumentsHelper, and _read replaces the held array.
 */
public final class ArgumentsHolder implements org.omg.CORBA.portable.Streamable {
  public java.lang.String[] value = null;
  public ArgumentsHolder() {
  }
  public ArgumentsHolder(final java.lang.String[] initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.ArgumentsHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.ArgumentsHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.ArgumentsHelper.write(out, value);
  }
}
