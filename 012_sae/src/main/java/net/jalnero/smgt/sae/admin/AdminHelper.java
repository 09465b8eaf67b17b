/*
 * Converts Admin references to and from CORBA Any values and streams, and narrows generic CORBA
 * objects to Admin. Reading and extracting both go through narrow, which casts directly when it
 * can and otherwise wraps the object's delegate in an _AdminStub.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class AdminHelper {

   // repository id of the Admin interface
   private static final String _id = "IDL:smgt.jalnero.net/admin/Admin:1.0";

   public static final void insert(org.omg.CORBA.Any any, final Admin entry) {
      any.insert_Object(entry);
   }

   public static final Admin extract(final org.omg.CORBA.Any any) {
      return AdminHelper.narrow(any.extract_Object());
   }

   /**
    * Builds the interface TypeCode on every call from the singleton ORB returned by ORB.init().
    */
   public static final TypeCode type() {
      return ORB.init().create_interface_tc(_id, "Admin");
   }

   public static final String id() {
      return _id;
   }

   public static final Admin read(final InputStream input) {
      return AdminHelper.narrow(input.read_Object());
   }

   public static final void write(final OutputStream output, final Admin entry) {
      output.write_Object(entry);
   }

   /**
    * Dispatches on runtime type: an Admin is returned as is, another CORBA object goes to the
    * checked narrow, and anything else, null included, raises BAD_PARAM.
    */
   public static final Admin narrow(final java.lang.Object obj) {
      if (obj instanceof Admin) {
         return (Admin)obj;
      }
      else if (obj instanceof org.omg.CORBA.Object) {
         return narrow((org.omg.CORBA.Object)obj);
      }
      else {
         throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
      }
   }

   public static final Admin narrow(final org.omg.CORBA.Object obj) {
      if (obj == null) {
         return null;
      }
      try {
         return (Admin)obj;
      }
      catch (final ClassCastException e) {
         // After a failed cast, the remote type is checked with _is_a; only a match gets a stub
         // sharing the object's delegate.
         if (obj._is_a("IDL:smgt.jalnero.net/admin/Admin:1.0")) {
            final _AdminStub stub = new _AdminStub();
            stub._set_delegate(((ObjectImpl)obj)._get_delegate());
            return stub;
         }
         throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
      }
   }

   /**
    * Like narrow but without the _is_a check, so any non-null object that fails the cast is
    * wrapped in a stub.
    */
   public static final Admin unchecked_narrow(final org.omg.CORBA.Object obj) {
      if (obj == null) {
         return null;
      }
      try {
         return (Admin)obj;
      }
      catch (final ClassCastException e) {
         final _AdminStub stub = new _AdminStub();
         stub._set_delegate(((ObjectImpl)obj)._get_delegate());
         return stub;
      }
   }
}
