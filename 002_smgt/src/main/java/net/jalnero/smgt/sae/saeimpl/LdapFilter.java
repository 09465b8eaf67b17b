/*
 * Compiles a filter string into a tree of linked lists once, in the constructor, and evaluates
 * that tree against attributes fetched from an AbstractAttributeSource on each matches call.
 * Parsing is recursive descent over tokens produced by TOKEN_PATTERN. nextToken advances the
 * shared matcher and token fields, and parseSubFilter and parseFilterComponent consume tokens from
 * them. Each tree node is a list whose first element is one of the boxed op codes, and the
 * remaining elements depend on that op. Equality tests compare values ignoring case, and substring
 * tests use a case-insensitive regex built with escapeValue.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.smgt.sae.sae.Attr;

/**
 * Parses an LDAP-style filter and evaluates it against session attributes.
 */
public class LdapFilter {
    /**
     * Op codes stored, boxed, as the first element of every tree node; evaluate switches on their
     * int values.
     */
    private static final int TRUE_OP=0;
    private static final int FALSE_OP=1;
    private static final int AND_OP=2;
    private static final int OR_OP=3;
    private static final int NOT_OP=4;
    private static final int EQUALITY_OP=5;
    private static final int SUBSTRING_OP=6;

    private static final Integer TRUE_FILTER=new Integer(TRUE_OP);
    private static final Integer FALSE_FILTER=new Integer(FALSE_OP);
    private static final Integer AND_FILTER=new Integer(AND_OP);
    private static final Integer OR_FILTER=new Integer(OR_OP);
    private static final Integer NOT_FILTER=new Integer(NOT_OP);
    private static final Integer EQUALITY_FILTER=new Integer(EQUALITY_OP);
    private static final Integer SUBSTRING_FILTER=new Integer(SUBSTRING_OP);

    /**
     * nextToken swaps tokens equal to '*' and ')' for these instances, so the parser and evaluator
     * test them with ==. An escaped \* or \2a decodes to an equal but distinct String and is
     * therefore a literal character, not a wildcard.
     */
    private static final String ASTERISK="*";
    private static final String CLOSE_PAREN=")";


    /**
     * Each find skips leading whitespace and captures either one operator character or a run of
     * value characters, where a backslash must be followed by two hex digits or an escapable
     * character. Spaces inside a run are kept, so trailing spaces belong to the value.
     */
    private static Pattern TOKEN_PATTERN=Pattern.compile("\\s*([()&|!=*]|(?:(?:\\\\\\p{XDigit}{2})|(?:\\\\[\\\\()&|!=* ])|[^\\\\()&|!=*])*)");
    private AbstractAttributeSource sessionAttributes;
    private List filterTree;
    private String token;
    private Matcher matcher;

    public boolean matches() throws Throwable{
	return evaluate(filterTree);
    }

    /**
     * AND returns false at the first false child and true when there are no children. OR returns
     * true at the first true child and false when there are none, e.g. (&) is true and (|) is
     * false.
     */
    private final boolean evaluate(List filter) throws Throwable{
	Iterator listIterator=filter.iterator();

	switch (((Integer)listIterator.next()).intValue()) {
	  case TRUE_OP:
	    return true;

	  case FALSE_OP:
	    return false;

	  case AND_OP:
	    boolean andResult=true;

	    while (andResult && listIterator.hasNext()) {
		{
		    List filterComponent;
		    filterComponent=(List)listIterator.next();
		    boolean componentResult=false;

		    if (andResult && evaluate(filterComponent)) {
			componentResult=true;
		    }

		    andResult=componentResult;
	    }}

	    return andResult;

	  case OR_OP:
	    boolean orResult=false;

	    while (!orResult && listIterator.hasNext()) {
		{
		    List filterComponent;
		    filterComponent=(List)listIterator.next();
		    orResult=false;

		    if (orResult || evaluate(filterComponent)) {
			orResult=true;
		    }
	    }}

	    return orResult;

	  case NOT_OP:
	    return !evaluate((List)listIterator.next());

	  // Node is [EQUALITY, name, "=", value], and the "=" entry is skipped. A missing attribute
	  // fails the test, presence tests included.
	  case EQUALITY_OP:
	    String typeName=(String)listIterator.next();
	    String equals=(String)listIterator.next();
	    String value=(String)listIterator.next();
	    Attr attr;
	    attr=sessionAttributes.getAttribute(typeName);

	    if (attr == null) {
		return false;
	    }

	    // a bare '*' token tests for presence
	    if (value == ASTERISK) {
		boolean isPresent=false;

		// Presence needs at least one value, so an attribute with an empty value array fails.
		if (attr.values.length != 0) {
		    isPresent=true;
		}

		return isPresent;
	    }

	    // Any stored value equal ignoring case matches, e.g. (ou=Sales) matches a value SALES.
	    for (int i=0; i < attr.values.length; i++)
	      {
		{
		    if (value.equalsIgnoreCase(attr.values[i])) {
			return true;
		    }
	    }}

	    return false;

	  // Node is [SUBSTRING, name, "=", Pattern]. matches() requires the whole value to fit, so
	  // (cn=Jo*) matches John but not MrJohn.
	  case SUBSTRING_OP:
	    String typeNameForSubstringMatch=(String)listIterator.next();
	    String equalsForSubstringMatch=(String)listIterator.next();
	    Pattern matchPattern=(Pattern)listIterator.next();
	    Attr subAttr;
	    subAttr=sessionAttributes.getAttribute(typeNameForSubstringMatch);

	    if (subAttr == null) {
		return false;
	    }

	    for (int i=0; i < subAttr.values.length; i++)
	    {
	        if (matchPattern.matcher(subAttr.values[i]).matches()) {
	    	    return true;
		}
	    }

	    return false;
	}

	// Reached only for an op code the switch has no case for.
	return false;
    }

