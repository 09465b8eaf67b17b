/*
 * Parses a versioned byte blob into string key/value properties. Byte 0 must equal
 * ENCODING_VERSION (1). The remaining bytes are decoded as UTF-8 text whose entries are split by
 * U+001E, with each key split from its value by U+001F. Null or empty input yields an empty set,
 * and any other version byte throws IllegalArgumentException.
 */
package net.jalnero.smgt.sae.util;

import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.StringTokenizer;

public class VsaEncodedProperties extends Properties
{
    // keys
    public static final String serviceBundleKey = "serviceBundle";
    public static final String acctSessIdKey = "acctSessId";

    private static final byte ENCODING_VERSION = 1;
    private static final String ENTRY_SEPARATOR = "\u001e";
    private static final String KEY_SEPARATOR = "\u001f";

    public VsaEncodedProperties(byte[] encodedAttributeValue)
    {
        if (encodedAttributeValue == null || encodedAttributeValue.length == 0)
            return;

        if (encodedAttributeValue[0] != ENCODING_VERSION)
            throw new IllegalArgumentException("Unsupported VSA encoding (" + encodedAttributeValue[0] + ')');

        String encodedAttributeValueString;
        try {
            encodedAttributeValueString = new String(encodedAttributeValue, 1, encodedAttributeValue.length - 1, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            encodedAttributeValueString = new String(encodedAttributeValue, 1, encodedAttributeValue.length - 1);
        }

        // StringTokenizer skips empty tokens, so repeated entry separators add nothing. Each entry
        // is split at its first key separator only, so a value may contain more of them. For
        // example, "serviceBundle", U+001F, "gold", U+001E, "acctSessId" gives serviceBundle=gold
        // and acctSessId="".
        StringTokenizer st = new StringTokenizer(encodedAttributeValueString, ENTRY_SEPARATOR);
        while (st.hasMoreTokens()) {
            String value = st.nextToken();
            int separatorIndex = value.indexOf(KEY_SEPARATOR);
            if (separatorIndex >= 0)
                put(value.substring(0, separatorIndex), value.substring(separatorIndex + 1));
            else if (!"".equals(value))
                put(value, "");
        }
    }
}
