package net.jalnero.smgt.lib.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.naming.Name;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 *
 * This class is meant to be an efficient replacement to the javax.naming.ldap.LdapName 
 * class used to support an attribute with DN style value.  DN is used to represent 
 * a root-to-leaf path entry in a hierarchical directory.  DN is composed of components 
 * that consists of typeName/value pair.  It provides additional methods to LdapName and a 
 * simplified way to get/set component information based on their type names.  DN is also 
 * a drop-in replacement for String in a XML file.  In the UMC world, DNs  are written from 
 * left-to-right from the root to the leaf entry such that the returned getComponentSlice 
 * string is in an isomorphic relationship with the directory hierarchy.
 * 
 * This class supports efficient clone and compareTo.  It does not support getAll, getAndremove,
 * getRdn methods of the LdapName class.  The semantics of many methods are also slightly
 * different from LdapName.
 *
 */
public class DN implements Comparable, Cloneable, Serializable {

    private static LogWriter err = LogWriter.getLogWriter("DN", (byte)50);
    private static LogWriter debug = LogWriter.getLogWriter("DN", (byte)9);

    /** For convenience, a top-down preferred NAME_SYNTAX is used for parsing. */
    static Properties NAME_SYNTAX = new Properties();
    static {
        // With right_to_left, index 0 is the rightmost component, the root. For
        // "user=jane,o=User,o=UMC", get(0) is "o=UMC" and get(2) is "user=jane". Every index-based
        // method here depends on this.
        NAME_SYNTAX.put("jndi.syntax.direction", "right_to_left");  // this is the key element!
        NAME_SYNTAX.put("jndi.syntax.separator", ",");              // separator between components
        NAME_SYNTAX.put("jndi.syntax.ignorecase", "true");
        NAME_SYNTAX.put("jndi.syntax.escape", "\\");
        NAME_SYNTAX.put("jndi.syntax.beginquote", "\"");
        NAME_SYNTAX.put("jndi.syntax.endquote", "\"");
        NAME_SYNTAX.put("jndi.syntax.trimblanks", "true");          // ' ' after and before comma are dropped
        NAME_SYNTAX.put("jndi.syntax.separator.ava", "+");
        NAME_SYNTAX.put("jndi.syntax.separator.typeval", "=");      // separator for name/value pair in
                                                                    // each component
    }

    /** 
     * static instance of ordering separators serve a static function
     */
    static String SEPARATOR = NAME_SYNTAX.getProperty ( "jndi.syntax.separator" );
    static String TYPEVAL = NAME_SYNTAX.getProperty ( "jndi.syntax.separator.typeval" );

    /** The JNDI reference implementation. */
    private Name name;

    /** The canonical string representation. */
    private String canonicalName;
    
  /**
   * Retrieves a component from this DN object
   * @param i the 0-based index of the component to retrieve.
   * @return the component at index i
   */
  public String get(int i) {
      return name.get(i);
  }

  /**
   * Retrieves the components of this DN up to but not including a specified
   * position in the array.
   * @param posn the 0-based index of the component at which to stop.
   * Must be in the range [0,size()].
   * @return a non-null DN consisting of the components at indexes in
   *         range [0,posn).
   * @exception ArrayIndexOutOfBoundsException if posn is outside the
   *         specified range.
   */
  public DN getPrefix(int posn)
  {
    // With right_to_left syntax the prefix is the root side. For
    // "user=jane,retailerName=default1,o=User,o=UMC", getPrefix(3) is
    // "retailerName=default1,o=User,o=UMC".
    Name mName = name.getPrefix(posn);
    DN myDN = new DN();
    myDN.name = mName;
    // The components came from a DN already normalized by buildName, so only the canonical string
    // is rebuilt.
    myDN.buildCanonicalName();
    
    return myDN;
  }
  
  /**
   * @return DN.name
   */
  public Name getName()
  {
      return name;
  }
  
  public boolean startsWith(DN dn) {
      return name.startsWith(dn.name);
  }
  
