/*
 * Valuetype contract whose instances report their class name through getClassName.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ValueBase;

public interface Notification
	extends ValueBase
{
  public  java.lang.String getClassName();
}
