package net.jalnero.smgt.common.skeleton;

import java.util.ArrayList;
import java.util.Iterator;

import net.jalnero.smgt.common.dn.DN;

/**
 * SkeletonEntry represents a node in a SkeletonDocument.  This node describes the various "state" represented
 * by the node.  A node is associated with a specific Fdn (Fully Distinguished Name).
 * <p/>
 *
 */
public class SkeletonEntry implements Comparable {
    /**
     * Description of the operation that updated the node.
     */
    private String strActivity;
    /**
     * Timestamp associated when the entry was updated.
     */
    private String strLastTimeChanged;
    /**
     * Unique identifier for the entry.
     */
    private DN theFdn;
    /**
     * Boolean telling whether the node is synchronized.
     */
    private boolean bInSync;
    /**
     * children (SkeletonEntry objects) of this entry.
     */
    private ArrayList children;

    /**
     * Parent node.
     */
    private SkeletonEntry parent;

    /**
     * Reference to the data represented by this node.
     */
    private Object refToObject;

    public SkeletonEntry getParent() {
        return parent;
    }

    public void setParent(SkeletonEntry parent) {
        // setParent and addChild call each other. The loop ends because addChild adds only an
        // absent child, and setParent skips addChild once the list contains this. Re-parenting
        // does not remove this entry from a previous parent's list.
        if (parent != null) {
            // If this entry does not contain 'this', add it as a child
            if (parent.children == null || !parent.children.contains(this)) {
                parent.addChild(this);
            }
        }

        // This is assigned after the linking. With null, only the back-reference is cleared.
        this.parent = parent;
    }

    /**
     * Adds a child to the node. The child does automatically point to
     * this node as his new parent.
     *
     * @param child child to be added to the node
     */
    public void addChild(SkeletonEntry child) {
        if (child == null) {
            return;
        }

        synchronized (this) {
            // lazy allocation of children list
            if (children == null) {
                // A childless entry holds null rather than an empty list.
                children = new ArrayList();
            }

            // check if the child is not already there
            if (!children.contains(child)) {
                children.add(child);
            }

            if (child.getParent() != this) {
                child.setParent(this);
            }
        }
    }

    /**
     * Removes a child from the node. The child does automatically no more point to
     * this node as his parent, the child reference to parent is set to null.
     *
     * @param child child to be removed
     */
    public void removeChild(SkeletonEntry child) {
        synchronized (this) {
            if (children != null) {
                // Removal also matches by FDN equality.
                children.remove(child);

                // Resetting to null keeps the rule that an empty children list is null, which
                // getChildren and setParent rely on.
                if (children.size() == 0) {
                    // This forces next time a lazy (re)creation of the children list
                    children = null;
                }
            }
        }

        // After removing, the child will no more point to this as parent
        child.setParent(null);
    }

    /**
     * Removes all children from this node. All child entries does automatically no more
     * point to this node as parent, the child entry reference to parent is set to null.
     * A forced call to removeChild is called for each child that is attached to
     * this node.
     */
    public void removeAllChildren() {
        synchronized (this) {
            // For all children, call remove
            if (children != null) {
                // Iterate over a copy, removeChild modifies the list
                Iterator iter = new ArrayList(children).iterator();

                while (iter.hasNext()) {
                    SkeletonEntry entry = (SkeletonEntry) (iter.next());
                    removeChild(entry);
                }

                // This forces next time a lazy (re)creation of the children list
                children = null;
            }
        }
    }

    /**
     * Returns an array of the SkeletonEntry children.
     *
     * @return children. Each child is an array of SkeletonEntry objects.
     */
    SkeletonEntry[] getChildren() {
        if (children == null) {
            // Callers always get an array, never null.
            return new SkeletonEntry[0];
        }

        SkeletonEntry[] result = new SkeletonEntry[children.size()];
        // The array is a snapshot; changing it does not touch the children list.
        result = (SkeletonEntry[]) children.toArray(result);

        return result;
    }

    /**
     * Tests if two objects are equal. The equal() comparison is done on FDN (Fully Distinguished Name).
     *
     * @param obj an object to compare with this object.
     * @return equality flag.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SkeletonEntry)) {
            return false;
        } else {
            //
            // Warning: Comparison is done by the FDN name ONLY!!!!
            //
            DN cmpFDN = ((SkeletonEntry) obj).getFdn();

            // Equal FDNs make equal entries, which drives contains and remove on children lists. A
            // null FDN on this entry throws NullPointerException.
            return theFdn.equals(cmpFDN);
        }
    }

    /**
     * Hash code consistent with equals, based on the FDN only.
     *
     * @return hash code of the FDN.
     */
    public int hashCode() {
        return theFdn == null ? 0 : theFdn.hashCode();
    }

