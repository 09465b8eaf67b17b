package net.jalnero.smgt.lib.des;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.ldap.LdapName;

/**
 * Parses LDAP distinguished names (RFC 2253) for the DES contexts. The names it returns hold the
 * rightmost RDN at index 0, so a name's prefix is an ancestor of it.
 */
public class LdapNameParser implements NameParser {

    private static final LdapNameParser parser = new LdapNameParser();

    public static NameParser getParser() {
        return parser;
    }

    /**
     * The parent of an entry's name, or null for an empty name.
     */
    public static Name getParent(Name name) {
        if (name.size() == 0) {
            return null;
        }
        return name.getPrefix(name.size() - 1);
    }

    public Name parse(String name) throws InvalidNameException {
        return new LdapName(name);
    }
}
