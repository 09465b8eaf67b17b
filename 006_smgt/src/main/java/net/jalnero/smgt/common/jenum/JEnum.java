/*
 * Base for fixed sets of labelled integer constants: each instance holds a label and a value and
 * registers itself with its class's EnumInfo when built. Ordering and hashing use the value alone,
 * while equality also needs the label to match exactly, case included.
 */
package net.jalnero.smgt.common.jenum;

import java.io.Serializable;

public class JEnum implements Serializable, Comparable
{
    private String userLabel;
    private int value;

    public String getUserLabel()
    { return(userLabel); }

    public int getValue()
    { return(value); }

    public String getValueString()
    { return(String.valueOf(value)); }

    public boolean equals(Object o)
    {
        boolean ret = false;
        
        if (o instanceof JEnum)
        {
            JEnum jenum = null;
            jenum = (JEnum)o;
            if (jenum != null)
            {
                String userLabel = jenum.getUserLabel();
                int value = jenum.getValue();
                boolean isEqual = false;
                if (userLabel.equals(this.userLabel)
                    &&
                    (value == this.value)
                   )
                {
                    isEqual = true;
                }
                ret = isEqual;
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }

        return(ret);
    }

    public String toString()
    { return(userLabel); }

    /**
     * Compares values only, so members of different subclasses with the same value, such as
     * LogicalOperatorEnum.OPERATOR_NONE and NotificationTypeEnum.UNDEFINED_EVENT (both 200),
     * compare as 0; a non-JEnum argument throws ClassCastException.
     */
    public int compareTo(Object o)
    {
        int ret = 0;
        JEnum cmpEnum = null;
        cmpEnum = (JEnum)o;

        if (value > cmpEnum.value)
        {
            ret = 1;
        }
        else if (value == cmpEnum.value)
        {
            ret = 0;
        }
        else
        {
            ret = -1;
        }

        return(ret);
    }

    public int hashCode()
    { return(value); }

    private final void initialize()
    {
        userLabel = null;
        value = -1;
    }

    protected JEnum(String userLabel, int value, EnumInfo metaInfo)
    {
        initialize();
        this.userLabel = userLabel;
        this.value = value;
        
        // Must come after both fields are set, because the TreeSet calls compareTo on this object
        // while inserting it.
        metaInfo.add(this);
    }

}
