package net.jalnero.smgt.sae.router.junos;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterException;

import org.beepcore.beep.core.AbortChannelException;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.InputDataStreamAdapter;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.MessageStatus;
import org.beepcore.beep.core.ReplyListener;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StringOutputDataStream;

/**
 * Sends JUNOScript requests on one BEEP channel and blocks each caller until its RPY arrives, the
 * channel is interrupted, or the timeout elapses.
 */
public final class JunoScriptSubChannelHandler implements ReplyListener {
	
	/**
	 * Profile URI used to open the channel in the constructor.
	 */
	private static final String NAMESPACE          = "http://jalnero.net/beep/JUNOSCRIPT";

	private RpcReplyParser		owner;
	private LogWriter		errorLog;
	private LogWriter		traceLog;

	private int		timeout; // maximum timeout for a request

	private Channel		channel;
	/**
	 * Key with a null value means a request is waiting; a Message value means its reply arrived; a
	 * missing key means nobody waits, so the reply is dropped. Guarded by this object's monitor.
	 */
	private HashMap		pendingReplies; // map pending reply for each MSG no to the actual 
													// reply message (or null if reply not received yet)
	private boolean		interrupted;

	/**
	 * Handle a reply from a previously transmitted request
	 *
	 * @param reply	Reply
	 */
	public final void
	receiveRPY(Message reply) throws AbortChannelException {
		handleReply(reply);
	}

	/**
	 * Received ERR - should not happen on these channels!
	 *
	 * @param err	Error message
	 */
	public final void
	receiveERR(Message err) throws AbortChannelException {
		errorLog.println("Received unexpected ERR");
		throw new AbortChannelException("Cannot handle ERR message");
	}

	/**
	 * Received ANS - should not happen on these channels!
	 *
	 * @param ans	Answer message
	 */
	public final void
	receiveANS(Message ans) throws AbortChannelException {
		errorLog.println("Received unexpected ANS");
		throw new AbortChannelException("Cannot handle ANS message");
	}

	/**
	 * Received NUL - not handled!
	 *
	 * @param nul	Reply message
	 */
	public final void
	receiveNUL(Message nul) throws AbortChannelException {
		errorLog.println("Received unexpected NUL");
		throw new AbortChannelException("Cannot handle NUL message");
	}

	/**
	 * Synchronously send the supplied request, and wait for the reply
	 *
	 * @param xmlreq    The request
	 * @return	An input stream containing the reply
	 */
	final synchronized InputStream
    sendRequest(String xmlreq, int timeoutInSeconds) throws RouterException {

		// The method is synchronized, but wait() releases the monitor, so several requests can be
		// outstanding at once and handleReply can store replies.
		MessageStatus status = null;
		StringOutputDataStream rpcreq = new StringOutputDataStream(xmlreq);
		rpcreq.setContentType("application/beep+xml");

		try {
			// send the request
			status = channel.sendMSG(rpcreq, this);
			if (traceLog.isActive())
				traceLog.println("Sent MSG no = " + status.getMsgno()
					+ ", content = " + xmlreq);
		} catch (BEEPException e) { // send failed
			throw new RouterException("Unable to send message due to " + e);
		} catch (RuntimeException e) {
			throw new RouterException("Exception while sending a message: " + e);
		}

		Integer msgno = new Integer(status.getMsgno());

		// Marked only after sending. This is safe because handleReply needs the same monitor and
		// cannot run until this thread waits.
		pendingReplies.put(msgno, null); // mark for reply

		// wait until one of the following happens:
		//    i)  our reply arrives
		//    ii) an interrupt is received  
		//    iii) we time out
		long start_time = System.currentTimeMillis();
		long end_time = -1;
		Message reply = null;

        // -1 selects the handler's configured timeout for the first wait.
        long wait_time = timeout;
        if( timeoutInSeconds != -1 ) {
            wait_time = timeoutInSeconds * 1000L;
        }
        long limit = wait_time;

		try {
			// Looping is needed because wait() can return spuriously or on notifyAll for another
			// message number; each pass rechecks interrupt, reply and elapsed time.
			while (true) { // keep waiting until one of the 3 events occur
		
				this.wait(wait_time);

				// check if interrupted
				if (interrupted) {
					// The interrupt is checked before the reply, so an already arrived reply is
					// discarded. The flag is never cleared, so later requests on this handler also
					// fail.
					throw new RouterException("Interrupted while waiting for response");
				}

				// check if our reply has arrived
				reply = (Message)pendingReplies.get(msgno);
				end_time = System.currentTimeMillis();
				if (reply == null) {
					// no reply yet: give up once the overall timeout has elapsed
					if (end_time - start_time >= limit)
						throw new RouterException("Timed out waiting for response");
				} 
				else
					break;

				// Remaining wait in milliseconds: with timeout 30000 and 12000 elapsed, the next
				// wait is 18000.
				wait_time = limit - (end_time - start_time);
			}
		} catch (InterruptedException e) {
			throw new RouterException("Interrupted while waiting for response");
		} finally {
			// Runs on every exit path, so a late reply finds no key and is logged rather than
			// stored.
			pendingReplies.remove(msgno);
		}

		// The reply is non-null here, because the loop exits normally only through break after a
		// reply is found.
		return reply.getDataStream().getInputStream();
	}

