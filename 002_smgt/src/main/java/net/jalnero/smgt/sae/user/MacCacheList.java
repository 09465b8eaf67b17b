/*
 * Holds MacCacheData entries in insertion order in a linked list made by the constructor. add
 * appends to that list, and getEntries returns the list object itself rather than a copy, so
 * changes a caller makes through it show up in later reads.
 */
package net.jalnero.smgt.sae.user;

import java.util.LinkedList;
import java.util.List;

public class MacCacheList
{

    ///////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ///////////////////////////////////////////////////////////////////////////
    
    //
    // The entries.
    //
    private LinkedList entries;
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Simple methods
    //
    ///////////////////////////////////////////////////////////////////////////
    
    //
    // Add an entry.
    //
    public void add( MacCacheData e )	{ entries.add( e ); }

    //
    // Get the List of MacCacheData objects.
    //
    public List getEntries()	{ return entries; }

    /**
     * Creates a fresh empty list, so add never meets a null field once construction has finished.
     */
    private final void initState()
    {
        //
        // init list
        //
        entries = new LinkedList();
    }
    
    public MacCacheList()
    {
        initState();
    }
    
};
