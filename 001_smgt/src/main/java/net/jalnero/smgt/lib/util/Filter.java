/*
 * Parses a parenthesised filter string into nested lists once, in the constructor, and then checks
 * AttributeSets against that parsed form. Parsing is recursive descent over a regex tokenizer:
 * getNextToken resolves escapes into nextToken, and parseFilter and parseFilterComp read it one
 * token ahead. Each parsed list starts with a boxed operation code followed by its operands.
 * Evaluation walks the lists recursively and needs none of the parser state.
 */
package net.jalnero.smgt.lib.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses and evaluates parenthesised search filters.
 *
 */
public class Filter {

  /* Utility Methods and Data */

  /**
   * Return whether or not this filter contains an expression
   * satisfied by this AttributeSet.
   */
  public boolean eval(AttributeSet attrs) {
    // theFilter is never null after construction, so eval only walks the lists built there.
    return evalFilter(theFilter, attrs);
  }

  // Internal codes for representing the parts of a parsed filter.
  private static final int _TRUE = 0;
  private static final int _FALSE = 1;
  private static final int _AND = 2;
  private static final int _OR = 3;
  private static final int _NOT = 4;
  private static final int _EQ = 5;
  private static final int _SUB = 6;

  // Boxed forms of the codes, stored as the first element of each
  // parsed filter list.
  private static final Integer TRUE = new Integer(_TRUE);
  private static final Integer FALSE = new Integer(_FALSE);
  private static final Integer AND = new Integer(_AND);
  private static final Integer OR = new Integer(_OR);
  private static final Integer NOT = new Integer(_NOT);
  private static final Integer EQ = new Integer(_EQ);
  private static final Integer SUB = new Integer(_SUB);

  /**
   * These two instances are compared by identity (==) throughout, which works only because
   * getNextToken swaps any "*" or ")" token for these exact objects.
   */
  private static final String STAR = "*";
  private static final String CLOSEP = ")";

  /**
   * Evaluate an AttributeSet using a parsed filter.
   */
  private final boolean evalFilter(List filter, AttributeSet attrs) {
    // The first element is always the boxed code; the shape of the rest depends on it, e.g. [AND,
    // sub, sub...] or [EQ, name, "=", value].
    Iterator f = filter.iterator();
    switch (((Integer)f.next()).intValue()) {
      case _TRUE: return true;
      case _FALSE: return false;
      // Stops at the first false operand, and an empty "(&)" yields true.
      case _AND:
        boolean flag = true;
        while (flag && f.hasNext()) {
          List sub = (List)f.next();
          boolean next = false;
          if (flag /* true */ && evalFilter(sub, attrs)) next = true;
          flag = next;
        }
        return flag;
      // Stops at the first true operand, and an empty "(|)" yields false.
      case _OR:
        flag = false;
        while (!flag && f.hasNext()) {
          List sub = (List)f.next();
          flag = false;
          if (flag /* false */ || evalFilter(sub, attrs)) flag = true;
        }
        return flag;
      // NOT always holds exactly one operand list.
      case _NOT:
        List sub = (List)f.next();
        return !evalFilter(sub, attrs);
      case _EQ:
        // The second string is the "=" token kept by the parser; it is read here only to step past
        // it.
        String attrname = (String)f.next();
        String attrtype = (String)f.next();
        Attribute theAttr = attrs.getAttribute(attrname);
        if (theAttr == null) return false;
        Object value = f.next();
        // A lone "*" value, as in "(cn=*)", only tests that the attribute is present.
        if (value == STAR) return true;
        return theAttr.equals((Attribute)value);
      case _SUB:
        attrname = (String)f.next();
        attrtype = (String)f.next();
        Pattern p = (Pattern)f.next();
        theAttr = attrs.getAttribute(attrname);
        if (theAttr == null) return false;
        // matches() needs the whole stringForm to fit the pattern, compiled case-insensitive by
        // the parser.
        return p.matcher(theAttr.stringForm()).matches();
    }
    return false;
  }

