package net.jalnero.smgt.lib.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * A configuration source backed by one local properties file, given as the properties of one
 * namespace (property names with '/' reach deeper namespaces). The file is checked for changes
 * every Config.fileCheckInterval ms (a property of the file itself, default 15 s); a change
 * signals the shared Semaphore.
 */
class FileClient
    implements ConfigConstants
{
    private final String namespace;
    private final Semaphore sem;
    private final File file;
    private Timer timer;
    private long lastModified;
    private SortedMap config;

    FileClient(String namespace, Semaphore sem, File file)
        throws ConfigUnavailableException
    {
        this.namespace = namespace;
        this.sem = sem;
        this.file = file;
        try {
            config = read();
        } catch(IOException e) {
            throw new ConfigUnavailableException
                ("Can not read configuration file " + file + ": " + e);
        }

        long interval = DEFAULT_FILE_CHECK_INTERVAL;
        Properties props = (Properties) config.get(namespace);
        try {
            interval = Long.parseLong
                (props.getProperty(PROP_NAME_FILE_CHECK_INTERVAL, String.valueOf(interval)));
        } catch(NumberFormatException e) {
            Util.error("Ignoring bad " + PROP_NAME_FILE_CHECK_INTERVAL + " in " + file);
        }
        timer = new Timer("FileClient " + file, true);
        timer.schedule(new TimerTask() {
                public void run() {
                    if(file.lastModified() != lastModified) {
                        reload();
                    }
                }
            }, interval, interval);
    }

    /** The latest configuration: the namespace mapped to the file's properties. */
    synchronized SortedMap getConfig()
    {
        return config;
    }

    /** Reads the file again; signals when its properties changed. */
    synchronized void reload()
    {
        try {
            SortedMap newConfig = read();
            if(!newConfig.equals(config)) {
                config = newConfig;
                sem.signal();
            }
        } catch(IOException e) {
            Util.error("Can not reload configuration file " + file + ": " + e);
        }
    }

    synchronized void shutdown()
    {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private final SortedMap read() throws IOException
    {
        lastModified = file.lastModified();
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        SortedMap ret = new TreeMap();
        ret.put(namespace, Util.trimProperties(props));
        return Collections.unmodifiableSortedMap(ret);
    }
}
