/*
 * Stand-in for the pt.ipb.marser MIB module parser (not served by any registry): the value ranges
 * of a syntax, e.g. (1..3600 | 0), or of its SIZE. Called members only.
 */
package pt.ipb.marser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constraint {

    private final List ranges = new ArrayList();
    private final String text;

    Constraint(String text) {
        this.text = text;
        Matcher m = Pattern.compile("(-?\\d+)(\\s*\\.\\.\\s*(-?\\d+))?").matcher(text);
        while (m.find()) {
            long low = Long.parseLong(m.group(1));
            ranges.add(new long[] { low, m.group(3) == null ? low : Long.parseLong(m.group(3)) });
        }
    }

    /** True when the value lies in one of the ranges. */
    public boolean validate(Long value) {
        for (int i = 0; i < ranges.size(); i++) {
            long[] r = (long[]) ranges.get(i);
            if (value.longValue() >= r[0] && value.longValue() <= r[1]) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return text;
    }
}
