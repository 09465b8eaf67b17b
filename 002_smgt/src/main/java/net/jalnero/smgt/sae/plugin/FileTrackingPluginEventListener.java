/*
 * Writes tracking start, stop and interim events as comma-separated lines through an
 * AccountingFileWriter. init reads the plugin's file, interval, fields and template properties,
 * and builds a header from the field list and the template's dictionary. It then replaces the
 * writer, unless a reload brings the same settings. Each event is wrapped with a kind code and the
 * local NAS id, and writeRecord looks up every configured field on that wrapper in order to form
 * one line.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.accounting.AccountingFileDict;
import net.jalnero.smgt.sae.accounting.AccountingFileWriter;

public class FileTrackingPluginEventListener implements TrackingPluginEventListener {

    LogWriter errorLog;

    LogWriter warnLog;

    LogWriter infoLog;

    AccountingFileWriter accountingWriter;

    private String nasId;

    /**
     * Field names from the fields property, in output column order.
     */
    List attributes;

    /**
     * Writer interval in seconds; -1 until the first init that gets past the property checks,
     * which the reload comparison relies on.
     */
    int interval;

    String fileName;

    String fieldsSpec;

    String header;

    /**
     * Returns null when template, file or fields is missing or the field list yields no names,
     * without touching the current writer; otherwise returns this.
     */
    public synchronized PluginEventListener init(String pluginName, Properties p) {
        final String PREFIX = "Plugin." + pluginName + '.';

        final String file = p.getProperty(PREFIX + "file");
        final String interval = p.getProperty(PREFIX + "interval", "");
        final String fields = p.getProperty(PREFIX + "fields");
        final String template = p.getProperty(PREFIX + "template");

        if(template==null) {
            errorLog.println("init file tracking plugin " + pluginName + " failed: missing header name template.");
            return null;
        }
        
        // Only properties whose keys start with the template name and a dot feed the header.
        Properties dict = AccountingFileDict.getPropertiesByPrefix(p, template + '.');

        nasId = p.getProperty("AccountingMgr.local.nasID");

        if (file == null) {
            errorLog.println("init file tracking plugin: " + pluginName + " failed: no log filename defined.");
            return null;
        }

        int newInterval = 0;
        // first read the interval for writing to the file
        try {
            // The interval is minutes or minutes:seconds, e.g. "2:30" gives 2*60+30 = 150 and "5"
            // gives 300. An empty or non-numeric value leaves it at 0 and logs an error.
            int index = interval.indexOf(":");
            String minInterval = "";
            String secInterval = "";
            if (index == -1) {
                minInterval = interval;
                secInterval = "0"; // default second interval
            } else {
                minInterval = interval.substring(0, index);
                secInterval = interval.substring(index + 1);
            }
            newInterval = Integer.parseInt(minInterval) * 60 + Integer.parseInt(secInterval);
        } catch (NumberFormatException nfe) {
            errorLog.println("interval attribute for Plugin: " + pluginName + " is not a int value, will use default interval instead.");
        }

        // read in all the field names
        if (fields == null || fields.length() == 0) {
            errorLog.println("init file tracking plugin " + pluginName + " failed: missing fields.");
            return null;
        } else {
            // Split on commas only: spaces around names stay part of them, and empty entries such
            // as in "a,,b" are skipped.
            StringTokenizer pairTokenizer = new StringTokenizer(fields, ",");
            List newAttributes = new ArrayList();
            while (pairTokenizer.hasMoreTokens()) {
                final String att = pairTokenizer.nextToken();
                newAttributes.add(att);
            }
            if (newAttributes.size() == 0) {
                errorLog.println("No valid accounting attributes found for file tracking plugin: " + pluginName + '.');
                return null;
            }
            this.attributes = newAttributes;
        }

        String newHeader = AccountingFileDict.getHeader(this.attributes, dict);

        // A reload with the same interval, file, header and field spec keeps the running writer as
        // it is.
        if (this.interval != -1) {
            if (this.interval == newInterval && file.equals(this.fileName) && newHeader.equals(this.header) && fieldsSpec.equals(fields)) {
                warnLog.println("file tracking plugin " + pluginName + " did not changed file accounting peer during reload.");
                return this;
            }
        }

        synchronized (this) {
            // The previous writer is shut down before its replacement is created.
            if (this.accountingWriter != null) {
                this.accountingWriter.shutdown();
            }
            this.accountingWriter = new AccountingFileWriter(file, newInterval, newHeader);
        }

        infoLog.println("inited the plugin " + pluginName + " with " + file + ' ' + nasId + ' ' + fields + ' ' + newInterval + newHeader);

        // Stored only after the writer is replaced, so the next reload compares against the
        // settings actually in use.
        this.interval = newInterval;
        this.fileName = file;
        this.fieldsSpec = fields;
        this.header = newHeader;

        return this;
    }

    public void shutdown() {
        if (accountingWriter != null) {
            this.accountingWriter.shutdown();
        }
    }

    /**
     * Kind codes passed to the wrapper: 0 for start, 1 for stop, 2 for interim.
     */
    public void trackingStart(StartTrackingPluginEvent evt) {
        writeRecord(new TrackingPluginEventWrapper(evt, 0, nasId));
    }

    public void trackingStop(StopTrackingPluginEvent evt) {
        writeRecord(new TrackingPluginEventWrapper(evt, 1, nasId));
    }

    public void trackingInterim(InterimTrackingPluginEvent evt) {
        writeRecord(new TrackingPluginEventWrapper(evt, 2, nasId));
    }

    /**
     * Each attribute value is followed by a comma, and a null from the wrapper leaves an empty
     * field; the trailing comma is then dropped, so fields a,b,c with b missing give "x,,z".
     * Synchronized with init so a line never mixes an old field list with a new writer.
     */
    private final synchronized void writeRecord(TrackingPluginEventWrapper record) {

        StringBuffer newLine = new StringBuffer();
        String strValue = null;
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            strValue = record.getAttributeValue((String) i.next());
            if (strValue != null) {
                newLine.append(strValue);
            }
            newLine.append(",");
        }
        if (newLine.length() > 0) {
            newLine.deleteCharAt(newLine.length() - 1);
            // write the completed record
            accountingWriter.writeRecord(newLine.toString());
        }
    }

    private final void initFields() {
        errorLog = LogWriter.getLogWriter("FileTrackingPluginEventListener", (byte) 50);
        warnLog = LogWriter.getLogWriter("FileTrackingPluginEventListener", (byte) 20);
        infoLog = LogWriter.getLogWriter("FileTrackingPluginEventListener", (byte) 10);

        this.accountingWriter = null;
        this.nasId = null;
        this.attributes = null;
        // The -1 marks a listener that was never initialized, so its first init always creates a
        // writer.
        this.interval = -1;
        this.fileName = null;
        this.fieldsSpec = null;
        this.header = null;
    }

    public FileTrackingPluginEventListener() {
        initFields();
    }
}
