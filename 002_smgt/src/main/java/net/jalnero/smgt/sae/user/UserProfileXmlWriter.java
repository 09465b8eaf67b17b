/*
 * Builds a DOM element for one UserProfile through CliXMLHelper: first the DN and the two login
 * counters, then an attributes block, then one subscription and one schedule element per name,
 * each group sorted so the same profile always renders in the same order.
 */
package net.jalnero.smgt.sae.user;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders a user profile as a user-profile CLI XML element: its DN, login counts, attributes (the
 * password left out), subscriptions and schedules by name.
 */
public class UserProfileXmlWriter {

    public static Element buildElement(UserProfile profile, CliXMLHelper xh, Element parent,
            String style) {
        Element self = xh.createElementNS("user-profile");
        self.appendChild(xh.createElement("user-dn", String.valueOf(profile.getUserDn())));
        // current-logins is filled from getNumberOfUsers and logged-in-users from
        // getNumberOfLoggedUsers.
        self.appendChild(xh.createElement("current-logins", "" + profile.getNumberOfUsers()));
        self.appendChild(xh.createElement("logged-in-users", "" + profile.getNumberOfLoggedUsers()));
        if (profile.getAttributes() != null) {
            Element attrs = xh.createElementNS("attributes");
            // Sorting ignores case, so keys must be Strings, and keys that differ only in case,
            // such as "Mail" and "mail", merge into one entry that keeps the first key seen and
            // the last value.
            Map sorted = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            sorted.putAll(profile.getAttributes());
            // Because the map compares keys without case, this removes the password under any
            // casing of its key.
            sorted.remove(UserProfile.PASSWORD);
            for (Iterator it = sorted.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Element a = xh.createElementNS("attribute");
                a.appendChild(xh.createElement("name", e.getKey()));
                // String.valueOf turns a null attribute value into the text "null".
                a.appendChild(xh.createElement("value", String.valueOf(e.getValue())));
                attrs.appendChild(a);
            }
            self.appendChild(attrs);
        }
        if (profile.getSubscriptions() != null)
            for (Iterator it = new TreeSet(profile.getSubscriptions().keySet()).iterator(); it.hasNext();)
                self.appendChild(xh.createElement("subscription", it.next()));
        if (profile.getSchedules() != null)
            for (Iterator it = new TreeSet(profile.getSchedules().keySet()).iterator(); it.hasNext();)
                self.appendChild(xh.createElement("schedule", it.next()));
        return self;
    }
}
