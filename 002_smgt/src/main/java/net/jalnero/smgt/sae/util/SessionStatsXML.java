/*
 * Turns the eight SSP counters into one flat XML document: a session-statistics root with one
 * child per counter, and returns the text CliXMLHelper serializes.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Writes the SSP login and session counters as a session-statistics document.
 */
public class SessionStatsXML
{
    /**
     * counters is dereferenced without a check, so a null one throws NullPointerException; style
     * may be null.
     */
    public static String toXML(SspCounters counters, String style)
    {
        CliXMLHelper xml = new CliXMLHelper();
        xml.setRoot("session-statistics");
        Element e = xml.getRoot();
        // The sdx prefix is declared on the root so that the optional sdx:style attribute below is
        // bound to a namespace.
        e.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
        if (style != null)
            e.setAttribute("sdx:style", style);
        // Children appear in the order of these lines, and each counter is passed to createElement
        // as decimal text from Integer.toString, so 42 gives "42".
        e.appendChild(xml.createElement("number-logins", Integer.toString(counters.getNumberLogins())));
        e.appendChild(xml.createElement("number-logouts", Integer.toString(counters.getNumberLogouts())));
        e.appendChild(xml.createElement("number-user-sessions", Integer.toString(counters.getNumberUserSessions())));
        e.appendChild(xml.createElement("number-service-sessions", Integer.toString(counters.getNumberServiceSessions())));
        e.appendChild(xml.createElement("number-service-activations", Integer.toString(counters.getNumberServiceActivations())));
        e.appendChild(xml.createElement("number-service-deactivations", Integer.toString(counters.getNumberServiceDeactivations())));
        e.appendChild(xml.createElement("number-service-session-timeouts", Integer.toString(counters.getNumberServiceSessionTimeout())));
        e.appendChild(xml.createElement("number-service-idle-timeouts", Integer.toString(counters.getNumberServiceIdleTimeout())));
        return xml.toXML();
    }
}
