/*
 * Stand-in for the pt.ipb.marser MIB module parser (not served by any registry): the named numbers
 * of an enumerated INTEGER syntax, in the order the module lists them. Called members only.
 */
package pt.ipb.marser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Enum {

    private final ArrayList entries = new ArrayList();
    private final String text;

    Enum(String text) {
        this.text = text;
        Matcher m = Pattern.compile("([a-zA-Z][\\w-]*)\\s*\\(\\s*(-?\\d+)\\s*\\)").matcher(text);
        while (m.find()) {
            entries.add(new Entry(m.group(1), m.group(2)));
        }
    }

    public ArrayList getEnumlList() {
        return entries;
    }

    public String toString() {
        return text;
    }

    public static class Entry {

        private final String identifier;
        private final String number;

        Entry(String identifier, String number) {
            this.identifier = identifier;
            this.number = number;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getNumber() {
            return number;
        }
    }
}
