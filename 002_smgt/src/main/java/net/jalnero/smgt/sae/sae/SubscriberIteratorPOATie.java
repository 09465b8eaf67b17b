/*
 * Tie servant that forwards next_n and destroy to a separate SubscriberIteratorOperations object,
 * so an implementation can serve requests without extending SubscriberIteratorPOA. The delegate
 * can be replaced later through _delegate.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class SubscriberIteratorPOATie extends SubscriberIteratorPOA
{
	public SubscriberIterator _this()
	{
		return SubscriberIteratorHelper.narrow(_this_object());
	}

	public SubscriberIterator _this(ORB orb)
	{
		return SubscriberIteratorHelper.narrow(_this_object(orb));
	}

	public SubscriberIteratorOperations _delegate()
	{
		return delegate;
	}

	public void _delegate(SubscriberIteratorOperations delegate)
	{
		this.delegate = delegate;
	}

	public POA _default_POA()
	{
		// A POA given to the two-argument constructor takes precedence; otherwise the servant's
		// inherited default POA is used.
		if(defaultPoa != null)
		{
			return defaultPoa;
		}
		else
		{
			return super._default_POA();
		}
	}

	public Subscriber[] next_n(int count, BooleanHolder finished)
	{
		return delegate.next_n(count,finished);
	}

	public void destroy()
	{
		delegate.destroy();
	}

	public SubscriberIteratorPOATie(SubscriberIteratorOperations delegate)
	{
		this.delegate = delegate;
	}

	public SubscriberIteratorPOATie(SubscriberIteratorOperations delegate, POA poa)
	{
		this.delegate = delegate;
		this.defaultPoa = poa;
	}

	/**
	 * Target of every forwarded call, set by either constructor or by _delegate.
	 */
	private SubscriberIteratorOperations delegate;
	private POA defaultPoa;
}