  public DN getRetailerPrefix() {
      // The retailerName component at index i is kept together with everything rootward of it,
      // hence i+1 components. When it is absent, the error is logged and null is returned.
      int i = getComponentIndex("retailerName");
      if(i != -1)
          return getPrefix(i+1);
      
      err.println("Error: The DN \"" + toString() + "\" contains no retailer prefix; will return null DN object.");
      return null;
  }
  //-----------------------------------------------------------------
  /**
   * Ordering of two DN's is based only on the case-insensitive canonical noral form string.
   * @param other = objec to compare with (DN)
   * @return 
   */
  public int compareTo(Object other)
  {
      // Compares the lowercased canonical strings, so ordering ignores case and agrees with
      // equals. A non-DN argument throws ClassCastException.
      return canonicalName.compareTo( ((DN)other).canonicalName );
  }

    public boolean equals( Object o ) {
        try {
            // A non-DN argument compares unequal instead of throwing.
            return( o instanceof DN && canonicalName.equals( ((DN)o).canonicalName ) );
        } catch( ClassCastException ex ) {
            return false;
        }
    }

    public int hashCode()
    {
        return canonicalName.hashCode();   // hashcode based on canonical name string
    }

    public int size()
    {
        return name.size();
    }

    // toString returns the string form of the underlying name
    public String toString()
    {
        // Unlike canonicalName, this keeps the original case and is written leaf first.
        return name.toString();
    }

    public Object clone()
    {
        try
        {
            // Object.clone is shallow, so the clone shares the same Name instance and canonical
            // string.
            return super.clone();
        }
        catch ( CloneNotSupportedException e ) 
        {
            return null;
        }
    }
    
    /**
     * Get the index of the DN component with name <type>
     * @param name   Attribute Type name of component
     * @return       component index, -1 if not found
     */
    public int getComponentIndex( String name )
    {
        // Searching from the highest index returns the leaf-most match. In "o=Services,o=UMC", "o"
        // yields 1, the index of "o=Services".
        for ( int i = size()-1; i >= 0; i-- )
            if ( isComponentEqual( get(i), name ) )
                return i;
        // Couldn't find unique search condition
        return -1;
    }
    /**
     * Return the RDN label (or AttrType) at the specified index.
     * @param i   index of component
     * @return    label of nth RDN component
     */
    public String getComponentName( int i )
    {
        String componentSpecifier = get(i);
        // Each component must contain '='. Otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = componentSpecifier.indexOf( TYPEVAL );
        return componentSpecifier.substring( 0, index );
    }
    /**
     * Return the canonical String representation of the DN; basically all sub-strings are 
     * converted to lower case, empty spaces removed around typeval separator, and non-specified
     * single spaces preserved.
     * @return  DN's String with lower case canonical representation
     */
    public String getCanonicalString()
    {
        return canonicalName;
    }

    /**
     * Given the index of the RDN component return the RDN value.
     * @param i   index of component
     * @return    string value of the
     */
    public String getComponentValue( int i )
    {
        String component = get(i);
        int index = component.indexOf( TYPEVAL );
        // The value is everything after the first '='. A component without '=' is returned whole,
        // since index+1 is 0.
        return component.substring( index+1, component.length() );
    }

    /**
     * Slice the component into the string with a specified separator; the new string 
     * is always in top down order.
     * @param start  start index to slice
     * @param end    end index to slice
     * @param sep    separator to delimited between values
     * @return       string containing values of RDN components, delimited by separators; note 
     *               component labels are not included.
     */
    public StringBuffer getComponentSlice( int start, int end, String sep )
    {
        StringBuffer value = new StringBuffer();

        // Indexes run ascending, root side first, and end is inclusive. start must not exceed end,
        // or nothing is appended and deleteCharAt(-1) throws.
        for ( int i = start; i < end+1; i++ )
        {
            value.append( getComponentValue( i )+sep );
        }
        // Removes one character, which is the whole trailing separator only when sep is a single
        // character.
        value.deleteCharAt( value.length()-1 );
        return value;
    }

