/*
 * Defines five notification-type constants, valued 200 to 240 in steps of 10 in declaration order,
 * registered in MetaInfo, which is declared first so it exists when their constructors run.
 */
package net.jalnero.smgt.common.jenum;

public class NotificationTypeEnum extends JEnum
{
    public static final EnumInfo MetaInfo = new EnumInfo();

    public static final NotificationTypeEnum UNDEFINED_EVENT = 
        new NotificationTypeEnum("UndefinedEvent", 200);
    public static final NotificationTypeEnum OBJECT_CREATION_EVENT = 
        new NotificationTypeEnum("ObjectCreationEvent", 210);
    public static final NotificationTypeEnum OBJECT_MODIFY_EVENT = 
        new NotificationTypeEnum("ObjectModifyEvent", 220);
    public static final NotificationTypeEnum OBJECT_DELETION_EVENT = 
        new NotificationTypeEnum("ObjectDeletionEvent", 230);

    /**
     * Change in a file.
     */
    public static final NotificationTypeEnum FILE_CHANGE_EVENT = 
        new NotificationTypeEnum("FileChangedEvent", 240);

    /**
     * Private, so members can only be added as constants here; lookups by label need the label
     * strings, such as "FileChangedEvent" for FILE_CHANGE_EVENT.
     */
    private NotificationTypeEnum(String name, int value)
    {
        super(name, value, MetaInfo);
    }
}
