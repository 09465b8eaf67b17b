package net.jalnero.smgt.notificationservice;

import java.util.ArrayList;

/**
 * Represents an array of {@link FilterItem}s
 */

public class FilterItemList
{
    /**
     * Method which adds a FilterItem to the list
     * @param theItem
     * @return
     */
    
    public boolean addFilterItem(FilterItem theItem)
    {
        return this.theFilterItemList.add(theItem);
    }
    
    /**
     * Method which removes a FilterItem from the list
     * @param theItem
     * @return
     */
    
    public boolean removeFilterItem(FilterItem theItem)
    {
        // Removes only the first item equal to theItem; false if none matched.
        return this.theFilterItemList.remove(theItem);
    }
    
    /**
     * Method which returns the size of the list
     * @return
     */

    public int size()
    {
        return this.theFilterItemList.size();
    }

    /**
     * Method which returns the list
     * @return
     */
    
    public ArrayList getList()
    {
        // Returns the backing list itself, so changes through it alter this object.
        return this.theFilterItemList;
    }

    /**
     * Method which clears all the list of objects contained within this list
     */
    
    public void clearAll()
    {
        theFilterItemList.clear();
    }

    private ArrayList theFilterItemList;
    
    private final void initFields()
    {
        this.theFilterItemList = null;
    }
    
    /**
     * The given list is kept as the backing store, not copied; a null list makes every method
     * throw NullPointerException.
     */
    public FilterItemList(ArrayList theList)
    {
        this.initFields();
        this.theFilterItemList = theList;
    }


}
