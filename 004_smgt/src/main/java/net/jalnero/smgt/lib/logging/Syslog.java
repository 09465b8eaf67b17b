package net.jalnero.smgt.lib.logging;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple class to send log messages to the syslog daemon of an
 * arbitrary host.  It doesn't have the native method calls neccessary
 * to do a local syslog call, but it's close.
 */
public class Syslog
{
 
	/** Default port the syslog daemon listens to */
	protected static int port = 514;
  
	/* Kernel message */
	public static int KERN=0;
	/* Random user-level message */
	public static int USER=8;
	/* Mail system */
	public static int MAIL=16;
	/* System daemons */
	public static int DAEMON=24;
	/* Security (deprecated) */
	public static int AUTH=32;
	/* Message from syslogd */
	public static int SYSLOG=40;
	/* Line printer subsystem */
	public static int LPR=48;
	/* Netnews subsystem */
	public static int NEWS=56;
	/* UUCP subsystem */
	public static int UUCP=64;
	/* Cron deamon messages */
	public static int CRON=72;
	/* Security */
	public static int AUTHPRIV=80;
	/* FTP deamon */
	public static int FTP=88;

	/* Severity of Emergency condition */
	public static int EMERG=0;
	/* Severity of Alert condition (should be corrected immediately) */
	public static int ALERT=1;
	/*  Severity of Critical condition */
	public static int CRIT=2;
	/*  Severity of Error condition */
	public static int ERR=3;
	/*  Severity of Warning condition */
	public static int WARNING=4;
	/* Severity of Notice condition (normal but significant) */
	public static int NOTICE=5;
	/* Severity of Informational condition */
	public static int INFO=6;
	/* Severity of Debug condition */
	public static int DEBUG=7;

	/** Socket to log over */
	protected DatagramSocket socket = new DatagramSocket();
  
	/** Stored facility tag */
	protected int facility_tag;
  
	/** Stored priority tag */
	protected int priority_tag;

	/**
	 * 	InetAddress of the logging host
	 */
	private InetAddress loghost;

	/**
	 * The name is resolved here, and only the resulting address is kept. An unresolvable name
	 * throws UnknownHostException.
	 */
	public void setLogHost(String loghost) throws java.io.IOException {
		this.loghost = InetAddress.getByName(loghost);
	}

	public void setLogHost(InetAddress _loghost) throws java.io.IOException {
		loghost = _loghost;
	}
  
	/**
	 * 	Set the facility in the log messages
	 * 
	 * 	@param facility_tag the facility of the log messages
	 */
	public void setFacility(int facility_tag) {
		this.facility_tag = facility_tag;
	}

	/**
	 * 	Sets the priority the log messages
	 * 
	 * 	@param priority_tag the priority of the log message
	 */
	public void setPriority(int priority_tag) {
		this.priority_tag = priority_tag;
	}
  
	/**
	 * 	Log a message at a given priority
	 * 
	 * 	@param priority_tag the priority of the message
	 *      @param message the message itself
	 */
	public void log(int priority_tag, String message)
			throws java.io.IOException {
		// The priority stays stored, so later log(String) calls use it too.
		setPriority(priority_tag);
		  
		log(message);
	}
  
	/**
	 * 	Log a message to a given facility, and priority
	 * 
	 * 	@param facility_tag the facility to log to
	 * 	@param priority_tag the priority of the message
	 * 	@param message the message itself
	 */
	public void log(int facility_tag, int priority_tag, String message)
			throws java.io.IOException {
		// Both tags stay stored for later log(String) calls.
		setFacility(facility_tag);
		setPriority(priority_tag);

		log(message);
	}
  
	/**
	 * 	Log a message
	 * 
	 * 	@param message the message to log
	 */
	public void log(String message) throws java.io.IOException {
		// Example: DAEMON (24) with NOTICE (5) sends "<29>" followed by the text.
		String outmessage = "<" + generateTag() +">" + message;
		// The text is encoded with the platform default charset.
		byte[] data = outmessage.getBytes();
    
		// Each message is one UDP datagram to the fixed port, and send gives no delivery
		// confirmation.
		DatagramPacket packet = new DatagramPacket(data,
													data.length,
													loghost, port);
		if (socket != null) {
			socket.send(packet);
		}
	}
  
	/**
	 * 	Generate a syslog priority + facility tag
	 */
	public String generateTag()
	{
		// Facility constants are multiples of 8 and severities are 0 to 7, so the OR equals their
		// sum and each part can be recovered.
		int tag = facility_tag | priority_tag;
		return Integer.toString(tag);
	}

	/**
	 * 	Instantiate a new syslog logging to the given host, using the default
	 * 	facility and default priority.
	 * 
	 * 	@param loghost the host to log to
	 */
	public Syslog(String loghost) throws java.io.IOException
	{
		// Defaults are facility DAEMON and severity NOTICE, giving tag 29.
		this(Syslog.DAEMON, Syslog.NOTICE, loghost);
	}

	/**
	 * 	Instantiate a new syslog logging to the given host, using the given
	 * 	facility and the default priority.
	 * 
	 * 	@param loghost the host to log to
	 *      @param facility the syslog facility to use, e.g., Syslog.KERN
	 */
	public Syslog(int facility, String loghost) throws java.io.IOException
	{
		// facility must already be shifted like the constants here, e.g. USER = 8 rather than 1.
		this(facility, Syslog.NOTICE, loghost);
	}
  
	/**
	 * 	Instantiate a new syslog
	 * 	@param loghost the host to log to
	 *      @param facility_tag the syslog facility to use, e.g., Syslog.KERN
	 *      @param priority_tag the priority to use, e.g., Syslog.NOTICE
	 */
	public Syslog(int facility_tag, int priority_tag, String loghost) throws java.io.IOException
	{
		// The host name is resolved once, here. An unresolvable name throws UnknownHostException.
		this(facility_tag, priority_tag, InetAddress.getByName(loghost));
	}
  
	/**
	 * 	Instantiate a new syslog
	 * 	@param _loghost the host to log to
	 *      @param _facility_tag the syslog facility to use, e.g., Syslog.KERN
	 *      @param _priority_tag the priority to use, e.g., Syslog.NOTICE
	 */
	public Syslog(int _facility_tag, int _priority_tag, InetAddress _loghost)
			throws java.io.IOException
	{
		loghost = _loghost;
		  
		facility_tag = _facility_tag;
		priority_tag = _priority_tag;
	}
  
}
