package net.jalnero.smgt.sae.radius;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sysman.SspAccRadiusPeerMI;
import net.jalnero.smgt.sae.sysman.SspAuthRadiusPeerMI;

/**
 * One RADIUS server: its address, port and secret, the sockets it sends through (one RadiusQueue
 * per socket) and its penalty state.
 */
public class RadiusPeer implements Comparable
{
	// Debug switch
	public static final boolean DEBUG = false;

	/** RADIUS shared secret */
	private byte[] secret;
	/** RADIUS server address */
	private InetAddress address;
	/** Name */
	private String name;
	/** RADIUS server port */
	private int port;
	/* list of RadiusSocket */
	private List sockets;
	/* socket specific queues */
	private Map socketQueues;
	/** To keep track of next socket to be used for round robin protocol .*/
	private int nextSocketIndex;
	/* Holds pending Requests*/
	private Vector pendingRequests;
	/** Indicates peer down or not */
	private boolean offline;
	/** penalty count of this peer.
	* penalize() raises it by 10; once it reaches 20 the peer is considered down.
	* reducePenalty() lowers it by 5.
	*/
	private int penaltyScore;
	/** milliseconds. Time at which the peer was considered down */
	private long offlineSince;
	/** Milliseconds. Time after which an offline peer is tried again */
	private final long offlineTimeout = 120*1000;
	/** penalty count decrement */
	private final int penaltyDecrement = 5;
	/** penalty count increment */
	private final int penaltyIncrement = 10;

	private LogWriter traceLog;
	private LogWriter debugLog;
	private LogWriter infoLog;
	private LogWriter errorLog;
	
	private SspAccRadiusPeerMI accountingMI;
	
	private SspAuthRadiusPeerMI authMI;
	
	private BoundedQueue dispatcher;
	
	void setDispatcher(BoundedQueue dispatcher){
		this.dispatcher = dispatcher;
	}

	/**
	 * return the address of the peer
	 */
	public InetAddress getAddress ()
		{ return address; }

	/**
	 * toString implementation
	 */
	public String toString ()
		{ return new String ("RadiusPeer{name=" + this.getName() + ",address=" + address + ",port=" + port + '}'); }

	/**
	 * Sets the sockets of this peer, with a distinct request queue per socket
	 */
	public final void setSockets (Set sSockets)
	{
		// Every peer needs at least one socket; nextSocket takes a modulo by the list size.
		if (sSockets == null || sSockets.size () == 0)
			throw new AssertionError ("sockets should never be empty or null");

		// Holding the sockets lock keeps nextSocket, queueResponse and expireQueues from seeing
		// the list half rebuilt.
		synchronized (this.sockets)
		{

			Set removeSockets = new HashSet (this.sockets);

			this.sockets.clear ();
			Iterator iterator = sSockets.iterator ();
			while (iterator.hasNext ())
			{
				RadiusSocket rs = (RadiusSocket) iterator.next ();
				// Only a socket that is new to this peer gets a queue and registers the peer; a
				// socket that is kept keeps its queue and its pending requests.
				if (socketQueues.containsKey (rs) == false)
				{
					RadiusQueue q = new RadiusQueue (name + '-' + rs.toString(), dispatcher);
					socketQueues.put (rs, q);
					rs.addPeer (this);
				}
				this.sockets.add (rs);
			}

			// What is left are sockets no longer listed; they lose their queue and drop this peer,
			// which closes a socket that has no other peer.
			removeSockets.removeAll (this.sockets);
			iterator = removeSockets.iterator ();
			while (iterator.hasNext ())
			{
				RadiusSocket r = (RadiusSocket) iterator.next ();
				iterator.remove ();
				socketQueues.remove (r);
				r.removePeer (this);
			}
		}
	}

	/**
	 * static class to store pairs of RadiusSocket and RadiusQueue
	 */
	private static class SocketQueuePair
	{
		RadiusSocket socket;
		RadiusQueue queue;

		SocketQueuePair (RadiusSocket s, RadiusQueue q)
		{
			socket = s;
			queue = q;
		}
	}

	/**
	 * Pick the next socket from the list of sockets, this uses a round robin
	 * approach
	 */
	private final SocketQueuePair nextSocket ()
	{

		SocketQueuePair sp;

		// The modulo comes before the get, so the index stays in range after the list shrinks.
		// Caller holds the sockets lock.
		nextSocketIndex %= sockets.size ();
		RadiusSocket sRadiusSocket = (RadiusSocket) sockets.get (nextSocketIndex);
		nextSocketIndex++;
		sp = new SocketQueuePair (sRadiusSocket, (RadiusQueue) socketQueues.get (sRadiusSocket));
		return sp;
	}

