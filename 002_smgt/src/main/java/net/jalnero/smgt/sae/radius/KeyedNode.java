package net.jalnero.smgt.sae.radius;

/**
 * Implements a list node with a int key and String value.
 */
public class KeyedNode 
{
    /** int key for the node */    
    private int key;
    /** String value associated to key */
    private String value;
    /** double-linked list references */
    private KeyedNode next,previous;

    
    /**
     * insert a node into the keyed list.
     * @param node the node to insert
     */
    public void insertAfter(KeyedNode node)
    {
        // Splice node in between this node and the old next; node's own old links are overwritten,
        // so it must not still sit in another list.
        if (next != null)
        {
            next.previous = node;
            node.next = next;
        }
        next = node;
        node.previous = this;
    }


    /**
     * lookup a value in the list.
     * @param key search key which identifies the value
     * @return String
     */
    public String findValue(int key)
    {
        // return the value of this node
        if (this.key == key)
            return value;
        else if (next == null)
            // no possible match, return null
            return null;
        else
            // look in the next node
            return next.findValue(key);
    }


    /** Constructor initialzes class fields key and value */
    public KeyedNode(int key,String value)
    {
        // Next and previous start null, so a new node is a list of one.
        this.key = key;
        this.value = value;
    }
}