    /**
     * Return the values of the RDN components sliced between (inclusive) the named labels; the order 
     * of the slice is always in top-down order.
     * @param start   starting RDN label to slice
     * @param end     ending RDN label to slice
     * @param sep     separator to delimited between values
     * @return        string containing values of RDN component, delimited by separators; component 
     *                labels not included.
     * 
     */
    public StringBuffer getComponentSlice( String start, String end, String sep )
    {
        // Both labels must be present, since a missing one gives -1 and get(-1) throws. With
        // repeated labels the leaf-most one is used.
        int startIndex = getComponentIndex( start );
        int endIndex = getComponentIndex( end );
        return getComponentSlice( startIndex, endIndex, sep );
    }

    /**
     * Return the values of the RDN components sliced between (inclusive) indexes, in top-down order.
     * 
     * @param start   starting RDN index to slice
     * @param end     ending RDN index to slice
     * @return        Stack object containing values of RDN comp's
     */
    public Stack getComponentSlice( int start, int end )
    {
        // Values are pushed root side first, so pop() returns the end component first.
        Stack value = new Stack();

        for ( int i = start; i < end+1; i++ )
        {
            value.push( getComponentValue( i ) );
        }
        return value;
    }
    /**
     * Return the values of the RDN components sliced between (inclusive) the named labels.
     * @param start   starting RDN label to slice
     * @param end     ending RDN label to slice
     * @return        Stack object containing values of RDN comp's
     */
    public Stack getComponentSlice( String start, String end)
    {
        int startIndex = getComponentIndex( start );
        int endIndex = getComponentIndex( end );
        return getComponentSlice( startIndex, endIndex );
    }

    /**
     * Return the RDN component value, irrespective of its position.  For example, if the
     * DN is "xyz,domain=a,domain=b" and the name is "domain", domain=a will be selected
     * (search starts at the highest index).
     * 
     * @param name   name of the RDN component to select
     * @return       string containing the RDN value (the label is not returned)
     */
    public String getComponentValue( String name )
    {
        // Returns null when no component has this type.
        for ( int i = size()-1; i >= 0; i-- )
        {
            String component = get(i);
            if ( isComponentEqual( component, name ) )
            {
               int index = component.indexOf( TYPEVAL );
               return component.substring( index+1, component.length() );
            }
        }

        // Couldn't find unique search condition
        return null;
    }

  /**
   * Tells whether the component at position i has the given type name
   * (case-insensitive).
   * @param i the index
   * @param name name
   * @return boolean
   */
    private final boolean isComponentEqual ( int i, String name )
    {
      return isComponentEqual ( get(i), name );
    }
    
    private final static boolean isComponentEqual ( String componentValue, String name )
    {
      // The name is trimmed, both sides are lowercased, and "=" is appended so "o" does not match
      // "org=x". "   O  " therefore matches "o=Services". A space before '=' in the component
      // would prevent a match; buildName removes such spaces.
      return( componentValue.toLowerCase().startsWith ( name.toLowerCase().
        trim()+TYPEVAL ));
    }

    /**
     * trims leading and trailing spaces for type and value.
     * 
     * @param dn  dn to trim the leading and trailing white spaces from
     *
     * @return    The dn with leading and trailing spaces removed from type and value
     */
    public static String trimSpaces( String dn )
                    throws InvalidNameException
    {
        // If there is no ' ' in the string, return original DN
        if ( dn.indexOf( " " ) == -1 )
            return dn;

        // Need to consider multi-value attributes
        Name name = null;
        // Throws InvalidNameException for input the syntax cannot parse.
        name = new CompoundName( dn, NAME_SYNTAX );

        StringBuffer newDN = new StringBuffer( dn.length() );
        // Walking from the highest index writes the components back in their original
        // left-to-right order.
        for ( int n = name.size() - 1; n >= 0; n-- )
        {
            // With returnDelims true the tokens are the type, "=", and the rest.
            StringTokenizer st = new StringTokenizer( name.get( n ), TYPEVAL,
                    true );
            newDN.append(st.nextToken().trim());
            newDN.append(TYPEVAL);
            st.nextToken();  // skip the TYPEVAL delimiter token
            // Switching the delimiter to NUL returns the remainder of the component as one token,
            // keeping any later '='. A component with nothing after '=' makes this call throw
            // NoSuchElementException.
            newDN.append( st.nextToken( "\0" ).trim() ).append(SEPARATOR);
        }
        // Drops the trailing separator. "o = Services   , o = UMC    " becomes "o=Services,o=UMC".
        return newDN.substring( 0, newDN.length()-1 );
    }

