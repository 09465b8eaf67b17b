package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.service.ServiceFragment;
import net.jalnero.smgt.sae.user.SubscriberRef;

/**
 * Keep-alive job for one fragment of an aggregate service session. Keeps a
 * reference count of its users.
 */
class AggregateFragmentSession extends KeepAliveJob {

	protected ServiceFragment					fragment2;
	protected AggregateServiceSession	aggregateSession;
	private int										referenceCount;

	/**
	 ** Reports the inactive fragment to the aggregate session, unless the
	 ** aggregate session is in state 2 or 3.
	 */
	protected void handleKeepAliveFailure() {
		int sessionState = aggregateSession.getSessionState();
	  	if (    sessionState != 3
	  	    && sessionState != 2 ) {

			if (logger.isActive()) {
				StringBuffer sb = new StringBuffer();
				sb.append("Aggregate service session " )
					.append(session.getQualifiedSessionName())
					.append(" for user " )
					.append(session.getUserSession().getLoginName())
					.append(" detected that fragment session [")
					.append(subscriptionName)
					.append("] for user represented by [")
					.append(fragment2.getSubscriberRefExpr())
					.append("] is not active. Will check the need to terminate aggregate session.")
					;
				logger.println(sb.toString());
			}
			// Called only outside states 3 and 2; the false argument is passed as is.
			aggregateSession.notifyDeactivation(fragment2, portId, false);
		}
	}

	/**
	 * Count accessors are synchronized so concurrent increments and decrements are not lost.
	 */
	synchronized int getReferenceCount() {
		return referenceCount;
	}

	synchronized void incrementReferenceCount() {
		referenceCount++;
	}

	/**
	 * The count never goes negative; decrementing at zero does nothing.
	 */
	synchronized void decrementReferenceCount() {
		if (referenceCount > 0)
			referenceCount--;
	}

	private final void resetState() {
		referenceCount = 0;
	}

	/**
	 *		Construct an AggregateFragmentSession object for the given service fragment of an
	 * aggregate service session. The reference count starts at one.
	 */
	AggregateFragmentSession(ServiceSession     theSession, 
	                         ServiceFragment    sf,
	                         int                keepaliveConfigSecondsInt
	                         )
	{
		super( theSession, keepaliveConfigSecondsInt, false );

		resetState();

		// Concatenated with no separator: RADIUS session id, then service name, then subscriber
		// reference expression, e.g. "S1" + "svc" + "ref" gives "S1svcref".
		savedRadiusSessionId = new StringBuffer()
													.append(	session.getRadiusSessionId())
													.append( 	sf.getServiceName())
													.append( 	sf.getSubscriberRefExpr())
													.toString();
		fragment2 = sf;
		// The session passed to the constructor must be an AggregateServiceSession, or this cast
		// throws ClassCastException.
		aggregateSession = (AggregateServiceSession)session;
		subscriptionName = fragment2.getServiceName();
		sessionName      = aggregateSession.getFragmentSessionName();

	  /**
	   ** Reuse the aggregate session's SubscriberRef for this fragment,
	   ** creating and registering one if none exists.
	   */
	  userRegistry = aggregateSession.getSubscriberRef(fragment2);
	  if (userRegistry == null) {
	    userRegistry= new SubscriberRef(fragment2, aggregateSession,aggregateSession.getEvaluatedExpression(fragment2));
	    // Registered on the aggregate session so later fragments for the same fragment reuse this
	    // reference.
	    aggregateSession.setSubscriberRef(fragment2, userRegistry);
	  }
	  // Set after resetState, so the creator holds the first reference.
	  referenceCount = 1;
	}
}
