package net.jalnero.smgt.lib.des;

import java.util.Set;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.ContextNotEmptyException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Implements deletion as either a physical subtree removal or a "fake" delete, which marks the
 * entry with the umcDeletionAuxClass object class and deleted=TRUE so that filtered searches no
 * longer return it.
 */
public class AuxClassDeleteHandlerImpl implements DeleteHandler {

    private static final String AUXCLASS = "umcDeletionAuxClass";
    private static final String AUXATTRIBUTE = "deleted";
    /**
     * Matches entries that either have no deleted attribute or have deleted=FALSE. It is chosen
     * when setDirectoryVendor is given 2.
     */
    private static final String DIRXINVISIBLE = "(|" + "("
	+ "!" + "("
	+ AUXATTRIBUTE + "=*" + ")"
	+ ")"
	+ "(" + AUXATTRIBUTE + "=FALSE"
	+ ")"
	+ ")"
	;
    /**
     * Matches every entry except those with deleted=TRUE. This is the default condition and is
     * used for every vendor code other than 2.
     */
    private static final String INVISIBLE =
	"(!(" + AUXATTRIBUTE + "=TRUE" + "))"
	;

    private static Set fakeDeletableObjects = null;
    
    private boolean fakeDelete;
    private boolean showFakeDelete;
    private String  invisibleCond;

    public boolean isFakeDelete() {

	return fakeDelete;

    }


    public boolean isFakeDeleteVisible() {

	return showFakeDelete;

    }
    
