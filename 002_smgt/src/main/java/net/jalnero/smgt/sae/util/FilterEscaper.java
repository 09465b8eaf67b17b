/*
 * Puts a backslash before each *, ( and ) in a string and leaves any character already preceded by
 * a backslash untouched; a*(b becomes a\*\(b, while a\*b stays as is.
 */
package net.jalnero.smgt.sae.util;

public class FilterEscaper {

    public static String escape(String s) {
        StringBuffer sbuf = new StringBuffer();
        int start = 0;


        for (int i = 0; i < s.length(); i++) {
            char b = s.charAt(i);
            if (b == '\\') {
                i++;
            }
            else if (b == '*' || b == '(' || b == ')')  {
                sbuf.append(s.substring(start, i)).
                        append('\\').append(b);
                start = i + 1;
            }
        }

        if (start < s.length()) {
            sbuf.append(s.substring(start));
        }
        return sbuf.toString();
    }
    
    private FilterEscaper() { }
}