    /**
     * Strips the spaces around and inside each component of the given name,
     * adopts it as this DN's name and builds the canonical name.
     * @param mName the name to normalize
     */
    private final void buildName( Name mName )
    {
    	try
		{
        // Build canonicalName
        
        StringBuffer cn = new StringBuffer( 100 );
        StringBuffer nameBuf = new StringBuffer();
        for (int i = mName.size()-1; i >= 0 ; i--)
        {
        	nameBuf.append(mName.get(i));
          int equals = nameBuf.toString().indexOf( TYPEVAL );

          // strip spaces around the typeval separator
          while (equals < nameBuf.length() -1 && nameBuf.charAt(equals +1) ==' ') {
          	nameBuf.deleteCharAt(equals +1);
          }
          // Pre-decrementing keeps equals on the '=' after each deletion. " retailerName = xxx "
          // ends up as "retailerName=xxx".
          while (equals > 0 && nameBuf.charAt(equals -1) ==' ') {
            nameBuf.deleteCharAt(--equals);
          }
          
          //strip any more incidental spaces
          while (nameBuf.length() > 0 && nameBuf.charAt(0) == ' ') {
            nameBuf.deleteCharAt(0);
          }
          int x = nameBuf.length() -1;
          while (x >= 0 && nameBuf.charAt(x) == ' ') {
            nameBuf.deleteCharAt(x--);
          }

        
          // The component is replaced in mName itself, and mName is then kept as this DN's name,
          // so a Name passed in is modified and shared.
          mName.remove(i);
          mName.add(i, nameBuf.toString());
          
          // Inserting each component at the front while walking down from the highest index yields
          // the canonical string in index order, root first. "o=User,o=UMC" gives canonicalName
          // "o=umc,o=user", the reverse of toString().
          cn.insert(0, SEPARATOR).insert(0, nameBuf.toString().toLowerCase());
          // The buffer is cleared so indexOf on the next component sees only that component.
          nameBuf.delete(0, nameBuf.length());
        }
        name = mName;
        
        // An empty name leaves canonicalName as the "" set by init().
        if ( cn.length() > 0 )
            canonicalName = cn.substring( 0, cn.length()-1 );
		}
		catch (InvalidNameException e){}
    }

    /**
     * Lowercases each component as it stands, in index order with the root first. Unlike
     * buildName, no spaces are stripped.
     */
    private final void buildCanonicalName()
    {
        // Build canonicalName
        StringBuffer cn = new StringBuffer( 100 );
        Enumeration all = name.getAll();
        while ( all.hasMoreElements() )
        {
            String nameComp = all.nextElement().toString();
            cn.append( nameComp.toLowerCase() ).append( SEPARATOR );
        }
        if ( cn.length() > 0 )
            canonicalName = cn.substring( 0, cn.length()-1 );    	
    }

    /**
     * @return returns all the components in this DN as a Java array 
     */
    public String[] explode()
    {
    	// The "," pattern matches a literal comma, so every comma in the string form splits,
    	// including one inside an escaped or quoted value. The result is in written order, leaf
    	// first.
    	return toString().split(SEPARATOR);
     }
    
    /**
     * Builds a root-first, slash-prefixed form and renames retailerName to rtlrname.
     * "user=jane,retailerName=default1,o=UMC" gives "/o=UMC/rtlrname=default1/user=jane". Each
     * component must contain '=', and the value is cut at any second '='.
     */
    public static DN toX (DN dn) throws InvalidNameException {
        String[] components = reverse (dn.explode());
        String out = "";
        for (int i=0; i < components.length; ++i) {
            String[] NameValueArray = components[i].split("=");
            String attrName = NameValueArray[0];
            String attrValue = NameValueArray[1]; 
            if(attrName.equalsIgnoreCase("retailerName"))
                attrName = "rtlrname";
            out = out + '/' + attrName + '=' + attrValue;
        }
        return new DN(out);
    }
    