    /**
     * Synchronized because matcher and token are instance fields shared by the recursive parse
     * calls. Only the first top-level sub-filter is parsed, and tokens after it are not examined.
     */
    private final synchronized List parse(String filter) throws FilterSyntaxError{
	matcher=TOKEN_PATTERN.matcher(filter);
	nextToken();
	return parseSubFilter();
    }

    /**
     * Moves to the next token and undoes escapes. A backslash followed by one of \()&|!=* or a
     * space yields that character, e.g. a\(b becomes a(b. Otherwise the next two characters are
     * read as a hex byte, and the bytes are read as UTF-8 (RFC 4515), e.g. \c3\a9 becomes an
     * e with acute accent. token becomes null once no match remains.
     */
    private final void nextToken() {
	if (matcher.find()) {
	    ByteArrayOutputStream werd=new ByteArrayOutputStream();
	    token=matcher.group(1);

	    // '*' and ')' are replaced by the constants so they can be compared by identity
	    if (ASTERISK.equals(token)) {
		token=ASTERISK;
	    } else if (CLOSE_PAREN.equals(token)) {
		token=CLOSE_PAREN;
	    } else {
		int escape;
		int next=0;

		// Copies the text between escapes as UTF-8 bytes and each escape as one byte, then decodes
		// the whole buffer once. Multi-byte characters split over several hex escapes therefore
		// join into one character.
		escape=token.indexOf("\\");

		while (escape >= 0) {
		    werd.writeBytes(token.substring(next, escape).getBytes(StandardCharsets.UTF_8));
		    String esc=token.substring(escape + 1, escape + 2);

		    if ("\\()&|!=* ".indexOf(esc) >= 0) {
			werd.write(esc.charAt(0));
			next=escape + 2;
		    } else {
			esc=token.substring(escape + 1, escape + 3);
			werd.write(Integer.parseInt(esc, 16));
			next=escape + 3;
		    }

		    escape=token.indexOf("\\", next);
		}

		werd.writeBytes(token.substring(next).getBytes(StandardCharsets.UTF_8));
		token=new String(werd.toByteArray(), StandardCharsets.UTF_8);
	    }
	} else {
	    token=null;
	}
    }

    private final List parseSubFilter() throws FilterSyntaxError{
	List result=new LinkedList();

	// At end of input the result is FALSE. A bare * is TRUE; anything else must be '(' followed by
	// a component and ')'.
	if (token == null) {
	    result.add(FALSE_FILTER);
	} else if (token == ASTERISK) {
	    result.add(TRUE_FILTER);
	    nextToken();
	} else if ("(".equals(token)) {
	    nextToken();
	    result.addAll(parseFilterComponent());

	    if (token != CLOSE_PAREN) {
		throw new FilterSyntaxError("Expected close parenthesis, found >>"+token+"<<");
	    }

	    nextToken();
	} else {
	    throw new FilterSyntaxError("Expected open parenthesis, found >>"+token+"<<");
	}

	return result;
    }

