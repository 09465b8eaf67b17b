package net.jalnero.smgt.sae.router.junos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.beepcore.beep.core.AbortChannelException;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.ReplyListener;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StringOutputDataStream;

/**
 * Channels the syslog messages of the router's LSP tracking file to the driver. start() has the
 * router's syslog configuration reconciled (JunosSyslogConfigHandler), then opens a JUNOScript
 * channel and asks the router to monitor that file: each line the router logs there comes back
 * as one ANS answer, and NUL ends the monitoring. Lines that are not syslog messages are skipped.
 */
final class SyslogChannelHandler implements ReplyListener {
	private final Session session;
	private final JunosRouterDriver driver;
	private final LogWriter infoLog;
	private volatile boolean stopped;

	final void start() throws BEEPException {
		new JunosSyslogConfigHandler(session, driver).requestSyslogConfig();
		Channel channel = session.startChannel(JunosSyslogConfigHandler.BEEP_PROFILE_URI);
		StringOutputDataStream request = new StringOutputDataStream(
			"<rpc><monitor-file><filename>" + driver.getSyslogFile() + "</filename></monitor-file></rpc>");
		request.setContentType("application/beep+xml");
		channel.sendMSG(request, this);
	}

	/** Answers arriving after this are ignored. */
	final void stop() {
		stopped = true;
	}

	public void receiveANS(Message ans) throws AbortChannelException {
		if (stopped)
			return;
		try {
			BufferedReader lines = new BufferedReader(new InputStreamReader(ans.getDataStream().getInputStream()));
			for (String line; (line = lines.readLine()) != null;) {
				try {
					driver.handleSyslogMessage(new SyslogMessage(line.trim()));
				} catch (ParseException e) {
					// not a syslog line
				}
			}
		} catch (IOException e) {
			throw new AbortChannelException("Unreadable syslog answer: " + e);
		}
	}

	public void receiveNUL(Message nul) {
		infoLog.println("Router ended syslog monitoring");
	}

	public void receiveRPY(Message rpy) {
		infoLog.println("Router declined syslog monitoring");
	}

	public void receiveERR(Message err) {
		infoLog.println("Router refused syslog monitoring");
	}

	SyslogChannelHandler(Session session, JunosRouterDriver driver) {
		this.session = session;
		this.driver = driver;
		this.infoLog = LogWriter.getLogWriter("SyslogChannelHandler-" + driver.getRouterName(), (byte) 10);
	}
}
