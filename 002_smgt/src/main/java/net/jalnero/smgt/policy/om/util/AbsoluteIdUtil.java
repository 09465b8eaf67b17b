package net.jalnero.smgt.policy.om.util;

import javax.naming.InvalidNameException;

import net.jalnero.smgt.lib.util.DN;

/**
 * Helpers for the absolute ids (directory names) of policy objects.
 */
public class AbsoluteIdUtil {

    private AbsoluteIdUtil() {
    }

    /**
     * The id with the spaces around its components' types and values removed, so that
     * ids written differently find the same cached object; an id that is no valid name
     * comes back only trimmed.
     */
    public static String trimSpaces(String absoluteId) {
        try {
            return DN.trimSpaces(absoluteId.trim());
        } catch (InvalidNameException e) {
            return absoluteId.trim();
        }
    }
}