    /**
     * Delete an object in the directory.
     * @param name The name of the object you want to delete
     * @exception ContextNotEmptyException This is thrown when the object
     * still has visible children
     */
    public void delete(DirContext ctx, Name name) throws NamingException {
	
	// Any visible child blocks the delete in both modes. Children that are already fake deleted do
	// not count, because isRemovable searches with invisibleCond.
	if (!isRemovable(ctx, name)) {
	    throw new ContextNotEmptyException
		(name.toString() + " cannot be deleted");
	}

	if (!fakeDelete) {
	    // A physical delete also removes fake-deleted children, because LDAP cannot destroy an
	    // entry that still has children.
	    removeFakeDeletedTree(ctx, name);
	} else {
	    Attributes attrs = null;
	    try {
		attrs = ctx.getAttributes(name);
	    } catch (NameNotFoundException ex) {
		// An entry that is already gone counts as deleted, and no exception is raised.
		return;
	    }

	    ModificationItem[] mod;

	    int i = 0;
    
	    Attribute objattr = attrs.get("objectclass");

	    if (isFakeDeleted(attrs)) {
		// already marked as deleted
		return;
	    }

	    // The array needs two slots when the aux class has to be added first, and one otherwise. i
	    // points at the slot the deleted attribute goes into.
	    if (!objattr.contains( AUXCLASS )) {
		mod = new ModificationItem [2];
		mod[i++] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
						new BasicAttribute
						("objectclass", AUXCLASS));
	    } else {
		mod = new ModificationItem[1];
	    }
	    // add deleted attribute
	    if (attrs.get(AUXATTRIBUTE) == null) {
		mod[i] = new ModificationItem
		    (DirContext.ADD_ATTRIBUTE,
		     new BasicAttribute(AUXATTRIBUTE, "TRUE"));
	    } else {
		mod[i] = new ModificationItem
		    (DirContext.REPLACE_ATTRIBUTE,
		     new BasicAttribute(AUXATTRIBUTE, "TRUE"));
	    }

	    try {
		ctx.modifyAttributes(name, mod);
	    } catch (NameNotFoundException ex) {
		// The entry vanished between the read and the modify, so it is treated as already deleted.
		return;
	    } catch (SchemaViolationException ex) {
		// probably this delete object does not support
		// the auxilliary class, we just delete it and
		// its children
		removeFakeDeletedTree(ctx, name);
	    }
	}
    }



    /**
     * Prunes (modifies) an existing serach filter so that search
     * result will not return deleted entries
     * @param filterstr string repr of an user specified LDAP filter
     */
    public String treatFilter(String filterstr) {

	// When deleted entries are visible, the filter is returned unchanged, even if it is null.
	if (showFakeDelete) {
	    // do nothing
	    return filterstr;
	}

	// A null or blank filter becomes the visibility condition alone.
	if (filterstr == null) {

	    return invisibleCond;

	}

	String s = filterstr.trim();

	if (s.length() == 0) {

	    return invisibleCond;

	}

	// If filterstr is not embraced by parenthesis, wrap it around
	if (s.charAt(0) != '(') {
            // A match-all filter adds nothing, so only the visibility condition is kept.
            if (s.equalsIgnoreCase("objectclass=*")) {

                s = invisibleCond;

            } else {
                // For example, "cn=a" becomes "(&(cn=a)(!(deleted=TRUE)))" under the default
                // condition.
                s = "(&" + "("+filterstr+")" +
                invisibleCond + ")";
            }
        } else if (s.equalsIgnoreCase("(objectclass=*)")) {

            s = invisibleCond;

        } else {
	        s = "(&" + filterstr +
            invisibleCond + ")";
        }

	return s;
    }

    /**
     * Strip AUX delete data from the SearchResult object bound in the DIT
     */
    public SearchResult getObjectBeforeDelete(SearchResult sr) {
	// Changes the result's own Attributes in place and returns the same SearchResult, so callers
	// see the aux class and deleted attribute removed.
	Attributes attributes = sr.getAttributes();

	if (attributes == null) {

	    return sr;

	}
	Attribute objclass = attributes.get("objectclass");

	if (objclass != null) {
	    objclass.remove(AUXCLASS);
	} 
	attributes.remove(AUXATTRIBUTE);
	
	sr.setAttributes( attributes );
    	return sr;
    }


    public boolean isFakeDeleted(DirContext ctx, Name name) 
	throws NamingException {

	Attributes attributes = ctx.getAttributes(name);

	return isFakeDeleted(attributes);

    }

    public boolean isFakeDeleted(SearchResult result) 
	throws NamingException {

	Attributes attributes = result.getAttributes();

	return isFakeDeleted(attributes);

    }

    /**
     * Boolean.valueOf ignores case, so only "true" in any case counts as deleted. A missing
     * attribute, or any other value, yields false. The value must be a String.
     */
    public boolean isFakeDeleted(Attributes attributes) 
	throws NamingException {

	Attribute deleteAttr = attributes.get(AUXATTRIBUTE);

	if (deleteAttr != null) {
	    return Boolean.valueOf((String) deleteAttr.get()).booleanValue();
	}
	

	return false;

    }
    
    /**
     * Removes the given entry and its subtree if it is fake deleted.
     */
    public boolean removeDeletedEntry(DirContext ctx, Name name) 
        throws NamingException {
	
	try {

	    if (isFakeDeleted(ctx, name)) {	
		removeFakeDeletedTree(ctx, name);
		return true;
	    } else {
		return false;
	    }
	} catch (NameNotFoundException ex) {
	    // entry is already gone
	    return true;
	}
    }

    /**
     * Depth first: each child's subtree is destroyed before the entry itself, so that
     * destroySubcontext is only ever called on a leaf. Recursion depth equals the depth of the
     * tree.
     */
    private final void removeFakeDeletedTree(DirContext ctx, Name name) 
	throws NamingException {

	// remove all children first, then the entry itself
	NamingEnumeration ne = ctx.listBindings(name);
	Binding b;
	Name n;
	Name childName;
        while (ne.hasMore()) {
	    
	    b = (Binding) ne.next();
	    n =  new CompositeName(b.getName());
	    childName = (Name) name.clone();
	    // Only the first component of the binding name is appended, which gives the child name
	    // relative to ctx.
	    childName.add(n.get(0));
	    
	    removeFakeDeletedTree(ctx, childName);
	    
	}

	ctx.destroySubcontext(name);
	
    }

    /**
     * Returns false if the parent of the given entry is fake deleted.
     */
    public boolean parentExist(DirContext ctx, Name name) 
	throws NamingException{

	// An entry with no parent is reported as existing.
	Name parentdn = LdapNameParser.getParent(name);

	if (parentdn != null && isFakeDeleted(ctx, parentdn)) {
	    return false;
	}

	return true;

    }

    /**
     * Appends "deleted" so that polled entries carry the marker that isFakeDeleted reads. For
     * example, {"cn","mail"} becomes {"cn","mail","deleted"}. attrs must not be null.
     */
    public String[] buildPollingAttributes(String[] attrs) {

	String[] newattr = new String[attrs.length + 1];

	System.arraycopy(attrs, 0, newattr, 0, attrs.length);

	newattr[newattr.length - 1] = AUXATTRIBUTE;

	return newattr;

    }

    /**
     * This is used to see if a target object can be deleted, 
     * by searching one level below the given DN for any visible children.
     */
    public boolean isRemovable(DirContext ctx, Name targetdn) 
	throws NamingException{
	
	try {
	    SearchControls sc = new SearchControls();
	    sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
	    // to avoid wasting resources on data fetch
	    sc.setReturningAttributes(new String[0]);

	    NamingEnumeration ne;

	    ne = ctx.search(targetdn, invisibleCond, sc);

	    try {
		return !ne.hasMore();
	    } finally {
		ne.close();
	    }

	} catch (NameNotFoundException ex) {
	    // A missing target has no children, so it counts as removable.
	    return true;
	} 
    }

    public void setDirectoryVendor( int dirVendor ) {
        if (dirVendor == ConnectionManager.DIRX) {
            invisibleCond = DIRXINVISIBLE;
        } else {
            invisibleCond = INVISIBLE;
        }
    }
    
    private final void init() {
	
	// Default condition until setDirectoryVendor picks another.
	this.invisibleCond = INVISIBLE;

    }

    public AuxClassDeleteHandlerImpl(boolean isFakeDelete, boolean isFakeDeleteVisible) {
    	init();
	fakeDelete = isFakeDelete;
	showFakeDelete = isFakeDeleteVisible;
    }
    
}
