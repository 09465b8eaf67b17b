/*
 * Defines a byte priority scale from LOGMIN (1) to LOGMAX (127), named levels ten apart, plus
 * parallel name and value arrays used for parsing.
 */
package net.jalnero.smgt.lib.logging;

public interface LogConstants {

    public static final byte
	LOGMIN = (byte) 1,
	DEBUG = (byte)10,
	INFO = (byte)20,
	NOTICE = (byte)30,
	WARNING = (byte)40,
	ERROR = (byte)50,
	CRIT = (byte)60,
	ALERT = (byte)70,
	EMERG = (byte)80,
	PANIC = (byte)90,

	LOGMAX = (byte)127;

    // for converting from strings to priorities
    public static final String[] LogNames = {
	"LOGMIN",
	"DEBUG",
	"INFO",
	"NOTICE",
	"WARNING",
	"ERROR",
	"CRIT",
	"ALERT",
	"EMERG",
	"PANIC",
        "LOGMAX",
        "WARN"
    };

    /**
     * Indexed in step with LogNames, so "WARN" at the last slot maps to WARNING (40) as an alias.
     */
    public static final byte[] LogPrios = {
	LOGMIN,
	DEBUG,
	INFO,
	NOTICE,
	WARNING,
	ERROR,
	CRIT,
	ALERT,
	EMERG,
	PANIC,
        LOGMAX,
        WARNING
    };

}
