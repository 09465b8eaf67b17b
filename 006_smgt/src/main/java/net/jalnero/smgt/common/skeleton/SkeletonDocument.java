package net.jalnero.smgt.common.skeleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.jalnero.smgt.common.dn.DN;
import net.jalnero.smgt.common.dn.UnvalidatedDN;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class manages and contains the collection of SkeletonEntrys forming a tree.
 *
 */
public class SkeletonDocument {
    /**
     * Log writer.
     */
    public static LogWriter deb = LogWriter.getLogWriter("DataLayer.SkeletonDocument",
            (byte) 10);

    /**
     * Line separator to the current operating system.
     */
    public static final String line_separator = System.getProperty("line.separator");


    /**
     * Map containing the skeleton entries. The DN's are stored as keys and the
     * SkeletonEntry objects as the values.
     */
    private TreeMap theDnCollection = new TreeMap();

    /**
     * Gives the Map of DN's itself, not a copy. Take care when changing the contents.
     *
     * @return Map of all DN's stored in this SkeletonDocument.
     */
    public Map getDnCollection() {
        // This is the live map, not a copy. Keys iterate in the TreeMap's sorted DN order, not
        // insertion order, so changes made through it bypass the parent and child linking.
        return theDnCollection;


    }

    /**
     * Dumps the contents of the SkeletonDocument into the standard debug output.
     */
    public void dumpTree() {
        // Any exception while logging is printed and swallowed, so a dump never fails the caller.
        try {
            deb.println("****** Begin Dump the Skeleton Tree ******");

            // Walk the tree
            Iterator iter = theDnCollection.keySet().iterator();
			
            while (iter.hasNext()) {                
            	
            	// Only the keys are printed; entry state such as activity or sync flag is not
            	// shown.
            	DN se = (DN)iter.next();
                deb.println(se.toString());
            }

            deb.println("****** End Dump the Skeleton Tree ******");


        } catch (Exception ioex) {
            ioex.printStackTrace();
        }


    }

    /**
     * Returns the StringBuffer describing this instance in the mapping XML format.
     *
     * @return XML representation of a SkeletonDocument.
     */
    public StringBuffer getAsXML(SmgtXmlMapping mapping) {
        String rootTag = mapping.getRootTag();
        StringBuffer theXmlBuffer = new StringBuffer();

        try {
            deb.println("****** Begin Dump the Skeleton Tree as XML ******");

            // Start the root tag
            theXmlBuffer.append("<").append(rootTag).append(">").
                    append(line_separator);

            // Create the body from the first entry only
            Iterator iter = theDnCollection.values().iterator();

            SkeletonEntry se = null;
			// The first value is the one with the lowest DN in key order. An empty document yields
			// only the opening and closing root tags.
			if (iter.hasNext()) 
			{
				se = (SkeletonEntry) iter.next();
				theXmlBuffer.append(DataManipulationServiceImpl.getInstance()
						.getAsXml((SmgtObject) se.getObject(), mapping));
			}
            

            // Stop the root tag
            theXmlBuffer.append("</").append(rootTag).append(">").
                    append(line_separator);

            // Log the XML we created
            deb.println(theXmlBuffer.toString());

            deb.println("****** End Dump the Skeleton Tree as XML******");
        } catch (Exception ioex) {
            // On failure no partly filled buffer is returned; the error is passed to the caller.
            ioex.printStackTrace();
            throw new RuntimeException("Failed to build the skeleton XML", ioex);
        }

        return theXmlBuffer;
    }

    /**
     * Adds a new DN node in the tree. If the parent does not exist a dummy parent with the necessary name is created.
     *
     * @param theFdn   containing the name for the entry used as key.
     * @param theEntry entry, is an SkeletonEntry object.
     */
    public void addSkeletonEntry(DN theFdn, SkeletonEntry theEntry) {
        // A null DN is ignored without error, so the check below throws only for a null entry with
        // a non-null DN.
        if (theFdn == null) {
            return;
        }

        if (theFdn == null || theEntry == null) {
            throw new RuntimeException("Arguments must be non null.");
        }

        // Find the parent and then set it
        SkeletonEntry parentNode = null;

        DN parentFDN = theFdn.getParentDN();

        if (parentFDN != null) {
            parentNode = (SkeletonEntry) theDnCollection.get(parentFDN);

            // Each missing ancestor along the getParentDN() chain is inserted first, recursively,
            // as a placeholder with empty activity and no object. The recursion stops at a DN
            // whose parent is null or already stored.
            if (parentNode == null) {
                // Add a "dummy" in place
                addSkeletonEntry(parentFDN, new SkeletonEntry(parentFDN, "",
                        "12345", null));

                // The recursive call stored the placeholder under its own FDN, which equals
                // parentFDN, so it is fetched again here.
                parentNode = (SkeletonEntry) theDnCollection.get(parentFDN);
            }
        }


        // setParent also puts the entry in the parent's children list. A null parentNode leaves
        // the entry as a root.
        theEntry.setParent(parentNode);
        // The key is the entry's own FDN, not theFdn. A previous value with an equal key is
        // replaced in the map.
        theDnCollection.put(theEntry.getFdn(), theEntry);
    }

