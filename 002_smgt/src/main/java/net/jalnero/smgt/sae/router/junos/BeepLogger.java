/*
 * Bridges the commons-logging Log interface to a LogWriter. It writes only for loggers whose name
 * begins with org.beepcore, and only while that writer is active. Every level routes to the same
 * two helpers, so the output carries no level marker. Apart from trace, the is*Enabled checks all
 * report the same enabled-and-active condition.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.apache.commons.logging.Log;

public class BeepLogger implements Log {
	/**
	 * Null for disabled loggers; every use checks enabled first, so the null is never
	 * dereferenced.
	 */
	private final LogWriter logWriter;
	
	private final boolean enabled;
	
	public void debug(final Object message, final Throwable t) {
		logException(message, t);
	}
	
	public void debug(final Object message) {
		logMessage(message);
	}
    
	public void error(final Object message, final Throwable t) {
		logException(message, t);
	}
	
	public void error(final Object message) {
		logMessage(message);
	}
	
	public void fatal(final Object message, final Throwable t) {
		logException(message, t);
	}

	public void fatal(final Object message) {
		logMessage(message);
	}

	public void info(final Object message, final Throwable t) {
		logException(message, t);
	}
	
	public void info(final Object message) {
		logMessage(message);
	}
	
	public boolean isDebugEnabled() {
		boolean result = false;

		if (enabled && logWriter.isActive()) {
			result = true;
		}

		return result;
	}
	
	public boolean isErrorEnabled() {
		boolean result = false;

		if (enabled && logWriter.isActive()) {
			result = true;
		}

		return result;
	}
	
	public boolean isFatalEnabled() {
		boolean result = false;

		if (enabled && logWriter.isActive()) {
			result = true;
		}

		return result;
	}
	
	public boolean isInfoEnabled() {
		boolean result = false;

		if (enabled && logWriter.isActive()) {
			result = true;
		}

		return result;
	}

	public boolean isTraceEnabled() {
		return false;
	}
    
	public boolean isWarnEnabled() {
		boolean result = false;

		if (enabled && logWriter.isActive()) {
			result = true;
		}

		return result;
	}
    
	public void trace(final Object message, final Throwable t) {
		logException(message, t);
	}

	public void trace(final Object message) {
		logMessage(message);
	}

	public void warn(final Object message, final Throwable t) {
		logException(message, t);
	}

	public void warn(final Object message) {
		logMessage(message);
	}

	/**
	 * Writes one line of the form message: unexpected exception: t stack trace: trace; t must be
	 * non-null because printStackTrace is called on it.
	 */
	private final void logException(final Object message, final Throwable t) {
		if (enabled && logWriter.isActive()) {
			final StringWriter errorWriter = new StringWriter();
					
			t.printStackTrace(new PrintWriter(errorWriter));
					
			logWriter.println(new StringBuffer(message.toString()).
							  append(": unexpected exception: ").
							  append(t).
							  append(" stack trace: ").
							  append(errorWriter).toString());
		}	
	}	

	private final void logMessage(final Object message) {
		if (enabled && logWriter.isActive()) {
			logWriter.println(message.toString());
		}	
	}	

	/**
	 * Example: the name org.beepcore.beep.core.Session enables output to a writer named
	 * BEEPDebug-org.beepcore.beep.core.Session, while a name such as other.pkg.Foo leaves the
	 * logger disabled with no writer.
	 */
	public BeepLogger(final String name) {
		enabled = name.startsWith("org.beepcore");

		if (enabled) {
			logWriter = 
				LogWriter.getLogWriter(new StringBuffer("BEEPDebug-").append(name).toString(),
									   (byte) 9);
		} else {
			logWriter = null;
		}
	}
}
