/*
 * IDL struct that carries a time specification as seven string fields, all of which default to
 * empty strings rather than null.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

public final class TimeSpec implements IDLEntity {
    public String year;
    public String month;
    public String dayOfMonth;
    public String dayOfWeek;
    public String hour;
    public String minute;
    public String extension;

    private final void this_() {
        this.year = "";
        this.month = "";
        this.dayOfMonth = "";
        this.dayOfWeek = "";
        this.hour = "";
        this.minute = "";
        this.extension = "";
    }

    public TimeSpec() {
        this_();
    }

    public TimeSpec(String year, String month, String dayOfMonth, String dayOfWeek, String hour, String minute, String extension) {
        // Resets every field to empty first and then overwrites all seven, so a null argument
        // leaves that field null.
        this_();
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.dayOfWeek = dayOfWeek;
        this.hour = hour;
        this.minute = minute;
        this.extension = extension;
    }
}
