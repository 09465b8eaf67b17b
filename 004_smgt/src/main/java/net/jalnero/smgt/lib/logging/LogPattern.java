package net.jalnero.smgt.lib.logging;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Ordered list of accept or deny rules over a group prefix and a priority range. The first rule
 * that matches decides.
 */
public class LogPattern implements LogConstants {

    private class SinglePattern {
	public boolean
	    positive;
	public byte
	    minPrio,
	    maxPrio;
	public String
	    group;

	/**
	 * The constructor lower-cases group, so groups that differ only in case compare equal.
	 */
	public boolean equals(Object o) {
	    if (o instanceof SinglePattern) {
		SinglePattern ot = (SinglePattern) o;
		return (minPrio == ot.minPrio
		    && maxPrio == ot.maxPrio
		    && positive == ot.positive
		    && group.equals(ot.group));
	    } else {
		return false;
	    }
	}

	/**
	 * Produces the parseable form, e.g. "!logger/20" or "daemon/1-100". The priority part is left
	 * out for the full LOGMIN to LOGMAX range.
	 */
	public String toString() {
	    StringBuffer tmp = new StringBuffer();
	    if (!positive) tmp.append('!');
	    tmp.append(group);
	    if (minPrio != LOGMIN || maxPrio != LOGMAX) {
		tmp.append('/');
		if (minPrio == maxPrio) {
		    tmp.append(minPrio);
		} else {
		    tmp.append(minPrio)
			.append('-')
			.append(maxPrio);
		}
	    }
	    return tmp.toString();
	}

	public SinglePattern(boolean positive, byte minPrio, byte maxPrio, String group) {
	    this.positive = positive;
	    this.minPrio = minPrio;
	    this.maxPrio = maxPrio;
	    // Stored lower-cased once, so matches() can prefix-compare it with the lower-cased event
	    // group.
	    this.group = group.toLowerCase();
	}
    }

    // this is a Vector of SinglePattern
    protected Vector patterns = new Vector(1);

    /**
     * Unlike parsed patterns, these priorities are not range-checked. A minPrio above maxPrio
     * gives a rule that never matches.
     */
    public void addPattern(boolean positive, byte minPrio, byte maxPrio, String group) {
        patterns.addElement(new SinglePattern(positive, minPrio, maxPrio, group));
    }

    // add pattern(s) to this LogPattern; e.g.:
    // "!Logger/info,/info-"	- deny the Logger group at INFO, accept everything with prio >=INFO
    // "!/"		- deny everything
    // "daemon/-100"	- accept only "daemon" with prio <=100
    public void addPattern(String pattern) {
	parsePatterns(pattern);
    }

    // returns the verdict of the first pattern matching prio/group, FALSE if none matches.
    public boolean matches(String group, byte prio) {
	for (Enumeration e = patterns.elements(); e.hasMoreElements(); ) {
	    SinglePattern p = (SinglePattern) e.nextElement();
	    if (prio >= p.minPrio) {
	        if (prio <= p.maxPrio) {
	            // Prefix match: an empty group matches every group, and "log" also matches
	            // "logger".
	            if (group.toLowerCase().startsWith(p.group)) {
	                return p.positive;
		    }
		}
	    }
	}
	return false;
    }

    // splits a comma separated list of patterns
    private final void parsePatterns(String input) {
	// Consecutive or trailing commas yield no token and add no pattern.
	StringTokenizer t = new StringTokenizer(input, ",");
	while (t.hasMoreTokens()) {
	    String single = t.nextToken();
	    parsePattern(single);
	}
    }

