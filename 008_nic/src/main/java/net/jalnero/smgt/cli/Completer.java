package net.jalnero.smgt.cli;

import java.util.Collection;
import java.util.Map;

/**
 * Offers the values that complete a partly typed argument; env holds "META_NODE", the attribute
 * or argument being completed.
 */
public interface Completer {

    /** @return the Entry objects whose value starts with val (all of them when val is null). */
    public Collection complete(Map env, String val);

    /** One completion: a value and its description. */
    public static class Entry {
        private final String value;
        private final String description;

        public Entry(String value, String description) {
            this.value = value;
            this.description = description;
        }

        public String getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        public String toString() {
            return value;
        }
    }
}