	/**
	 * Use this to set peer's name
	 */
	public void setName (String s)
		{ name = s; }

	/**
	 * Use this to set Radius shared secret
	 */
	public void setSecret (String s)
		{ secret = s.getBytes(); }

	/**
	 * Use this to get Radius shared secret
	 */
	public byte[] getSecret ()
		{ return secret; }

	/**
	 * Use this to get name
	 */
	public String getName ()
		{ return name; }

	/**
	 * Use this to set peer's port number
	 */
	public void setPortNumber (int p)
		{ port = p; }

	public int getPort()
		{ return port; }

	/**
	 * Use this to set peer's host address
	 * @param String
	 */
	public void setAddress (String s)
	throws UnknownHostException
		{ address = InetAddress.getByName (s); }

	/**
	 * Use this to get peer's host address
	 * @return InetAddress
	 */
	public String getHostAddress ()
		{ return address.getHostAddress (); }

	 public boolean equals(Object o) {
	 if(!(o instanceof RadiusPeer)){
	 	return false;
	 }
	 RadiusPeer p = (RadiusPeer)o;
	 boolean b = false;
	 // Two peers are equal only when address, secret and port all are.
	 if((p.address.equals(address) && Arrays.equals(p.secret, secret) &&p.port == port) ){
	 	b = true;
	 }
	return b;
	 }

	/**
	 * Compares the IP addresses and ports.
	 */
	public int compareTo (Object o)
	{
		RadiusPeer p = (RadiusPeer) o;
		byte[] br1 = address.getAddress ();
		byte[] br2 = p.address.getAddress ();
		long a1 = 0;
		long a2 = 0;
		int i = 0;
		// Only the first four address bytes are compared, packed into an int, with the port as the
		// tie-break.
		for (i = 0; i < 4; i++)
		{
			a1 = (a1 << 8) + (br1[i] & 0xFF);
			a2 = (a2 << 8) + (br2[i] & 0xFF);
		}
		if (a1 == a2)
			return port - p.port;
		return a1 < a2 ? -1 : 1;
	}
	
	public void createAccountingMI() {
		if(accountingMI == null){
			
			accountingMI = new SspAccRadiusPeerMI(this);
				
		}
	}
	
	public void createAuthMI() {
		if(authMI == null){
			
			authMI = new SspAuthRadiusPeerMI(this);
				
		}
	}
		
	public SspAccRadiusPeerMI getAccountingMI(){
		return accountingMI;
	}
	
	public SspAuthRadiusPeerMI getAuthMI(){
		return authMI;
	}
	
	/**
	 * Each call adds 10; the second call reaches 20, which marks the peer offline, records the
	 * time and caps the score at 20.
	 */
	public void penalize()
	{
		penaltyScore += penaltyIncrement ;
		if(penaltyScore >= 2*penaltyIncrement){
			penaltyScore = 2*penaltyIncrement;
			offline = true;
			offlineSince = System.currentTimeMillis();
		}
	}

	/**
	 * Each call takes 5 off, so from the cap of 20 it takes four calls to get back online at 0.
	 */
	public void reducePenalty()
	{
		penaltyScore -= penaltyDecrement ;
		if(penaltyScore <= 0){
			offline = false;
			penaltyScore = 0;
		}
	}

	/**
	 * Returns the offline flag. Only under the "roundRobin" policy is an offline peer put back
	 * online, with its score cleared, once 120 seconds have passed.
	 */
	public boolean isAvailable(String policy)
	{
		// check if it is time to retry a disconnected peer
		if(offline && policy.equalsIgnoreCase("roundRobin")) {
			long onlineClock = System.currentTimeMillis() - offlineSince;
			if(onlineClock >= offlineTimeout) {
				offline = false; // set as online to try this server
				penaltyScore = 0; // reset the penalty score
			}
		}
		return offline;
	}

	public void resetPenalty(){
		offline = false;
		penaltyScore = 0;
	}

	/**
	 * While offline, milliseconds since the peer went down; otherwise the current clock value.
	 */
	public long getOfflineTime(){
		if (offline){
			return  System.currentTimeMillis() - offlineSince ;
		}
		return System.currentTimeMillis();
	}

