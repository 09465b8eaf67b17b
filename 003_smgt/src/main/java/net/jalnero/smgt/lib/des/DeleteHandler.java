package net.jalnero.smgt.lib.des;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

/**
 * Decides how directory entries are deleted and how deleted entries are recognised. isFakeDelete
 * tells which delete mode is in use.
 */
public interface DeleteHandler
{
    public boolean isFakeDelete();

    public boolean isFakeDeleteVisible();

    public void delete(DirContext dc, Name dn) throws NamingException;

    public String treatFilter(String filter);

    public SearchResult getObjectBeforeDelete(SearchResult sr);

    /**
     * The three overloads answer the same question, starting from a name looked up through dc,
     * from an attribute set, or from a search result.
     */
    public boolean isFakeDeleted(DirContext dc, Name dn) throws NamingException;
    public boolean isFakeDeleted(Attributes attr) throws NamingException;
    public boolean isFakeDeleted(SearchResult sr) throws NamingException;

    // this one attempts to remove a record if name indicates 
    // that it is a deleted existing record. returns true if rec was removed
    public boolean removeDeletedEntry(DirContext dirctx, Name dn) throws NamingException;

    // this method accepts a name which doesn't exist. if that objects
    // parent exist, i.e that the parent does not seem to have been deleted
    // then a record was attempted to be written with non-existing parent
    // hence this call returns true. in actual case, the write will fail
    // as well
    public boolean parentExist(DirContext dirctx, Name dn) throws NamingException; // returns true if record ok

    //Method to build the search attribute array for GetAllUpdates polling thread.
    public String[] buildPollingAttributes(String[] searchAttributes);

    // this one marks the directory vendor
    public void setDirectoryVendor(int value);
}
