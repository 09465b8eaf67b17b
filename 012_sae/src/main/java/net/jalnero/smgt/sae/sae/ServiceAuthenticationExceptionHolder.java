/*
 * Wraps one ServiceAuthenticationException in a mutable Streamable holder so CORBA out and inout
 * parameters can pass it. Reading, writing and the TypeCode all go through
 * ServiceAuthenticationExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class ServiceAuthenticationExceptionHolder implements org.omg.CORBA.portable.Streamable{
  public net.jalnero.smgt.sae.sae.ServiceAuthenticationException value = null;

  public ServiceAuthenticationExceptionHolder (){
  }
  public ServiceAuthenticationExceptionHolder(final net.jalnero.smgt.sae.sae.ServiceAuthenticationException initialValue)
  {
    value = initialValue;
  }
  public final void _read(final org.omg.CORBA.portable.InputStream istream)
  {
    // Replaces the held value with the newly unmarshalled exception rather than filling in the old
    // instance.
    value = net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(istream);
  }

  public final void _write(final org.omg.CORBA.portable.OutputStream ostream)
  {
    net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.write(ostream,value);
  }

  public final org.omg.CORBA.TypeCode _type()
  {
    return net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.type();
  }

}