	/**
	 * starts every socket of this peer that is not running yet
	 */
	void startSockets ()
	{
	synchronized (sockets) {
		Iterator iterator = sockets.iterator ();
		while (iterator.hasNext ())
			{
				RadiusSocket sRadiusSocket = (RadiusSocket) iterator.next ();
				if (!sRadiusSocket.isRunning())
	              { sRadiusSocket.start (); }
			}
		}
	}

	/**
	 * detaches the peer from its sockets and resets the socket queues
	 */
	synchronized void detachSockets ()
	{
	synchronized (sockets) {

			Iterator iterator = socketQueues.entrySet ().iterator ();

			while (iterator.hasNext ())
			{
				Map.Entry entry = (Map.Entry) iterator.next ();
				RadiusSocket s = (RadiusSocket) entry.getKey ();
				RadiusQueue q = (RadiusQueue) entry.getValue ();
				// Detach socketQueues from RadiusSocket
				s.removePeer (this);
				q.reset ();
				}
			}
	}

	/**
	 * This is called from a RadiusSocket, the involved peer needs to
	 * unlock a pending request
	 */
	void queueResponse (RadiusPacket packet, RadiusSocket socket)
	throws NoSuchElementException
	{
		RadiusQueue queue = null;
		synchronized (sockets) {
			queue = (RadiusQueue) socketQueues.get (socket);
		}
		if(queue == null) {
			throw new AssertionError ("Queue for response packet is removed");
		}
		else {
			queue.handleAck (packet);
		}
	}

	public void expireQueues(long sNow)
		{
		synchronized (sockets) {
		   Iterator iterator = socketQueues.values().iterator ();
		   while (iterator.hasNext ())
			   {
			   RadiusQueue queue = (RadiusQueue) iterator.next ();
			   queue.setRetryDelay (sNow);
		   }
		}
		}

	/**
	 * send - sends a RadiusRequest
	 * @param request the request to send
	 * @param now is the timestamp (in millis) to be used in all retransmission code
	 */
	void send (RadiusRequest request, long now)
	{

		// The retry count read before this send decides below whether it is a first send, a
		// retransmission or a switch to a new peer.
		int retries = request.getRetries();

		RadiusPeer oldPeer = request.getClient ();
		request.setClient (this); 
		
		RadiusPacket packet = request.getPacket();

		byte id = packet.getIdentifier(); 
		SocketQueuePair sp;
		byte[] peerSecret;
		int peerPort;
		synchronized (sockets) 
			{
			sp = nextSocket ();
			peerSecret = getSecret ();
			peerPort = getPort ();
		}

		if (sp == null) 
		{
			throw new AssertionError("Could not find socket and queue");
		}

		// If the request moves to another queue, it is removed from its old queue first.
		RadiusQueue q = request.getQueue ();
		boolean changing = false;
		boolean invalid = false;
		// The request switches queue when it is new to this peer or the round robin picked another
		// socket.
		if (q != sp.queue){
			changing = true;
		}
		if(changing && q != null) {
			q.removeRequest(request,false);
			// The request is dropped if, after leaving its old queue, it is in state 3.
			if(request.getState() == 3) {
				return;
			}
		}

		// the packet still carries the unused identifier and stays in (or has no) old queue
		if((q == null || !changing) && id == RadiusQueue.unusedIdentifier){
			invalid = true;
		}

		// a fresh identifier is used when the queue changes or on the first transmission
		boolean fresh = false;
		if(changing || retries == 0){
			fresh = true;
		}

		// Only a request that switches queue is re-encoded for this peer: new length, its secret
		// and an identifier from the new queue.
		if(changing) {
			// Update length attribute
			packet.updateLength ();
		
			// The clientPendingRequests count moves from the previous peer to this one.
			if (oldPeer != this){
				if (oldPeer != null) {
					RadiusStats.decrement ("clientPendingRequests", oldPeer);
				}
				RadiusStats.increment ("clientPendingRequests", this);
			}
	
			switch (packet.getCode()){
			case 1:
				// Encrypt password with this peer's secret
				packet.encryptPassword (peerSecret);
				sp.queue.assignIdentifier (fresh, packet, invalid);
				break;
			case 4:
				addDelayAndSend (now, request, invalid, sp.queue, fresh, peerSecret);
				break;
			case 40:
			case 43:
				sp.queue.assignIdentifier (fresh, packet, invalid);
				packet.appendBytes(peerSecret);
				break;
			default:
				errorLog.println (this + " unknown radius packet code " + packet.getCode());
					// An unsupported code puts the request in state 5 and it is not sent.
					request.setState((byte) 5);
					return;
			}
		}
		else {
			// a retransmission
			if(retries > 0 && packet.getCode() == 4) {
					addDelayAndSend(now, request, invalid, sp.queue, fresh, peerSecret);
			}
		}

		synchronized(this) {
			if(changing && ! sp.queue.enqueue(request)) {
				return;
			}
			// No identifier could be assigned, so nothing is sent.
			if(packet.getIdentifier() == RadiusQueue.unusedIdentifier) {
				return;
			}

		}

		if(debugLog.isActive())
		debugLog.println ("sending a packet to " + this + ": " + request.getPacket ());
		if(traceLog.isActive())
		traceLog.println ("packet details: " + request.getPacket ().dumpAttributes());

		// set the timeout only on the first transmission
		if (retries == 0) {
			request.setTimeout(now);
		}

		DatagramPacket radiusPacket = new DatagramPacket (packet.getBytes (),
														  packet.getLength (),
														  getAddress (), peerPort);
		try
		{
			// The send counters follow the retry count: first send, retries 0 -> 1, counts
			// clientRequests; the next, 1 -> 2, counts clientRetransmissions and clientTimeouts
			// for the previous peer.
			if(request.getRetries()%2 !=0){
				RadiusStats.increment ("clientRetransmissions", this);
			}
			request.incrementRetries ();
			// a request sent more than once counts as a timeout of the previous peer
			if (request.getRetries() > 1){
				if (oldPeer != null) {
					if(debugLog.isActive()) {
					debugLog.println("times sent including this round: " + request.getRetries() + ". Last time sent by " + oldPeer + '.');
					}
					RadiusStats.increment("clientTimeouts", oldPeer);
				}
			}	
			DatagramSocket socket = sp.socket.getSocket();
			if (socket != null) {
				socket.send (radiusPacket);
				if(request.getRetries() % 2 == 1){	
					RadiusStats.increment ("clientRequests", this);		
				}
				}
			else
				errorLog.println("*** no socket in RadiusSocket - cannot send");
		}
		catch(IOException ex)
		{
			errorLog.println(this +" Can`t send RADIUS packet : network layer returned \"" + ex.getMessage()+'"');
			// A failed send still uses up a retry, on top of the increment above.
			request.incrementRetries();
		}
	}

