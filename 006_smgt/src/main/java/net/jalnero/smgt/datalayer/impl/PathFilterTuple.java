package net.jalnero.smgt.datalayer.impl;

import net.jalnero.smgt.datalayer.Scope;
import net.jalnero.smgt.lib.util.FilterSyntaxError;

/**
 * This class is a convenience class to represent a path+filter object.
 * If the path ends in either "/" or "/." the scope is ONELEVEL_SCOPE
 * (a trailing "." is stripped), otherwise it is OBJECT_SCOPE.
 * 
 * The filter expression refers to the filter expression that needs to be evaluated 
 * at the path.
 */
public class PathFilterTuple {
	
	//----- Data Objects followed by Constructor and methods
	
	/**
	 * The parent prefixed to the path
	 */
	private String strParent;

	/**
	 * The path of the source
	 */
	private String strPath;

	/**
	 * The filter expression that needs to be evaluated at the path
	 */
	private String strFilterExpression;
	
	/**
	 * The scope
	 */
	private Scope scope;
	
	/**
	 * The SMGTObject filter for the filter expression
	 */
	private SmgtObjectBasedFilterImpl theSmgtObjectFilter;
	
    /**
     * Get the scope for the path
     * @return scope	The scope for the path
     */
	public Scope getScope() {
		return scope;
	}
	
    /**
     * Constructor for a PathFilterTuple Object.
     * 
     * @param strPath    String The Path 
     * @param strFilterExpression    String The filter expression applicable for the path 
     * @throws FilterSyntaxError  Syntax error in the filter expression
     */
    public PathFilterTuple(String strPath,
                    String strFilterExpression) throws FilterSyntaxError{
        
    	// strPath must not be null, since its ending is checked here.
    	initDefaults();
    	// A path ending in "/" keeps its form; only "/." loses the trailing ".", e.g. "a/b/."
    	// becomes "a/b/". Any other ending keeps the object scope set by initDefaults.
    	if(strPath.endsWith("/")){
    		this.scope = Scope.DEFAULT_ONELEVEL_SCOPE;
    	}else if(strPath.endsWith("/.")){
    		this.scope = Scope.DEFAULT_ONELEVEL_SCOPE;
    		strPath = strPath.substring(0,strPath.length()-1);
    	}
        this.strPath = strPath;
        this.strFilterExpression = strFilterExpression;
        
        // A null expression leaves no filter object, so getSmgtObjectFilter returns null.
        if(strFilterExpression != null){
        	this.theSmgtObjectFilter = new SmgtObjectBasedFilterImpl(strFilterExpression);
        }
    }
    
    /**
     * Set the parent of the PathTuple object
     *  
     * @param strParent    String The parent
     */
    public void setParent(String strParent){
    	this.strParent = strParent;
    }
    
    /**
     * Return the parent of the PathTuple object
     * 
     */
    public String getParent(){
    	return (this.strParent);
    }    
    
    /**
     * Return the path of the PathTuple object
     * 
     */
    public String getPath(){
    	// The parent is joined with "/", e.g. parent "x" and path "y/" give "x/y/".
    	if(strParent == null)
    		return strPath;
    	else
    		return (strParent+'/'+strPath);
    }
    
    /**
     * Return the filter expression for the path , if no expression exists then a null is returned
     * 
     */
    public String getFilterExpression(){
    	return strFilterExpression;
    }
    
    /**
     * Return the SmgtObjectBasedFilterImpl object which is used for filtering
     * 
     */
    public SmgtObjectBasedFilterImpl getSmgtObjectFilter(){
    	return this.theSmgtObjectFilter;
    }
    
    /**
     * The string representation of the PathFilterTuple Object
     * 
     */
    public String toString(){
    	StringBuffer result = new StringBuffer();
    	result.append("strParent = "+strParent);
    	result.append("\nstrPath = "+strPath);
    	result.append("\nstrFilterExpression = "+strFilterExpression);
    	result.append("\ntheSmgtObjectFilter = "+theSmgtObjectFilter);
    	return (result.toString());
    }
    
    /**
     * Initialize the default properties for this class
     */
    private void initDefaults(){
    	this.strParent = null;
    	this.strPath = null;
    	this.strFilterExpression = null;
    	this.scope = Scope.DEFAULT_OBJECT_SCOPE;
    	this.theSmgtObjectFilter=null;
    }
}
