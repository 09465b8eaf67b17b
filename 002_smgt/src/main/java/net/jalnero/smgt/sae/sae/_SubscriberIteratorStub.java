/*
 * Client proxy that fetches subscribers in chunks and releases the iterator; each call is either
 * sent to the remote object or made directly on a servant in the same process. next_n also sets
 * the caller's BooleanHolder, so the holder passed in must not be null. Neither operation declares
 * a user exception, so any application exception becomes a RuntimeException.
 */
package net.jalnero.smgt.sae.sae;


/**
 * Client proxy for SubscriberIterator: next_n returns a chunk and sets more from the reply.
 */
public class _SubscriberIteratorStub extends org.omg.CORBA.portable.ObjectImpl implements SubscriberIterator
{
  static final public java.lang.Class _opsClass = SubscriberIteratorOperations.class;

  private String[] repositoryIds = { "IDL:smgt.jalnero.net/sae/SubscriberIterator:1.0" };

  public String[] _ids()
  {
    return repositoryIds;
  }

  public Subscriber[] next_n(int count, org.omg.CORBA.BooleanHolder more)
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("next_n", true);
          // count is sent as an unsigned long with its bits unchanged, so a Java value of -1
          // arrives as 4294967295.
          _out.write_ulong(count);
          _in = _invoke(_out);
          // The returned sequence is read before the out boolean, since the reply carries the
          // result first and then the out parameter.
          Subscriber[] _result = SubscriberSeqHelper.read(_in);
          more.value = _in.read_boolean();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("next_n", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // In process, the servant receives the caller's own holder and sets its value directly.
          return ((SubscriberIteratorOperations)_so.servant).next_n(count, more);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  public void destroy()
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("destroy", true);
          // The reply carries nothing to read, but it is still released in finally.
          _in = _invoke(_out);
          return;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("destroy", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          ((SubscriberIteratorOperations)_so.servant).destroy();
          return;
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

}
