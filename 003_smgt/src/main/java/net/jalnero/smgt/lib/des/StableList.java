/*
 * Keeps a list in which removing an entry sets its slot to null instead of shifting later items,
 * so indexes and open iterators stay valid. The count field tracks the non-null entries, and
 * cleanup compacts the nulls away. Callers such as RegistrationList skip nulls while iterating.
 */
package net.jalnero.smgt.lib.des;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class StableList {

    /* collect count of valid (non-null) entries */
    int count;	
    
    private ArrayList list;

    public synchronized void add(Object o) {
	list.add(o);
	count++;
    }

    public synchronized void cleanup() {
	// When count equals the size, nothing has been nulled, so the scan is skipped.
	if (count < list.size()) {
	    for (Iterator it = list.iterator(); it.hasNext(); ) {
		if (it.next() == null) {
		    it.remove();
		}
	    }
	}
    }

    public final int count() {
	return count;
    }

    public Object get(int i) throws IndexOutOfBoundsException {
	if (i >= list.size())
	    throw new IndexOutOfBoundsException("index is " + i);
	return list.get(i);
    }

    public int indexOf(Object o) {
	return (list.indexOf(o));
    }

    public Iterator iterator() {
	return (new StableIterator());
    }

    public synchronized boolean remove(Object o) {
	int i = indexOf(o);
	if (i == -1) {
	    return false;
	}
	// For example, [a,b,c] with remove(b) becomes [a,null,c] with count 2, and a later cleanup
	// gives [a,c].
	list.set(i, null);
	count--;
	return true;
    }

    class StableIterator 
	implements Iterator 
    {

	private int index;

	public boolean hasNext() {
	    if (index < list.size()) {
		return true;
	    }
	    return false;
	}

	public Object next() {
	    if (index >= list.size()) {
		throw new NoSuchElementException();
	    }
	    index++;
	    // Nulled slots are returned too, so callers must check for null.
	    return list.get(index-1);
	}

	public void remove() {
	    synchronized(StableList.this) {
		// entries are nulled out rather than removed so that
		// indexes stay stable while iterating
		if (index-1 >=0 ) {
		    // Count drops only if the slot still held a value, so removing the same slot twice
		    // does not undercount.
		    if (list.set(index-1, null) != null)
			count--;
		}
		else
		    throw new IllegalStateException();
	    }
	}

	private final void init() {
	    index = 0;
	}

	StableIterator() {
	    init();
	}
    }

    private final void init() {
	count = 0;
	list = new ArrayList(10);
    }

    public StableList() {
	init();
    }
}
