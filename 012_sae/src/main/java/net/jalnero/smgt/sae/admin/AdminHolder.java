/*
 * Carries an Admin reference for CORBA out and inout parameters, delegating reading, writing and
 * type lookup on the public value field to AdminHelper.
 */
package net.jalnero.smgt.sae.admin;

public final class AdminHolder implements org.omg.CORBA.portable.Streamable {

   public Admin value;

   public AdminHolder() {}

   public AdminHolder(final Admin value) {
      this.value = value;
   }

   public final void _read(final org.omg.CORBA.portable.InputStream input) {
      value = AdminHelper.read(input);
   }

   public final void _write(final org.omg.CORBA.portable.OutputStream output) {
      AdminHelper.write(output, value);
   }

   public final org.omg.CORBA.TypeCode _type() {
      return AdminHelper.type();
   }
}
