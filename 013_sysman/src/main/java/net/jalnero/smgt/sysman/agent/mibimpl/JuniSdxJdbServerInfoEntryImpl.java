/*
 * Holds one row of server information for a directory server. Version and mode go straight into
 * inherited fields, while start and current time are kept as timestamp strings and turned into an
 * uptime only when the uptime is read. formatTimeAsLong parses those strings, and
 * get_juniSdxJdbUpTime derives the uptime from their difference. A refresh stamp lets the owning
 * table find rows that a pass missed.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbServerInfoEntry;

public class JuniSdxJdbServerInfoEntryImpl extends JuniSdxJdbServerInfoEntry {
    
    private static final String UTC = "UTC";
    private final static String TIMEFORMAT = "yyyyMMddHHmmss";
    private String m_startTime;
    private String m_currentTime;
    private long m_lastUpdatedTime;
    
    /** Creates a new instance of JuniSdxJdbServerInfoEntryImpl */
    public JuniSdxJdbServerInfoEntryImpl(int juniSdxJdbIndex) {
        super(juniSdxJdbIndex);
    }
    
    public void set_juniSdxJdbServerVersion(byte[] juniSdxJdbServerVersion) {
        this.juniSdxJdbServerVersion = juniSdxJdbServerVersion;
    }
    
    /**
     * Drops one trailing Z, then parses the 14-digit yyyyMMddHHmmss form as UTC and returns
     * milliseconds since the epoch; null, empty or unparsable input gives 0. Each call builds its
     * own formatter, so no formatter state is shared between callers.
     */
    public static long formatTimeAsLong( String date) {
        /*
         * return the time as a long
         */
        if (date == null || date.equals("")) {
            return 0;
        }
        String dateStr = date;
        if (date.endsWith("Z"))
            dateStr = date.substring(0, date.length() - 1);
        
        
        TimeZone zone = TimeZone.getTimeZone(UTC);
        DateFormat formatter = new SimpleDateFormat(TIMEFORMAT);
        formatter.setTimeZone(zone);
        try {
            Date time = formatter.parse(dateStr);
            return time.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
    
    public void set_juniSdxJdbMode(int mode) {
        this.juniSdxJdbMode = mode;
    }
    
    protected int getJuniSdxJdbMode() {
        return this.juniSdxJdbMode;
    }
    
    public void set_juniSdxJdbCurrentTime( String currentTime) {
        this.m_currentTime = currentTime;
    }
    
    public void set_juniSdxJdbStartTime( String startTime) {
        this.m_startTime = startTime;
    }
    
    /*
     * return a long representing time and specifies
     * the time diff in hundreds of a second
     * between juniSdxJdbStartTime and juniSdxJdbCurrentTime
     */
    public long get_juniSdxJdbUpTime() {
        long current = formatTimeAsLong(m_currentTime);
        long start = formatTimeAsLong ( m_startTime);
        // The millisecond difference divided by 10 gives hundredths of a second: strings 90
        // seconds apart give 90000 ms and an uptime of 9000, which is also stored in the inherited
        // field.
        this.juniSdxJdbUpTime = (current-start)/10;
        
        return this.juniSdxJdbUpTime;
    }
    
    public void set_lastUpdateTime(long updateTime) {
        m_lastUpdatedTime = updateTime;
    }
    
    public long get_lastUpdateTime() {
        return m_lastUpdatedTime;
    }
}