	/**
	 * Tell any threads waiting for a reply that this channel has died
	 */
	final synchronized void
	interrupt() {
		// Set under the monitor before notifyAll so every waiting sender sees it when it wakes.
		interrupted = true;
		this.notifyAll();
	}

	/**
	 * Handle a reply from a previously transmitted request
	 *
	 * @param reply     The reply
	 */
	private final synchronized void
	handleReply(Message reply) {
		Integer msgno = new Integer(reply.getMsgno());
				
		if (traceLog.isActive())
			traceLog.println("Received RPY no = " + msgno);

		// Replies for timed-out, interrupted or unknown requests are only logged, and only when
		// the error log is active.
		if (!pendingReplies.containsKey(msgno)) {
			// received reply for a non-existent message

			if (errorLog.isActive()) { // dump xml content
				StringWriter writer = new StringWriter();
				InputDataStreamAdapter istream = reply.getDataStream().getInputStream();


				try {
					TransformerFactory factory = TransformerFactory.newInstance();
					// JAXP secure processing limits apply while content received from the router
					// is copied into the log.
					factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
					Transformer transformer = factory.newTransformer();
					Source requestSource = new StreamSource(istream);
					StreamResult requestResult = new StreamResult(writer);
					transformer.transform(requestSource, requestResult);

					errorLog.println("Unexpected response MSG no: " + msgno 
						+ ", contents: " + writer.toString());
				} catch (TransformerException e) {
					errorLog.println("#unable to read from InputStream#");
				}
			}
		} else {
			// store the reply and wake up the request
			pendingReplies.put(msgno, reply);
			// notifyAll, because several senders may be waiting and each must check its own
			// message number.
			this.notifyAll();
		}
	}
	
	private final void
	init() {
		pendingReplies = new HashMap();
		interrupted = false;
	}

	JunoScriptSubChannelHandler(RpcReplyParser owner, Session beepSession, int timeout, String purpose)
			throws BEEPException {

		init();

		this.timeout = timeout;

		errorLog = LogWriter.getLogWriter("JunoScriptSubChannelHandler-" + purpose, (byte) 10);
		traceLog = LogWriter.getLogWriter("JunoScriptSubChannelHandler-" + purpose, (byte) 9);

		if (channel != null)
			throw new AssertionError("theChannel != null");
		// A BEEPException from opening the channel propagates out of the constructor.
		channel = beepSession.startChannel(NAMESPACE);
		if (errorLog.isActive())
			errorLog.println("JunoScriptSub channel has been created");
	}
}	// class JunoScriptSubChannelHandler