    /**
     * Returns the SkeletonEntry of a node specified by the FDN.
     *
     * @param theFdn the FDN of the entry.
     * @return the SkeletonEntry associated with the FDN specified.
     */
    public SkeletonEntry getSkeletonEntry(DN theFdn) {
        return (SkeletonEntry) theDnCollection.get(theFdn);
    }

    /**
     * Deletes the SkeletonEntry associated with the specified FDN.
     *
     * @param theFdn node to be deleted.
     */
    public void deleteSkeletonEntry(DN theFdn) throws Exception {
        if (theFdn == null) {
            throw new Exception("Arguments must be non null");
        }

        // Only this key is removed. Descendants stay stored in the map but are detached, with
        // their parent set to null.
        SkeletonEntry oldEntry = (SkeletonEntry) theDnCollection.
                remove(theFdn);

        if (oldEntry != null) {
            SkeletonEntry parent = oldEntry.getParent();

            if (parent != null) {
                parent.removeChild(oldEntry);
            }

            oldEntry.removeAllChildren();
        }
    }

    /**
     * Stores the new entry, using the FDN of the new entry as key.
     *
     * @param theFdn     name of the entry, must be non null.
     * @param theNewEntry entry to be updated.
     */
    public SkeletonEntry updateSkeletonEntry(DN theFdn, SkeletonEntry theNewEntry)
            throws Exception {
        if (theFdn == null || theNewEntry == null) {
            throw new Exception("Arguments must be non null");
        }

        // The key comes from the new entry's FDN; theFdn is only null-checked. Unlike
        // addSkeletonEntry, no parent is looked up or linked.
        theDnCollection.put(theNewEntry.getFdn(), theNewEntry);
        return theNewEntry;
    }

    /**
     * Returns a list with the children FDN (fully distinguished names) of the specified parent FDN.
     * If the parent FDN does not exist, an empty list is returned.
     *
     * @param parentDN fully distinguished name of the parent, FDN of a node in the tree which children are returned.
     * @return list form children FDN ( of type DN).
     */
    public List getChildrenList(DN parentDN) {
        // A new list is built on each call. It is empty both for an unknown parent and for a leaf.
        ArrayList result = new ArrayList();

        SkeletonEntry entry = getSkeletonEntry(parentDN);

        if (entry == null) {
            return result;
        } else {
            SkeletonEntry[] children = entry.getChildren();

            for (int i = 0; i < children.length; i++) {
                result.add(children[i].getFdn());
            }
        }

        return result;
    }

    /**
     * Creates a skeleton document from an SmgtObject.
     * <p/>
     *
     * @return SkeletonDocument.
     */
    public static SkeletonDocument createSkeletonDocFromSmgtObject(SmgtObject theSmgtObject) {
        SkeletonDocument theSkeletonDoc = new SkeletonDocument();

        // A null parent makes the root DN just type/name of theSmgtObject.
        updateSkeletonDocument(theSkeletonDoc, theSmgtObject, null);

        return theSkeletonDoc;
    }


    /**
     * Updates a skeleton doc.
     * <p/>
     *
     * @param theSkeletonDoc     The skeleton doc to update.
     * @param theCurrentObject   The object to add to the skeleton doc.
     * @param theParentObject    The parent of the object to add to the skeleton doc.
     */
    private final static
    void updateSkeletonDocument(SkeletonDocument theSkeletonDoc, SmgtObject theCurrentObject, SmgtObject theParentObject) {
        // Make the entry
        UnvalidatedDN aNewEntry = new UnvalidatedDN(theCurrentObject.getType() + '/'
                + theCurrentObject.getName());

        if (theParentObject != null) {
            // The child part is prefixed with the parent's getFullName(), not the parent's
            // skeleton DN. A parent full name P with child type T and name N gives P/T/N.
            aNewEntry = new UnvalidatedDN(theParentObject.getFullName()
                    + '/' + aNewEntry.toString());
        }

        SkeletonEntry theEntry = new SkeletonEntry(aNewEntry, "1",
                String.valueOf(System.currentTimeMillis()), theCurrentObject);

        // Entries are added parent first, before the recursion into contained objects below.
        theSkeletonDoc.addSkeletonEntry(aNewEntry, theEntry);

        // Loop over each child
        List children = theCurrentObject.getContainerClasses();
        // A null list from getContainerClasses() throws here. An empty one ends the recursion.
        Iterator it = children.iterator();

        while (it.hasNext()) {
            // Add this child
            updateSkeletonDocument(theSkeletonDoc, (SmgtObject) it.next(), theCurrentObject);
        }
    }
}