  /**
   * Parse a filter string using an LL1 recursive descent parser.
   */
  private final synchronized List parseFilter(String filter)
  	throws FilterSyntaxError {
    // The tokenizer and lookahead are instance fields shared with the helpers, so the method is
    // synchronized and must prime nextToken before descending.
    tokenMatcher = this.token.matcher(filter);
    getNextToken();
    return parseFilter();
  }

  /**
   * Advance to the next token, resolving backslash escapes in it.
   */
  private final void getNextToken() {
    if (tokenMatcher.find()) {
      ByteArrayOutputStream tmp = new ByteArrayOutputStream();
      // Group 1 drops the leading whitespace that the token pattern skips.
      nextToken = tokenMatcher.group(1);
      if (STAR.equals(nextToken))
        nextToken = STAR;
      else if (CLOSEP.equals(nextToken))
        nextToken = CLOSEP;
      else {
        int i = 0;
        int begin = 0;
        // A backslash followed by an operator or a backslash gives that character; otherwise two
        // hex digits give one raw byte. For example "caf\c3\a9" writes c3 and a9, and the UTF-8
        // decode below turns them into one character.
        for (i = nextToken.indexOf("\\");
             i >= 0;
             i = nextToken.indexOf("\\", begin)) {
          tmp.writeBytes(nextToken.substring(begin, i).getBytes(StandardCharsets.UTF_8));
          String ch = nextToken.substring(i + 1, i + 2);
          if ("\\()&|!=*".indexOf(ch) >= 0) {
            tmp.write(ch.charAt(0));
            begin = i + 2;
          }
          else {
            ch = nextToken.substring(i + 1, i + 3);
            // hex escapes are UTF-8 octets (RFC 4515), decoded with the rest below
            tmp.write(Integer.parseInt(ch, 16));
            begin = i + 3;
          }
        }
        tmp.writeBytes(nextToken.substring(begin).getBytes(StandardCharsets.UTF_8));
        // Decoding all bytes at once lets multi-byte UTF-8 sequences split over several hex
        // escapes come out as single characters.
        nextToken = new String(tmp.toByteArray(), StandardCharsets.UTF_8);
      }
    } else {
      // null marks that the matcher found no further token, and the parser treats it as end of
      // input.
      nextToken = null;
    }
  }

  private final List parseFilter()
  	throws FilterSyntaxError {
    List rval = new LinkedList();
    // Running out of input yields an always-false filter.
    if (nextToken == null)
      rval.add(FALSE);
    else if (nextToken == STAR) {
      rval.add(TRUE);
      getNextToken();
    } else if ("(".equals(nextToken)) {
      getNextToken();

      rval.addAll(parseFilterComp());

      // parseFilterComp stops on the closing parenthesis without consuming it, so it is checked
      // and consumed here.
      if (nextToken != CLOSEP)
        throw new FilterSyntaxError("Expected close parenthesis, found >>"
                                    + nextToken + "<<");
      getNextToken();
    } else throw new FilterSyntaxError("Expected open parenthesis, found >>"
                                       + nextToken + "<<");
    return rval;
  }

