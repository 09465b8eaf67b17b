/*
 * Server-side skeleton for SubscriberIterator: subclasses supply next_n and destroy, and _invoke
 * routes each incoming request to them. Operation names map to case numbers through a static table
 * that is filled once when the class loads, and _this narrows the object reference obtained for
 * this servant.
 */
package net.jalnero.smgt.sae.sae;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;

public abstract class SubscriberIteratorPOA extends org.omg.PortableServer.Servant
	implements InvokeHandler, SubscriberIteratorOperations
{
	public SubscriberIterator _this()
	{
		return SubscriberIteratorHelper.narrow(_this_object());
	}

	public SubscriberIterator _this(ORB orb)
	{
		return SubscriberIteratorHelper.narrow(_this_object(orb));
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String opName,
		org.omg.CORBA.portable.InputStream _in,
		ResponseHandler rh) throws SystemException
	{
		OutputStream _out = null;
		// quick lookup of operation
		Integer opsIndex = (Integer)operationIndexes.get(opName);
		if (opsIndex == null)
		{
			throw new BAD_OPERATION(opName + " not found");
		}
		switch (opsIndex.intValue())
		{
		case 0: // next_n
		{
			// The count arrives as an unsigned long held in a Java int, so values above
			// Integer.MAX_VALUE appear negative.
			int count = _in.read_ulong();
			BooleanHolder finished = new BooleanHolder();
			_out = rh.createReply();
			// The reply carries the subscriber sequence first and then the finished flag set by
			// next_n, which is the order a client must read them in.
			SubscriberSeqHelper.write(_out,this.next_n(count,finished));
			_out.write_boolean(finished.value);
			break;
		}

		case 1: // destroy
		{
			_out = rh.createReply();
			this.destroy();
			break;
		}

		}
		return _out;
	}

	public String[] _all_interfaces(POA poa, byte[] objectId)
	{
		return repoIds;
	}

	private final void initRepoIds()
	{
		repoIds = new String[]{"IDL:smgt.jalnero.net/sae/SubscriberIterator:1.0"};
	}

	public SubscriberIteratorPOA()
	{
		initRepoIds();
	}

	private static final Hashtable operationIndexes = new Hashtable();
	static
	{
		operationIndexes.put("next_n",new Integer(0));
		operationIndexes.put("destroy",new Integer(1));
	}
	private String repoIds[];
}
