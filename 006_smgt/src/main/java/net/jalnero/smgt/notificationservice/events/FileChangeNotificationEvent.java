/*
 * Marks a change to a resource as a notification event by passing the file change type to the
 * shared event constructor, which also works out the resource's location string.
 */
package net.jalnero.smgt.notificationservice.events;

import java.net.URI;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.common.jenum.SdxFunctionalAreaEnum;
import net.jalnero.smgt.datalayer.ObjectName;

public class FileChangeNotificationEvent extends NotificationEvent
{
    public FileChangeNotificationEvent(URI theURI,
                                       ObjectName theObjectName,
                                       SdxFunctionalAreaEnum fctArea)
    {
        super(theURI,
              theObjectName,
              NotificationTypeEnum.FILE_CHANGE_EVENT,
              fctArea);
    }
}
