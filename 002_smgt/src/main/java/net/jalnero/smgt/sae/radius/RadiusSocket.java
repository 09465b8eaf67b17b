package net.jalnero.smgt.sae.radius;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * upper layer abstraction for DatagramSocket
 * There is only one thread running on top of each socket, for
 * receiving and dispatching packets to the registered peers.
 */
public class RadiusSocket implements Runnable
    {

    private static LogWriter traceLog = LogWriter.getLogWriter("RadiusSocket", (byte) 9);
    private static LogWriter debugLog = LogWriter.getLogWriter("RadiusSocket", (byte) 10);
    private static LogWriter infoLog =  LogWriter.getLogWriter("RadiusSocket", (byte) 20);
    private static LogWriter errorLog =  LogWriter.getLogWriter("RadiusSocket", (byte) 50);
    /**
     * Shared registry of sockets, keyed by host string followed by port, so peers asking for the
     * same host and port share one socket.
     */
    private static Map sockets = new Hashtable();
    private static int accessReplyCount = 0;
    private static int responseCount = 0;

    /** Host name where this socket is bound */
    private String host;

    /** InetAddress where this socket is bound */
    private InetAddress address;

    /** Name */
    private String name;

    /** Server (peers) */
    private Set peers;

    /** peerSet */
    private HashSet peerSet;

    /** Port this socket is bound to */
    private int port;

    /** DatagramSocket instance */
    private DatagramSocket socket;

	/**
	 * Returns the registered socket for host and port, or creates and registers an unbound one;
	 * name is used only when a new socket is created.
	 */
	public static RadiusSocket forHostAndPort(String host, int port, String name)
	throws java.net.UnknownHostException, IllegalAccessException {
		synchronized (sockets) {
			Object socketObj = sockets.get(host + ':' + port);

			if (socketObj == null) {
				// create a new socket
				RadiusSocket socket = new RadiusSocket(name);
				// set socket address
				socket.setHost (host);
				socket.setPort (port);

				// update listeners set
				sockets.put(host + ':' + port, socket);
				return socket;
			}
			else {
				return (RadiusSocket) socketObj;
			}
		}
	}

	/**
	 * Returns java.net.DatagramSocket
	 * @return DatagramSocket
	 */
	public DatagramSocket getSocket()
	{
		return socket;
	}

	/**
	 * Set hostname we will bind this socket to
	 * @param s This cannot be null
	 */
	public void setHost (String s)
	throws UnknownHostException, IllegalAccessException {
		if (running)
			throw new IllegalAccessException ("cannot set address of running socket");

		host = s;
		// Resolved here, so an unknown host fails with UnknownHostException before the socket is
		// registered.
		address = InetAddress.getByName (s.toString());
	}

	/**
	 * Returns InetAddress
	 * @return InetAddress
	 */
	public InetAddress getAddress()
	{
		return address;
	}

	/**
	 * Binds the socket and starts the receiving thread,
	 * unless it is already running or no address is set
	 */
	public void start ()
	{
		// Safe to call repeatedly; a running socket or one without an address is left alone.
		if (running)
		{
		   return;
		}
		if (address == null)
		{
			return;
		}
		try
		{
		   socket = new DatagramSocket(port, address);
		   new Thread(this, "RadiusSocket").start ();
		   // Set only after the bind succeeded; on SocketException it stays false, so a later call
		   // can try again.
		   running = true;
		}
		catch (SocketException e)
		{
		   errorLog.println ("couldn't bind socket to port " + port + " on address " + address);
		}
	}

	/**
	 * Set port we will bind this socket to
	 * @param port
	 */
	public void setPort (int p)
	throws IllegalAccessException
	{
		if (running)
			throw new IllegalAccessException ("cannot set port of running socket listener");
		port = p;
	}

	public int getPort()
		{ return port; }

	/** whether the receiving thread has been started */
	private boolean running;
	/**
	 * Volatile because removePeer sets it from another thread while the receiving thread polls it.
	 */
	private volatile boolean stopping;
	/**
	 * This is called to queue a response in the corresponding peer.
	 * The requirement is to strip queue + request for the given identifier
	 * to prevent double delivery
	 */
	public void dispatchResponse (RadiusPacket packet)
	{
		if (debugLog.isActive())
		debugLog.println("received a response on " + this + ": " + packet);
		if ( traceLog.isActive())
		traceLog.println("response packet details: " + packet.dumpAttributes());

		Iterator it = null;
		// Only the iterator is taken under the lock; addPeer and removePeer replace peers with a
		// new set instead of changing it, so this iteration stays valid.
		synchronized(peers)
		{
		if (peers.size() > 0)
			it = peers.iterator();
		}

		if (it != null)
		{
			boolean handled = false;
			// Holds pairs: a peer followed by the exception it threw, read back two at a time
			// below.
			List unhandled = new ArrayList();

			// Deliver the message to the first matching peer that
			// accepts it; if a matching peer has no request for it,
			// try with the next peer...
			while (it.hasNext())
			{
				RadiusPeer rp = (RadiusPeer) it.next();
				if (matches(rp, packet))
				{
			try
			{
					rp.queueResponse (packet, this);
					handled = true;
					break;
			}
			catch (NoSuchElementException e)
			{
				// no pending request found; remember the peer for the dropped statistic
						errorLog.println ("sending " + rp + " cannot find the original request to remove");
						// NoSuchElementException from queueResponse means the peer matched but had
						// no pending request, so the next matching peer is tried.
						unhandled.add (rp);
						unhandled.add (e);
				}
		   }
		}

		if (!handled)
		{
					infoLog.println ("response packet not handled: " + packet);
					it = unhandled.iterator ();
					while (it.hasNext())
					{
						RadiusPeer rp = (RadiusPeer) it.next();
						Exception e = (Exception) it.next ();
						
						try
						{
							RadiusStats.increment ("clientPacketsDropped", rp);
						}
						catch(NoSuchElementException ne ) {
							if(errorLog.isActive()){
								errorLog.println("System Management:"+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
							}
						}
					}
		}
		}
		else
		{
			// Reached only when no peer is registered at all; the reply is still counted in the
			// static totals.
			if (errorLog.isActive()) {
			errorLog.println("No Peer to handle Acknowledge from "+packet.getRemoteAddress()+" found.");
			}
			switch (packet.getCode())
			{
				// These three codes are counted by countAccessReply, code 5 by countResponse.
				case 2:
				case 3:
				case 11:
				countAccessReply();
				break;

				case 5:
				countResponse();
				break;

				default:
			}
		}
	}

	/**
	 * radiusSocket receiving thread, it receives packets on the socket,
	 * updates the peer statistics and dispatches the responses
	 */
	public void run ()
	{
		if (infoLog.isActive())
		infoLog.println ("RadiusSocket bound to " + socket.getLocalAddress () +
		':' + port);
		// The loop ends when stopping is set; removePeer also closes the socket, which makes the
		// blocked receive throw.
		while (!stopping)
		{
			try
			{
				// A fresh packet and buffer per datagram, so a dispatched packet is never
				// overwritten by the next receive.
				RadiusPacket packet = new RadiusPacket ();
				byte[] ba = packet.getBytes ();
				DatagramPacket p = new DatagramPacket (ba, ba.length);
				socket.receive (p);
				packet.setRemoteAddress (p.getAddress ());
				// The sender's UDP port is stored as the packet id; matches compares it with the
				// peer port.
				packet.setPacketId (p.getPort ());
				try
				{
					packet.parse (ba);
					// Every code first updates the statistic of the matching peers; only the codes
					// that reach dispatchResponse are handed to a pending request.
					switch (packet.getCode())
					{
						case 1 :
							try
							{
								forwardToPeers ("clientPacketsDropped", packet);
							}
							catch(NoSuchElementException  e ) {
								if(errorLog.isActive()){
									errorLog.println("System Management:"+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
								}
							}
							break;
						case 2 :
							try
							{
								forwardToPeers ("clientAccessAccepts", packet);
							}
							catch(NoSuchElementException  e ) {
								if(errorLog.isActive()){
									errorLog.println("System Management: "+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
								}
							}
							this.dispatchResponse(packet);
							break;
						case 3 :
							try
							{
								forwardToPeers ("clientAccessRejects", packet);
							}
							catch(NoSuchElementException  e ) {
								if(errorLog.isActive()){
									errorLog.println("System Management:"+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
								}
							}
							dispatchResponse(packet);
							break;
						case 4 :
							try
							{
								forwardToPeers ("clientPacketsDropped", packet);
							}
							catch(NoSuchElementException  e ) {
								if(errorLog.isActive()){
									errorLog.println("System Management:"+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
								}
							}
							break;
						case 5 :
							try
							{
								forwardToPeers ("clientResponses", packet);
							}
							catch(NoSuchElementException  e ) {
								if(errorLog.isActive()){
									errorLog.println("System Management: "+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
								}
							}
							this.dispatchResponse(packet);
							break;
						case 11 :
							try
							{
								forwardToPeers ("clientAccessChallenges", packet);
								forwardToPeers ("clientPacketsDropped", packet);
							}
							catch(NoSuchElementException  e ) {
								if(errorLog.isActive()){
									errorLog.println("System Management: "+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
								}
							}
							break;
	
						// These codes skip forwardToPeers and go straight to the matching peer.
						case 41:
						case 42:
						case 44:
						case 45:
								this.dispatchResponse(packet);
								break;
						default :
							try
							{
								forwardToPeers ("clientPacketsDropped", packet);
								forwardToPeers ("clientUnknownTypes", packet);
							}
							catch(NoSuchElementException  e ) {
								if(errorLog.isActive()){
									errorLog.println("System Management: "+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
								}
							}
					}
				}
				catch (BufferException ex)
				{
					if(errorLog.isActive()){
					errorLog.println ("Received damaged packet from " + packet.getRemoteAddress () + ": " + ex);
					}
					try
					{
						forwardToPeers ("clientUnknownTypes", packet);
						forwardToPeers ("clientMalformedResponses", packet);
					}
					catch(NoSuchElementException  e ) {
						if(errorLog.isActive()){
							errorLog.println("System Management: "+"No Peer to handle Request from "+packet.getRemoteAddress()+" found.");
						}
					}
				}
			}
			catch (IOException e)
			{
				// An IOException after stopping is set means the socket was closed on purpose, so
				// the thread exits quietly.
				if (!stopping)
				{
                if(errorLog.isActive())
                    {
					errorLog.println ("IO Exception while reading from socket" + this + ": " + e.getMessage ());
                    }
				}
				else
					break;
			}
		}
		if (stopping)
			debugLog.println ("shutting down socket " + this);
	}

	public boolean isRunning()
		{ return running; }

	public static int getAccessReplyCount()
		{ return accessReplyCount; }

	private final void countAccessReply()
		{ accessReplyCount++; }

	public static int getResponseCount()
		{ return responseCount; }

	private final void countResponse()
		{ responseCount++; }

	/** package local, used by the RadiusPeer objects */
	void addPeer (RadiusPeer have)
	{
		// Copy-on-write: the working set is changed, then a clone is published, so readers never
		// see a set in the middle of a change.
		synchronized (peerSet) {
			this.peerSet.add (have);
			this.peers = (Set) this.peerSet.clone ();
		}
	}

	/** package local, used by the RadiusPeer objects */
	void removePeer (RadiusPeer have) {
		synchronized (peerSet) {
			peerSet.remove (have);
			peers = (Set) peerSet.clone();
			// When the last peer leaves, the socket is unregistered, closed and its thread told to
			// stop; forHostAndPort will then create a new one for the same host and port.
			if (peers.isEmpty ()) {
                                synchronized (sockets) {
                                    sockets.remove (host + ':' + port);
                                    stopping = true;
                                    running = false;
                                    if (socket != null)
                                        socket.close();
                                }
			}
		}
	}

	public String toString()
		{ return "RadiusSocket{" + host + ':' + port + '}'; }

	/**
	 * throws NoSuchElementException if there are no peers registered, otherwise
	 * increments the specified value statistic for each of the matching peers
	 */
	private final void forwardToPeers (String statName, RadiusPacket packet)
	throws NoSuchElementException
	{
		// An empty peer set throws instead of returning, so the callers in run can log the
		// unmatched source.
		if (peers.size () == 0)
			throw new NoSuchElementException ("No RadiusPeer registered");

		synchronized (peers)
		{
			Iterator it = peers.iterator ();
			while (it.hasNext ())
			{
				RadiusPeer same =  (RadiusPeer) it.next ();
				if(matches(same, packet)) {
					RadiusStats.increment (statName, same);
				}
			}
		}
	}

	/**
	 * A peer matches only on both source address and source port.
	 */
	private final boolean matches (RadiusPeer same, RadiusPacket packet) {

		if (same.getAddress ().equals (packet.getRemoteAddress ()) && same.getPort () == packet.getPacketId ()) {
			return true;
		}

		return false;
	}

	/** init default values */
	private final void init()
	{
		name = null;
		peers = new HashSet();
		peerSet = new HashSet();
		// Default port until setPort is called.
		port = 1645;
		running = false;
		stopping = false;
	}

	public RadiusSocket( String name)
		{ init(); this.name = name; running = false; }
	}