    /**
     * Compares two objects of this type by their FDN strings.
     *
     * @param obj another SkeletonEntry object.
     * @return comparison result of the FDN strings.
     */
    public int compareTo(final Object obj) {
        // A non-SkeletonEntry argument throws ClassCastException. The ordering is plain String
        // order of the FDN text, so "a/b" sorts before "a0" because '/' precedes '0'.
        DN compFdnObj = ((SkeletonEntry) obj).getFdn();

        // Unifying of the attributes before sorting
        String thisFdn = getFdn().toString();
        String compFdn = compFdnObj.toString();

        // A null FDN string is treated as empty and sorts first.
        if (thisFdn == null) {
            thisFdn = "";
        }

        if (compFdn == null) {
            compFdn = "";
        }

        // Now use the String compareTo method
        return thisFdn.compareTo(compFdn);
    }

    /**
     * Boolean telling whether the node is synchronized.
     *
     * @return synchronization flag.
     */
    public boolean isInSync() {
        return bInSync;
    }

    /**
     * Setter for the flag describing whether the node is synchronized.
     */
    public void setInSync(boolean bInSync) {
        this.bInSync = bInSync;
    }

    /**
     * Returns the FDN (Fully Distinguished Name).
     */
    public DN getFdn() {
        return theFdn;
    }

    /**
     * Returns the activity, describing the last activity associated with the node.
     */
    public String getActivity() {
        return strActivity;
    }

    /**
     * Returns the time of the last changes to this node.
     */
    public String getLastTimeChanged() {
        return strLastTimeChanged;
    }

    /**
     * Setter for the time of the last changes to this node.
     */
    public void setLastTimeChanged(String strLastTimeChanged) {
        this.strLastTimeChanged = strLastTimeChanged;
    }

    /**
     * Returns reference to the SkeletonEntry's binding.
     */
    public Object getObject() {
        return refToObject;
    }

    /**
     * Setter for the reference to the data binded by the node.
     */
    public void setObject(Object newObject) {
        refToObject = newObject;
    }

    /**
     * Inits the data fields.  This constructor sets the synchronization flag to false.
     *
     * @param theFdn               FDN (Fully Distinguished Name) to hold in this entry. This is the unique identifier of the node.
     * @param strActivity          activity describing the last activity done on the node.
     * @param strLastTimeChanged   time of the last updates to the node.
     * @param refToObject reference to the SMGT object, i.e. the data represented by the node.
     */
    public SkeletonEntry(DN theFdn, String strActivity, String strLastTimeChanged,
                         Object refToObject) {
        // Init the fields.


        initFields();

        // Null activity and timestamp are stored as empty strings, so the getters never return
        // null.
        if (strActivity == null) {
            this.strActivity = "";
        } else {
            this.strActivity = strActivity;
        }

        if (strLastTimeChanged == null) {
            this.strLastTimeChanged = "";
        } else {
            this.strLastTimeChanged = strLastTimeChanged;
        }
        this.theFdn = theFdn;
        // This constructor always starts an entry as not synchronized.
        bInSync = false;
        this.refToObject = refToObject;

    }

    /**
     * Inits the data fields.
     *
     * @param theFdn               FDN (Fully Distinguished Name) to hold in this entry. This is the unique identifier of the node.
     * @param strActivity          activity describing the last activity done on the node.
     * @param strLastTimeChanged   time of the last updates to the node.
     * @param isInSync             flag telling whether the node is synchronized.
     * @param refToObject reference to the SMGT object, i.e. the data represented by the node.
     */
    public SkeletonEntry(DN theFdn, String strActivity, String strLastTimeChanged,
                         boolean isInSync, Object refToObject) {
        // Init the fields.


        initFields();

        if (strActivity == null) {
            this.strActivity = "";
        } else {
            this.strActivity = strActivity;
        }

        if (strLastTimeChanged == null) {
            this.strLastTimeChanged = "";
        } else {
            this.strLastTimeChanged = strLastTimeChanged;
        }
        this.theFdn = theFdn;
        bInSync = isInSync;
        this.refToObject = refToObject;

    }

    /**
     * Initialization of the data members of this class.
     */
    private final void initFields() {
        // children is not set here and stays null until the first addChild. The constructors
        // overwrite the other fields right after this call.
        strActivity = "";
        strLastTimeChanged = "";
        theFdn = null;
        bInSync = false;
        parent = null;
        refToObject = null;
    }

}
