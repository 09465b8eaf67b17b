package net.jalnero.smgt.cli.lib;

import net.jalnero.smgt.lib.util.DirUtils;

/**
 * Expansion of the values kept in the CLI configuration: "<base>" in a DN and "{BASE64}" values.
 */
public class UrlUtil {

    /** "ou=x,<base>" with base "o=UMC" becomes "ou=x,o=UMC". */
    public static String expandBase(String dn, String base) {
        return DirUtils.translateDn(dn, base);
    }

    /** Decodes a "{BASE64}" value; any other value is returned as it is. */
    public static String base64decode(String value) {
        return DirUtils.decodeBase64(value);
    }
}
