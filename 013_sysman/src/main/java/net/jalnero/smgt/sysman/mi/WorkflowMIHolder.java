/*
 * Holder for passing a WorkflowMI reference as an out or inout CORBA parameter; the ORB fills or
 * sends the public value field through _read and _write, which call WorkflowMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class WorkflowMIHolder implements Streamable
{
  public WorkflowMI value;

  public WorkflowMIHolder()
  {
  }

  public WorkflowMIHolder( WorkflowMI initial )
  {
    value = initial;
  }

  public final TypeCode _type()
  {
    return WorkflowMIHelper.type();
  }

  public final void _read(InputStream in)
  {
    value = WorkflowMIHelper.read(in);
  }

  public final void _write(OutputStream _out)
  {
    WorkflowMIHelper.write(_out,value);
  }

}
