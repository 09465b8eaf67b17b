package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Scopes sort by ascending precedence, and equal precedence falls back to scope DN string order.
 */
public class Scope implements Comparable {

    // the full dn used to create this Scope object.
    private String scopeDn;
    
    /**
     * list of VR names which have interfaces attached to the scope
     */
    private List vrNames;
    
    /**
     * substitutions of this service scope.
     */
    private String[] substitutions;

    /**
     * prededence of this service scope.
     */
    private int precedence;

    
    
    /**
     * Adds a VR name to this Scope's list if not already present.
     * 
     * @return true if this Scope did not already contain the specified
     * vrName 
     */
    protected boolean addVrName(String vrName) {
        // A null name is ignored, and the list is created only on the first add.
        if (vrName!=null) {
            if (this.vrNames == null) {
                this.vrNames = new ArrayList();
            }
            // Duplicates are rejected, so each VR name appears at most once.
            if (! this.vrNames.contains(vrName)) {
                this.vrNames.add(vrName);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a VR name from this Scope's list, if present.
     * @return true if this list contained the specified vrName
     */
    protected boolean removeVrName(String vrName) {
        if (vrName != null) {
            if (this.vrNames != null) {
                return this.vrNames.remove(vrName);
            }
        }
        return false;
    }


    	
    /** 
     * Get the dn of the service scope.
     */
    public String getScopeDn() {
        return this.scopeDn;
    }

    /** 
     * Get service substitutions attr.
     */
    public String[] getSubstitutions() {
        return this.substitutions;
    }

    /** 
     * Get name of the VR interfaces this service scope is attached to.
     */
    public List getVrNames() {
        // An empty list is reported as null, so callers must test for null instead of size.
        if( (vrNames == null) || (vrNames.size() == 0) ) return null;
		else
            return vrNames;
    }

    public void setSubstitutions(String[] substitutions) {
        this.substitutions = substitutions;
    }

    /** 
     * Tells whether the named VR is attached to this service scope.
     */
    public boolean containsVrName(String name) {
        boolean exists=false;
		if(vrNames!=null)
            exists = vrNames.contains(name);
		return exists;
    }

    ///////////////////////////////////////////////////////////////////////
    //     Methods implementing the Comparable interface.
    ///////////////////////////////////////////////////////////////////////
    
    public int compareTo(Object obj) {
        // The argument must be a Scope, otherwise the cast throws ClassCastException. On a
        // precedence tie the scope DN must not be null.
        int rv = 0;
        int thatPrecedence = ((Scope)obj).getPrecedence();
        if (this.precedence == thatPrecedence) {
            rv = this.scopeDn.compareTo(((Scope)obj).getScopeDn());
        }
        else if (this.precedence < thatPrecedence) rv = -1;
        else rv = 1;
        return rv;
    }

    int getPrecedence() {return precedence;}
    
    void setPrecedence(int pre) {precedence=pre;}
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{ \n");
        buf.append("\n    scopeDN="+scopeDn); 
        buf.append("\n    precedence="+precedence); 
        buf.append("\n    substList="+substitutions);
        buf.append("\n }");
        return buf.toString();
    }

    ///////////////////////////////////////////////////////////////////////
    //      Methods to turn Scopes lists into DN lists
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * Takes a set of scopes and builds a list of their scopeDNs, adding in
     * the generic scope at the end.
     */
	public static List collectScopeDns(Set scopes) {
        // allocate an array list big enough to stash all the scopeDNS plus the generic
        int initialCapacity = 1;
        // The extra slot holds "@generic"; for example, three scopes give capacity 4.
        if (scopes!=null) initialCapacity += scopes.size();
        List returnList = new ArrayList(initialCapacity);
        if (scopes!=null) {
            Iterator it = scopes.iterator();
            while (it.hasNext()) {
                Scope scope = (Scope)it.next();
                returnList.add(scope.getScopeDn());
            }
        }
        // "@generic" is always last, even for a null or empty set. Scope DNs come in the set's
        // iteration order, so only a sorted set yields precedence order.
        returnList.add("@generic");
        return returnList;
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    //                       Constructors and initializers
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initializes an instance of Scope.
     */
    private final void init() {
        // don't allocate dynamic attributes until needed.
        this.vrNames = null;
        this.precedence = 0;
    }

    /**
     * This leaves substitutions null and precedence 0.
     */
    public Scope(String scopeDn) {
        init();
        this.scopeDn = scopeDn;
    }

    public Scope(String scopeDn, String[] substitutions, int precedence) {
        init();
        this.scopeDn = scopeDn;
        this.substitutions = substitutions;		
        this.precedence = precedence;		
    }
    
} // class Scope