    /**
     * @param s
     * @return
     * reverse the order of elements in an array
     */
    public static String[] reverse(String[] s) {
    	// Returns a new array and leaves the argument unchanged.
    	int j = s.length;
    	String[] r = new String[j];
    	for (int i=0; i < j; ++i) {
    		r[j-1-i] = s[i];
    	}
    	return r;
    }
    
    /**
     * @throws Exception 
     * reverse the dn
     */
    public void reverse() throws Exception {
    	String[] r = reverse(new DN(toString()).explode());
    	
    	StringBuffer b = new StringBuffer();
    	for (int i=0; i < r.length; ++i) {
    		b.append(r[i] + SEPARATOR);
    	}
    	//strip last separator
    	b.deleteCharAt(b.length() -1);
    	
    	// buildName replaces both name and canonicalName. "user=jane,o=UMC" becomes
    	// "o=UMC,user=jane".
    	buildName(new CompoundName(b.toString(), NAME_SYNTAX));
    }
    
    // Test method
    public static void main( String[] args )
    throws Exception
    {
      String orig = "o = Services   , o = UMC    ";
      System.out.println("TEST FOR X500 conversion");
    	DN dn = new DN(orig);
      reverse(dn.explode());

        String n = trimSpaces( orig );

        if ( ! "o=Services,o=UMC".equals( n ) )
            System.out.println( "trimSpaces failed. The returned string = "
                    + n );

        dn = new DN( n );

        int i = dn.getComponentIndex( "o" );
        // 1 is expected because "o=Services", the leaf-most "o" component, has the highest index.
        if ( i != 1 )
            System.out.println( "getComponentIndex failed. The returned index is "
                    + i );

        String v = dn.getComponentValue( "   O  " );
        if ( !v.equals( "Services" ) )
            System.out.println( "getComponentValue failed. The returned string is "+ v );

        // Index 0 is the root component "o=UMC".
        v = dn.getComponentName( 0 );
        if ( !v.equals( "o" ) )
            System.out.println( "getComponentName failed. The returned string is "+ v );

        dn = new DN( "user= Blah Blah, retailerName = xxx , o=User , o=UMC" );
        if ( !"user=Blah Blah,retailerName=xxx,o=User,o=UMC".equals( dn.toString() ) )
            System.out.println( "trimSpaces failed. The returned string = "+ dn );
        
        System.out.println("The retailr prefix is = " + dn.getRetailerPrefix());

        dn = new DN("user=jane,retailerName=default1,o=User,o=UMC");
        if ( !"user=jane,retailerName=default1,o=User,o=UMC".equals( dn.toString() ) )
            System.out.println( "trimSpaces failed. The returned string = "+ dn );
        
        System.out.println("The retailr prefix is = " + dn.getRetailerPrefix());

        String name = "name";
        DN dn1 = new DN( name+"=x\\=y , value = value2" );
        String s = dn1.getComponentValue( "value" );
        if ( !s.equals( "value2" ) )
            System.out.println( "getComponentValue failed. The returned string is "
                    + s );

     }
     private final void init() {
     	 canonicalName = "";
     }
     public DN( String dn )
                      throws InvalidNameException
     {
         // init() runs first, so canonicalName is "" rather than null even for an empty DN. Null
         // is rejected, but an empty string is accepted and gives an empty DN.
         init();
         if ( dn == null ){
             throw new InvalidNameException
             ( "Attempting to construct a DN object with an empty string." );
         }
         if(debug.isActive()) {
         	debug.println("Constructing DN by String: " + dn);
         }
         buildName(new CompoundName ( dn, NAME_SYNTAX ));
     }
     public DN( Name dn )
     {
          init();     	
     	if(debug.isActive()) {
     		debug.println( "Constructing DN by Name: " + dn.toString());
     	}
         
         // buildName edits this Name in place and keeps it, so the caller's object changes and
         // stays shared with this DN.
         buildName(dn);
     }
     /**
      * Used by getPrefix, which sets name and canonicalName itself.
      */
     private DN() {
     	   init();     	
     }
}
