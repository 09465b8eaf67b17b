package net.jalnero.smgt.sae.sae;

/**
 * Wraps one AddrInterfaceName as a Streamable holder. It delegates its TypeCode, reading and
 * writing to AddrInterfaceNameHelper, and _read replaces the held value with a newly read struct.
 */
public final class AddrInterfaceNameHolder implements org.omg.CORBA.portable.Streamable {
  public net.jalnero.smgt.sae.sae.AddrInterfaceName value = null;
  public AddrInterfaceNameHolder() {
  }
  public AddrInterfaceNameHolder(final net.jalnero.smgt.sae.sae.AddrInterfaceName initial) {
    value = initial;
  }
  public org.omg.CORBA.TypeCode _type() {
    return net.jalnero.smgt.sae.sae.AddrInterfaceNameHelper.type();
  }
  public void _read(final org.omg.CORBA.portable.InputStream in) {
    value = net.jalnero.smgt.sae.sae.AddrInterfaceNameHelper.read(in);
  }
  public void _write(final org.omg.CORBA.portable.OutputStream out) {
    net.jalnero.smgt.sae.sae.AddrInterfaceNameHelper.write(out, value);
  }
}