	private final void addDelayAndSend (long now, RadiusRequest request, boolean invalid, RadiusQueue queue, boolean fresh, byte[] peerSecret) {

		RadiusPacket packet = request.getPacket();

		try {
				// The delay-time attribute holds whole seconds since the request was created, e.g.
				// 5400 ms gives 5; it is added if absent.
				packet.setLongAttribute((now-request.getCreatedTime())/1000L, (byte) 41);
		}
		catch(RadiusException ex) {
				if (debugLog.isActive())
						debugLog.println ("Delay time attribute was not present in packet, adding now.");
				packet.addIntAttribute((now-request.getCreatedTime())/1000L, (byte) 41);
		}

		queue.assignIdentifier (fresh, packet, invalid);
		// The secret is appended after the identifier is assigned.
		packet.appendBytes(peerSecret);
	}

	boolean hasSockets (Set sSockets)
	{
		synchronized (sockets) {
		return new HashSet (sockets).equals (sSockets);
		}
	}

	public void configure(int sPort, String sSecret, String sName, Set sSockets)
	{
		// Port, secret and name are set before setSockets, so new queues are named after the new
		// name.
		synchronized(sockets){
			setPortNumber(sPort);
			setSecret(sSecret);
			setName(sName);
			setSockets(sSockets);
		}
	}

	/** init default values */
	private final void init ()
	{
			port = 1645;
			sockets = new ArrayList ();
			socketQueues = new HashMap ();
			nextSocketIndex = 0;
			pendingRequests = new Vector();
			offline = false;
			penaltyScore = 0;
			offlineSince = 0;
			accountingMI = null;
			authMI = null;
	}

	/**
	 * constructor
	 */
	public RadiusPeer( String sName) {	
		init ();		
		traceLog = LogWriter.getLogWriter("RadiusPeer-"+sName, (byte) 9);
		debugLog = LogWriter.getLogWriter("RadiusPeer-"+sName, (byte) 10);
		infoLog =  LogWriter.getLogWriter("RadiusPeer-"+sName, (byte) 20);
		errorLog =  LogWriter.getLogWriter("RadiusPeer-"+sName, (byte) 50);
		name = sName;
		}
}