    private final List parseFilterComponent() throws FilterSyntaxError{
	List result=new LinkedList();

	// Inside '(': an empty () becomes FALSE and * becomes TRUE. & and | gather sub-filters until
	// ')' or end of input, ! takes exactly one, and anything else must be name = value.
	if (token == null) {
	    // end of input: nothing to add
	} else if (token == CLOSE_PAREN) {
	    result.add(FALSE_FILTER);
	} else if (token == ASTERISK) {
	    result.add(TRUE_FILTER);
	    nextToken();
	} else if ("&".equals(token)) {
	    result.add(AND_FILTER);
	    nextToken();

	    while (token != CLOSE_PAREN && token != null) {
		result.add(parseSubFilter());
	    }
	} else if ("|".equals(token)) {
	    result.add(OR_FILTER);
	    nextToken();

	    while (token != CLOSE_PAREN && token != null) {
		result.add(parseSubFilter());
	    }
	} else if ("!".equals(token)) {
	    result.add(NOT_FILTER);
	    nextToken();
	    result.add(parseSubFilter());
	} else if ("()&|!=*".indexOf(token) >= 0) {
	    throw new FilterSyntaxError("Expected attribute name, found >>"+token+"<<");
	} else {
	    List avp=new LinkedList();
	    avp.add(token);
	    nextToken();

	    if ("=".equals(token)) {
		avp.add(token);
	    } else {
		throw new FilterSyntaxError("Expected '=', found >>"+token+"<<");
	    }

	    nextToken();

	    // A value is required, so (cn=) is rejected.
	    if (token == null || token == CLOSE_PAREN) {
		throw new FilterSyntaxError("Expected value, found >>"+token+"<<");
	    }

	    // Value tokens are collected up to ')'. A wildcard value such as Jo*n arrives as the three
	    // tokens Jo, *, n.
	    while (token != CLOSE_PAREN && token != null) {
		avp.add(token);
		nextToken();
	    }

	    // more than one value token means wildcards are involved
	    if (avp.size() > 3) {
		result.add(SUBSTRING_FILTER);
		Iterator tokenIterator=avp.iterator();
		result.add(tokenIterator.next());
		result.add(tokenIterator.next());
		StringBuffer reBuilder=new StringBuffer();

		// Each literal piece is escaped and each * becomes .*, so Jo, *, n yields the regex Jo.*n.
		while (tokenIterator.hasNext()) {
		    String matchQ;
		    matchQ=(String)tokenIterator.next();

		    if (matchQ == ASTERISK) {
			reBuilder.append(".*");
		    } else {
			reBuilder.append(escapeValue(matchQ));
		    }
		}

		result.add(Pattern.compile(reBuilder.toString(), Pattern.CASE_INSENSITIVE));
	    } else {
		// Exactly one value token: either a plain value or a lone * that evaluate treats as a
		// presence test.
		result.add(EQUALITY_FILTER);
		result.addAll(avp);
	    }
	}

	return result;
    }

    /**
     * Escapes every character other than ASCII letters and digits for use in a regular expression.
     *
     * @param value the literal text
     * @return the escaped text
     */
    public static String escapeValue(String value) {
        char[] vchars=value.toCharArray();
        StringBuffer result=new StringBuffer();

        for (int i=0; i < vchars.length; i++)
          {
              {
                  char escaper=vchars[i];

                  if ((('a' <= escaper) && (escaper <= 'z')) || (('A' <= escaper) && (escaper <= 'Z')) || (('0' <= escaper) && (escaper <= '9')))
                  {
                      result.append(escaper);
                  } else {
                      if (((char)0x0000 <= escaper) && (escaper < (char)0x0010)) {
                          result.append("\\x0");
                      } else if (((char)0x00010 <= escaper) && (escaper < (char)0x0100)) {
                          result.append("\\x");
                      } else if (((char)0x0100 <= escaper) && (escaper < (char)0x1000)) {
                          result.append("\\u0");
                      } else {
                          result.append("\\u");
                      }

                      result.append(Integer.toHexString(escaper));
                  }
              }
          }

        return result.toString();
    }

    /**
     * Clears the parse state; parse sets both fields again before reading.
     */
    private final void reset() {
	token=null;
	matcher=null;
    }

    /**
     * @param attributes source of the attributes the filter is evaluated against
     * @param filter the filter text; wrapped in parentheses if it has none
     * @throws FilterSyntaxError if the filter cannot be parsed
     */
    public LdapFilter(AbstractAttributeSource attributes, String filter) throws FilterSyntaxError{
	super();
	reset();
	sessionAttributes=attributes;
	// Wraps only when the text neither starts with '(' nor ends with ')', e.g. cn=a becomes
	// (cn=a), and * becomes (*), which parses to TRUE.
	if (!filter.startsWith("(") && !filter.endsWith(")")) {
	    filter = "(" + filter + ')';
	}
	filterTree=parse(filter);
    }
}
