/*
 * Collects the members of one JEnum subclass in a set ordered by numeric value and answers lookups
 * over them. The JEnum constructor adds each new member to the EnumInfo passed in, so a subclass's
 * static MetaInfo fills up while its constants are built. Every lookup is a linear scan in
 * ascending value order and returns null when nothing matches.
 */
package net.jalnero.smgt.common.jenum;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Container class for enum members.  One for each enum.
 *
 * <P>
 *
 */
public class EnumInfo implements Serializable
{
    /**
     * Raw TreeSet ordered by JEnum.compareTo, which compares values only, so a member whose value
     * is already present is not added.
     */
    private TreeSet enumMembers;

    public void add(JEnum jenum)
    {
        enumMembers.add(jenum);
    }

    /**
     * Returns the field itself in ascending value order, so changes made through it alter what
     * every lookup here sees.
     */
    public Collection getMembers()
    {
        return(enumMembers);
    }

    public int getMemberCount()
    {
        return(enumMembers.size());
    }

    /**
     * The match ignores case, and a null label matches nothing.
     */
    public JEnum getByUserLabel(String userLabel)
    {
        JEnum ret = null;

        Iterator<JEnum> iter = enumMembers.iterator();
        while (iter.hasNext()
               &&
               (ret == null)
              )
        {
            JEnum jenum = iter.next();
            if (jenum.getUserLabel().equalsIgnoreCase(userLabel))
            {
                ret = jenum;
            }
        }
        return(ret);
    }


    /**
     * Text that Integer.parseInt rejects, null included, yields null here instead of an exception.
     */
    public JEnum getByValue(String valueStr)
      throws NumberFormatException
    {
        JEnum ret = null;

        try
        {
            int value = Integer.parseInt(valueStr);
            ret = getByValue(value);
        }
        catch (NumberFormatException nfe)
        {
            ret = null;
        }

        return(ret);
    }
    public JEnum getByValue(int value)
    {
        JEnum ret = null;

        Iterator<JEnum> iter = enumMembers.iterator();
        while (iter.hasNext()
               &&
               (ret == null)
              )
        {
            JEnum jenum = iter.next();
            if (jenum.getValue() == value)
            {
                ret = jenum;
            }
        }
        return(ret);
    }

    public JEnum getByHighestValue()
    {
        JEnum ret = null;
        // Because the scan starts at -1 and accepts only larger values, a member valued -1 or
        // lower is never returned, and an empty set gives null.
        int maxValue = -1;

        Iterator<JEnum> iter = enumMembers.iterator();
        while (iter.hasNext())
        {
            JEnum jenum = iter.next();
            int value = jenum.getValue();
            if (value > maxValue)
            {
                maxValue = value;
                ret = jenum;
            }
        }
        return(ret);
    }

    private final void initialize()
    {
        enumMembers = new TreeSet();
    }

    public EnumInfo()
    {
        initialize();
    }
}
