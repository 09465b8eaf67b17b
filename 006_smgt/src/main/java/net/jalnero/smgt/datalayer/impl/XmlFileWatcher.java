package net.jalnero.smgt.datalayer.impl;

import java.net.URI;

import net.jalnero.smgt.common.dn.UnvalidatedDN;
import net.jalnero.smgt.common.jenum.SdxFunctionalAreaEnum;
import net.jalnero.smgt.common.util.FileWatcher;
import net.jalnero.smgt.notificationservice.NotificationChannel;
import net.jalnero.smgt.notificationservice.events.FileChangeNotificationEvent;

/** This class presents an implementation of the FileWatcher class
 * that publishes file change notification events.
 */
public class XmlFileWatcher extends FileWatcher {

    private NotificationChannel theNotificationChannel;
    private UnvalidatedDN theObjectName;

    /**
     * Executes upon detection of a change in a File being watched.
     *
     * @param theURI The URI indicating the location of the file.
     */   
    protected void changeNotification(URI theURI) {
        // Tags the event with this watcher's name and the datalayer functional area, so receivers
        // can tell which watcher and area raised it.
        final FileChangeNotificationEvent fileChangeEvent =
                new FileChangeNotificationEvent(theURI,
                        theObjectName,
                        SdxFunctionalAreaEnum.DATALAYER_MODULE);
        theNotificationChannel.push(fileChangeEvent);
    }

    private final void initFields() {
        theNotificationChannel = null;
        theObjectName = null;
    }

    public XmlFileWatcher(URI theURI) {
        super(theURI);

        initFields();
        theNotificationChannel = NotificationChannel.getInstance();
        // The name comes from this instance's hashCode, for example "XmlFileWatcher/12345".
        theObjectName = new UnvalidatedDN("XmlFileWatcher/" + hashCode());
    }
}