  private final List parseFilterComp()
  	throws FilterSyntaxError {
    List rval = new LinkedList();
    if (nextToken == null)
      return rval;
    // An empty "()" evaluates as false.
    if (nextToken == CLOSEP)
      rval.add(FALSE);
    else if (nextToken == STAR) {
      rval.add(TRUE);
      getNextToken();
    } else if ("&".equals(nextToken)) {
      rval.add(AND);
      getNextToken();
      // Each operand must itself be a parenthesised filter or "*"; the loop ends at this level's
      // ")".
      while (nextToken != CLOSEP && nextToken != null)
        rval.add(parseFilter());
    } else if ("|".equals(nextToken)) {
      rval.add(OR);
      getNextToken();
      while (nextToken != CLOSEP && nextToken != null)
        rval.add(parseFilter());
    } else if ("!".equals(nextToken)) {
      rval.add(NOT);
      getNextToken();
      rval.add(parseFilter());
    } else if ("()&|!=*".indexOf(nextToken) >= 0)
      throw new FilterSyntaxError("Expected attribute name, found >>"
                                  + nextToken + "<<");
    else {
      // tmp collects the name, the "=" and every value token up to ")".
      List tmp = new LinkedList();
      tmp.add(nextToken);
      getNextToken();
      if (!"=".equals(nextToken))
        throw new FilterSyntaxError("Expected '=', found >>"
                                    + nextToken + "<<");
      tmp.add(nextToken);
      getNextToken();
      if (nextToken == null)
        throw new FilterSyntaxError("Expected value, found >>"
                                    + nextToken + "<<");
      if (nextToken == CLOSEP)
        throw new FilterSyntaxError("Expected value, found >>"
                                    + nextToken + "<<");
      // A "*" inside a value is its own token, so "ab*c" arrives as "ab", "*", "c".
      while (nextToken != CLOSEP && nextToken != null) {
        tmp.add(nextToken);
        getNextToken();
      }
      // More than one value token means wildcards: for "(cn=ab*c)", tmp is [cn, =, ab, *, c], size
      // 5, giving the pattern "ab.*c".
      if (tmp.size() > 3) {
        rval.add(SUB);
        Iterator i = tmp.iterator();
        rval.add(i.next());
        rval.add(i.next());
        StringBuffer s = new StringBuffer();
        while (i.hasNext()) {
          String t = (String)(i.next());
          if (t == STAR)
            s.append(".*");
          else s.append(re_escape(t));
        }
        rval.add(Pattern.compile(s.toString(), Pattern.CASE_INSENSITIVE));
      } else {
        rval.add(EQ);
        rval.add(tmp.get(0));
        rval.add(tmp.get(1));
        // tmp.get(2) is the single value; STAR is kept as a marker rather than being made into an
        // attribute.
        if (tmp.get(2) == STAR)
          rval.add(STAR);
        else rval.add(new BasicAttribute((String)(tmp.get(2))));
      }
    }
    return rval;
  }

  /**
   * Keeps ASCII letters and digits and writes every other char as a hex escape. For example a
   * space (0x20) becomes "\x20", and a newline (0xa) becomes "\x0a".
   */
  public static String re_escape(String s) {
    char[] s_list = s.toCharArray();
    StringBuffer buf = new StringBuffer();
    int i;
    for (i = 0; i < s_list.length; i++) {
      char c = s_list[i];
      if (('a' <= c && c <= 'z')
          || ('A' <= c && c <= 'Z')
          || ('0' <= c && c <= '9'))
        buf.append(c);
      else {
        if (c >= '\000' && c < '\020')
          buf.append("\\x0");
        else if (c >= '\020' && c < '\u0100')
          buf.append("\\x");
        else if (c >= '\u0100' && c < '\u1000')
          buf.append("\\u0");
        else buf.append("\\u");
        buf.append(Integer.toHexString(c));
      }
    }
    return buf.toString();
  }

  private final void init() {
    /* Internal use only. */
    nextToken = null;
    tokenMatcher = null;
  }

  public Filter(String str)
    throws FilterSyntaxError {
    super();
    init();
    // Bare input such as "cn=bob" becomes "(cn=bob)", since the parser expects an opening
    // parenthesis.
    if (! str.startsWith("(") && ! str.endsWith(")")) {
      StringBuffer s = new StringBuffer();
      s.append('(').append(str).append(')');
      str = s.toString();
    }
    theFilter = parseFilter(str);
  }

  /* Data Members */

  /**
   * The parsed filter.
   */
  private List theFilter;

  private String nextToken;
  private Matcher tokenMatcher;

  // A token is an operator character or a run of plain or escaped characters.
  private static Pattern token =
    Pattern.compile("\\s*([()&|!=*]|(?:(?:\\\\\\p{XDigit}{2})|(?:\\\\[\\\\()&|!=*])|[^\\\\()&|!=*])*)");
}