    // parsePattern applies to one single pattern, e.g. "!Logger/10-90"
    private final void parsePattern(String input) {
	boolean	positive = true,
		pstart = false,
		pslash = false,
		phasminprio = false,
		pdash = false,
		phasmaxprio = false;
	// Without a "/" part the rule covers the whole range from LOGMIN to LOGMAX.
	byte	minPrio = LOGMIN,
		maxPrio = LOGMAX;
	String	group = "";
	// Delimiters come back as tokens, so "!", "/" and "-" drive the state machine below. Each
	// token is trimmed.
	StringTokenizer t = new StringTokenizer(input, "!/-", true);
	// A whitespace-only input still has a token here and becomes an accept-all rule with an empty
	// group.
	if (t.hasMoreTokens()) {
	    while (t.hasMoreTokens()) {
		String tok = t.nextToken().trim();
		if (tok.equals("")) {
		    // skip, allowing stuff like "Logger , debug/20,debug/30"
		} else if (tok.equals("!")) {
		    // pstart is set by any earlier non-empty token, so "!" is accepted only as the very
		    // first one.
		    if (pstart) {
			throw new IllegalArgumentException("\"!\" only allowed at the start of the pattern: " + input);
		    } else {
			// first ! negates the pattern
			positive = false;
			pstart = true;
		    }
		} else if (tok.equals("/")) {
		    if (pslash) {
			throw new IllegalArgumentException("\"/\" does not make sense here: " + input);
		    } else {
			// first / starts prio
			pslash = true;
			pstart = true;
		    }
		} else if (tok.equals("-")) {
		    if (pdash) {
			throw new IllegalArgumentException("\"-\" does not make sense here: " + input);
		    } else {
		        // A dash before the slash belongs to the group name, e.g. "my-group".
		        if (pslash) {
			    // first - after / ends prio range
			    pdash = true;
			    // A leading dash, as in "/-100", keeps minPrio at 1 and makes the next value the
			    // maximum.
			    phasminprio = true;
			} else {
			    // - appened to group
		            group += "-";
			    pstart = true;
			}
		    }
		} else {
		    if (!pslash) {
                        // no / so far, append to group
                        group += tok;
			pstart = true;
		    } else {
			// after / : this is a prio
			if (!phasminprio) {
			    // set min prio
			    minPrio = parsePrio(tok);
			    phasminprio = true;
			} else if (!phasmaxprio) {
			    // Reversed ranges are swapped, e.g. "/90-10" becomes 10-90.
			    maxPrio = parsePrio(tok);
			    // only after both min/max prio are set
			    if (maxPrio < minPrio) {
			        // swap minPrio/maxPrio
			        byte h = minPrio;
			        minPrio = maxPrio;
			        maxPrio = h;
			    }
			    phasmaxprio = true;
			} else {
				throw new IllegalArgumentException("Pattern complete but string continues: " + input);
			}
		    }
		}
	    }
	    // if we had a min prio, but no dash, we have exactly 1 prio: xxx/prio
	    if (phasminprio && !pdash) {
		// E.g. "/info" yields 20-20, while "/info-" keeps maxPrio at LOGMAX.
		maxPrio = minPrio;
	    }
	}
	else throw new IllegalArgumentException("Empty pattern: " + input);
	// OK, all done.
	addPattern(positive, minPrio, maxPrio, group);
    }

    // this detects priority strings, e.g. EMERG, INFO, etc
    private final byte parsePrio(String prio) {
	byte retval;
        // Upper-cased so names like "info" resolve through Logger.PrioFromString. A number outside
        // the byte range fails as a name too and throws.
        prio = prio.toUpperCase();
	try {
	    retval = Byte.parseByte(prio);
	} catch (NumberFormatException e) {
	    // maybe it was not a number; test for strings
	    if (Logger.PrioFromString.containsKey(prio)) {
	        retval = ((Byte)Logger.PrioFromString.get(prio)).byteValue();
	    } else {
		throw new IllegalArgumentException("Cannot parse priority: " + prio);
	    }
	}
	// continue: retval has been set; check >LOGMIN/<LOGMAX here
	if (retval < LOGMIN || retval > LOGMAX) {
            throw new IllegalArgumentException("Priority <LOGMIN or >LOGMAX: " + retval);
	}
	return retval;
    }

    /**
     * Equal when both hold the same rules in the same order.
     */
    public boolean equals(Object o) {
	if (o instanceof LogPattern) {
	    return patterns.equals(((LogPattern) o).patterns);
	} else return false;
    }

    public String toString() {
	StringBuffer tmp = new StringBuffer();
	Enumeration enumeration;

	int i=0;
	// Locks the Vector so rules added concurrently cannot interleave with the walk.
	synchronized(patterns) {


	enumeration = patterns.elements();

	while(enumeration.hasMoreElements()){
		if(i > 0)
			tmp.append(',');

		tmp.append(((SinglePattern)enumeration.nextElement()).toString());
		i++;
	}

	}

	return tmp.toString();
    }

    /**
     * Creates a single accept rule. The priorities are taken as given, without a range check.
     */
    public LogPattern(byte minPrio, byte maxPrio, String group) {
	patterns.addElement(new SinglePattern(true, minPrio, maxPrio, group));
    }

    public LogPattern(byte prio, String group) {
	patterns.addElement(new SinglePattern(true, prio, prio, group));
    }

    /**
     * A malformed pattern throws IllegalArgumentException.
     */
    public LogPattern(String pattern) {
	parsePatterns(pattern);
    }

}
