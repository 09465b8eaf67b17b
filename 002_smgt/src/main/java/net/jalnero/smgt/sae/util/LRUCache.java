/*
 * Least-recently-used map built from a doubly linked list of nodes plus a HashMap from key to
 * node. put and get move the touched node to the tail and stamp its access time, so the head is
 * always the least recently used entry. Nothing is evicted automatically; callers bound the size
 * by calling cleanOldest, which removes from the head.
 */
package net.jalnero.smgt.sae.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LRUCache
{
    // Node class for linked list
    private static class Node2
    {
	Object key;
	Object value;

	Node2 prev;
	Node2 next;
	/**
	 * Wall-clock milliseconds of the latest put or get, checked by the age filter in cleanOldest.
	 */
	long lastAccess;

	// helpers
	void touch()
	{
	    this.lastAccess = System.currentTimeMillis();
	}
	Node2(Object key, Object value)
	{
	    this.key = key;
	    this.value = value;
	    this.prev = null;
	    this.next = null;
	    touch();
	}
    }

    private Node2 head;
    private Node2 tail;

    private Map index;

    public synchronized void put(Object key, Object value)
    {
	Node2 n = (Node2) index.get(key);
	if(n != null)
	{
	    // An existing key is unlinked first so addLast can re-append it without leaving its old
	    // neighbours pointing at it.
	    unlink(n);
	    n.value = value;
	}
	else
	{
	    n = new Node2(key, value);
	    index.put(key, n);
	}
	addLast(n);
    }

    public synchronized Object get(Object key)
    {
	Node2 n = (Node2) index.get(key);
	if(n != null)
	{
	    unlink(n);
	    addLast(n);
	    return n.value;
	}
	else
	    return null;
    }

    public synchronized Object remove(Object key)
    {
	Node2 n = (Node2) index.remove(key);
	if(n != null)
	{
	    unlink(n);
	    return n.value;
	}
	else
	    return null;
    }

    public synchronized int cleanOldest(int maxElements)
    {
	return cleanOldest(maxElements, 0);
    }

    /**
     *
     * remove oldest elements, try to prevent overflow when too many elements
     * are pending
     * @param maxElements max number of elements to be removed during one call
     * @param onlyAfterMillis only elements with the last access older than
     * this number of milliseconds will be cleaned
     **/
    public synchronized int cleanOldest(int maxElements, long onlyAfterMillis)
    {
	Node2 n;
	int count = 0;
	long limit = System.currentTimeMillis() - onlyAfterMillis;
	// Stops at maxElements or at the first node touched after limit; the list is ordered by
	// access, so every later node is newer still. unlink leaves n.next set, so n = n.next still
	// reaches the following node. Example: maxElements 3 and onlyAfterMillis 0 with five entries
	// remove the three oldest.
	for(n = head; n != null && count < maxElements &&
	  (onlyAfterMillis == 0 || n.lastAccess <= limit);
	  n = n.next, count++)
	{
	    unlink(n);
	    index.remove(n.key);
	}
	return count;
    }

    public Iterator iterator()
    {
	return new NodeIterator();
    }

    private class NodeIterator
	implements Iterator
    {
	private Node2 nextNode;
	private Node2 lastNode;

	public boolean hasNext()
	{
	    return nextNode != null;
	}

	public Object next()
	{
	    Object data = nextNode.value;
	    lastNode = nextNode;

	    nextNode = nextNode.next;

	    return data;
	}

	public void remove()
	{
	    // Needs a prior call to next; lastNode keeps its next link after unlink, so iteration
	    // carries on.
	    LRUCache.this.unlink(lastNode);
	    LRUCache.this.index.remove(lastNode.key);
	}

	NodeIterator()
	{
	    nextNode = head;
	}
    }

    /**
     * size
     **/
    public int size()
    {
	return index.size();
    }

    //
    // helper methods
    //

    private final synchronized void addLast(Node2 new_)
    {
	// Appends at the tail; an empty list makes the node both head and tail.
	new_.prev = tail;
	if(tail == null)
	    head = new_;
	else
	    tail.next = new_;
	new_.next = null;
	tail = new_;
	new_.touch();
    }

    private final synchronized void unlink(Node2 old)
    {
	// Leaves old's own prev and next untouched; addLast overwrites them when the node is linked
	// again.
	if(old.prev == null)
	    head = old.next;
	else
	    old.prev.next = old.next;
	if(old.next == null)
	    tail = old.prev;
	else
	    old.next.prev = old.prev;
    }

    private final void initList()
    {
	head = null;
	tail = null;
    }

    public LRUCache()
    {
	super();
	initList();
	index = new HashMap();
    }
}
