package net.jalnero.smgt.sae.router.junos;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * wrapper class to parse a syslog message into its components. 
 * Typical message: 
 *  
 *  Jan 01 00:00:00 router1 app: EVENT_NAME: event text, ip=203.0.113.2
 *  
 *  Header: <MONTH> <DD> <HH:MM:SS>
 *  Body: everything after the host name and application name
 */
public class SyslogMessage {
	
	private final String header;
	private final String body;
	

	public String
	toString() {
		return new StringBuffer().append(header).append(' ').append(body).toString();
	}

    public String
    getHeader() { return header; }

    public String
    getBody() { return body; }


	/**
	 * Parse a syslog message into header and body; the host name and
	 * application name are skipped.
	 * 
	 * @param msg	Incoming syslog message
	 * @throws java.text.ParseException if the message has fewer than 6 tokens
     */
	SyslogMessage(String msg) throws ParseException {

		// StringTokenizer merges runs of spaces, so a padded day like "Jan  1" still gives three
		// header tokens and the body is rejoined with single spaces.
		StringTokenizer tokenizer = new StringTokenizer(msg, " ");

		// Six tokens are the minimum: three header tokens, host, application and at least one body
		// token. A null msg throws NullPointerException.
		if (tokenizer.countTokens() < 6)
			throw new ParseException("Not a syslog message:" + msg, 0);

		String month = tokenizer.nextToken();
		String day = tokenizer.nextToken();
		String time = tokenizer.nextToken();
		// skip host and application name
		tokenizer.nextToken();
		tokenizer.nextToken();

		StringBuffer buff = new StringBuffer();
		buff.append(tokenizer.nextToken());

		while (tokenizer.hasMoreTokens()) {
			buff.append(" ");
			buff.append(tokenizer.nextToken());
		}

		header = month + " " + day + " " + time;
		body = buff.toString();
	}

}
