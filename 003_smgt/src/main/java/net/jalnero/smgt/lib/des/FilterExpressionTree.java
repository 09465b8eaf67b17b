/*
 * Parses an RFC2254-style LDAP filter string into a binary tree of nodes and evaluates that tree
 * against a set of attributes. parseFilter tokenizes the string and drives processToken over one
 * shared stack: '(' and operators are pushed as Strings, attribute items become FilterNode leaves,
 * and each ')' folds the stack down to its matching '(' into one node. When the input is used up,
 * exactly one BTreeNode must remain; it becomes root, and evaluateFilter delegates to it. main
 * runs a table of sample filters and attribute sets and prints each result next to the expected
 * value.
 */
package net.jalnero.smgt.lib.des;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InvalidSearchFilterException;

/**
 * FilterExpressionTree is a binary tree used to carry a filter expression.
 * Leaf nodes (FilterNode) carry single attribute items; logic operators are
 * implemented in non-leaf nodes -- CombinationNode.
 */
class FilterExpressionTree {
    //evaluation results
    static final int TRUE = 1;
    static final int FALSE = 0;
    /**
     * A leaf returns this when its attribute is absent from the evaluated set, as in the main
     * table where "objectclass=*" meets a set holding only mm.
     */
    static final int UNDETERMINED = -1;


    //root node
    BTreeNode root;


    /**
     * parse filter described in RFC2254
     * filter = ( filtercomp )
     * filtercomp = and / or / not / item
     * and = & filterlist
     * or = | filterlist
     * not = ! filter
     * filterlist = 1*filter
     */
    static FilterExpressionTree parseFilter(String filter)
            throws InvalidSearchFilterException {
        // Holds Strings for '(' and operators and BTreeNode instances for parsed sub-filters; the
        // two kinds are told apart with instanceof when a bracket is folded.
        Stack stack = new Stack(); //Stack contains filter and operation info
        // Delimiters come back as tokens, so each bracket and operator arrives alone and the text
        // between them, such as an attr=value item, is one token; an item value therefore cannot
        // contain any of ( ) ! & |.
        StringTokenizer tokens = new StringTokenizer(filter, "()!&|", true);

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();

            // Whitespace between delimiters trims to an empty token and is skipped; a
            // one-character token must be a delimiter, and longer tokens are parsed as leaves.
            if (token.length() == 0)
                continue;
            else if (token.length() == 1)
                processToken(token, stack, filter);
            else
                stack.push(new FilterNode(token));
        }

        // A well-formed filter folds to a single node; two leftovers, as with "(a=1)(b=2)", mean
        // sub-filters were never joined by an operator, and an empty stack means the input held
        // only whitespace.
        if (stack.size() > 1) {
            throw new InvalidSearchFilterException("Invalid filter. Probably missing operators.");
        } else if (stack.size() == 0) {
            throw new InvalidSearchFilterException("Empty filter");
        }

        try {
            FilterExpressionTree H = new FilterExpressionTree();
            // A single leftover that is still a String, such as a bare "&", fails this cast and is
            // reported as missing operands.
            H.root = (BTreeNode) stack.pop();
            return H;
        } catch (ClassCastException ex) {
            throw new InvalidSearchFilterException("Invalid filter: missing operands");
        }
    }


    /**
     * Handles a single-character token: operators and '(' are pushed onto the stack,
     * ')' combines everything back to the matching '(' into one node.
     */
    private static final void processToken(String token, Stack stack,
                                           String filter)
            throws InvalidSearchFilterException {
        switch (token.charAt(0)) {
            case '(':
            case '!':
            case '&':
            case '|':
                stack.push(token);
                break;
            case ')': // Process contents within parentheses
                // At most three popped items are kept, an operator plus two operands; a fourth
                // non-'(' item is rejected by the check in the loop, so '&' and '|' take exactly
                // two sub-filters.
                Object[] operands = new Object[3];
                int nSubFilters = 0;
                Object node;
                char operator; // !, &, or |

                // Save all operands within parentheses
                try {
                    // Items come off the stack in reverse source order, so operands[0] is the last
                    // sub-filter written; for "(&(a=1)(b=2))" the array becomes [b=2, a=1, "&"].
                    while (true) {
                        node = stack.pop();
                        if (node instanceof String &&
                                ('(' == ((String) node).charAt(0))) {
                            break; // found matching (, we are done
                        } else {
                            if (nSubFilters > 2) {
                                throw new InvalidSearchFilterException(
                                        "Too many operands in search filter: " +
                                                filter);
                            }
                            operands[nSubFilters++] = node;
                        }
                    }
                } catch (EmptyStackException e) {
                    throw new InvalidSearchFilterException(
                            "Unmatched bracket in invalid search filter: " +
                                    filter);
                }
                // After the decrement, nSubFilters indexes the item written right after '(' (the
                // operator or a lone leaf) and equals the number of sub-filters after it; in the
                // example above 3 becomes 2, pointing at "&" with two operands.
                nSubFilters--;
                if (nSubFilters < 0) {
                    throw new InvalidSearchFilterException(
                            "Empty brackets in search filter: " + filter);
                }

                // Check what we have in parentheses, either an element
                // or an operator applied to arguments
                if (operands[nSubFilters] instanceof String) {
                    // must be an operator
                    operator = ((String) operands[nSubFilters]).charAt(0);
                } else if (operands[nSubFilters] instanceof BTreeNode) {
                    // must be a single FilterNode composed attribute
                    // check if we are in the middle of something
                    if (nSubFilters > 0) {
                        throw new InvalidSearchFilterException(
                                "Missing login operator in filter: " + filter);
                    }
                    // A bracketed single item such as "(a=1)" is pushed back unchanged, so
                    // brackets around a leaf add no node.
                    stack.push(operands[nSubFilters]);
                    return;
                } else {
                    throw new RuntimeException("Found invalid object in stack " +
                            operands[nSubFilters].getClass().getName());
                }

                switch (operator) {
                    case '!':
                        if (nSubFilters != 1) {
                            throw new InvalidSearchFilterException(
                                    "Invalid number of operands for '!'" +
                                            " in search filter: " + filter);
                        }
                        try {
                            // For "(!(a=1))" the array is [a=1, "!"] and nSubFilters is 1; the
                            // cast fails when the operand is an operator string rather than a
                            // node, as in "(!!)".
                            stack.push(new CombinationNode(operator, (BTreeNode) operands[0], null));
                        } catch (ClassCastException ex) {
                            throw new InvalidSearchFilterException(
                                    "Missing brackets between logic operators in filter: " + filter);
                        }

                        break;
                    case '&':
                    case '|':
                        if (nSubFilters < 2) {
                            throw new InvalidSearchFilterException(
                                    "Too few operands for '" + operator +
                                            "' in search filter: " + filter);
                        }
                        try {
                            // operands[0], the sub-filter written second, is passed first; for
                            // "(&&(a=1))" the array is [a=1, "&", "&"] and casting the second "&"
                            // raises the bracket error.
                            stack.push(new CombinationNode(operator, (BTreeNode) operands[0], (BTreeNode) operands[1]));
                        } catch (ClassCastException ex) {
                            throw new InvalidSearchFilterException(
                                    "Missing brackets between logic operators in filter: " + filter);
                        }
                        break;
                    default:
                        throw new RuntimeException("got operator" + operator);
                }
                break;
            // Any other single character, such as a one-letter item "a", ends parsing here.
            default:
                throw new InvalidSearchFilterException(
                        "Invalid search filter: " + filter);
        }
    }


    /**
     * Delegates entirely to the root node, which parseFilter always sets before returning an
     * instance.
     */
    int evaluateFilter(Attributes attrSet) {
        return root.evaluate(attrSet);
    }


    public static void main(String[] args)
            throws Exception {
        // Each row is a filter followed by pairs of a comma-separated attr=value list and the
        // expected result.
        String testData[][] = {
                {"objectclass=*", "Objectclass=UMCSUBscriber,objectclass=top", String.valueOf(TRUE), "mm=UMCSUBscriber", String.valueOf(UNDETERMINED)},
                {"(objectclass=umcSubscriber)", "Objectclass=UMCSUBscriber,objectclass=top", String.valueOf(TRUE), "mm=UMCSUBscriber", String.valueOf(UNDETERMINED)},
                {"(|(objectclass=umcSubscriber)(mm=xx))", "Objectclass=UMCSUBscriber,objectclass=top", String.valueOf(TRUE), "mm=UMCSUBscriber,objectclass=top", String.valueOf(FALSE)},
                {"(&(objectclass=umcSubscriber)(mm=xx))", "Objectclass=UMCSUBscriber,objectclass=top", String.valueOf(UNDETERMINED), "objectclass=top", String.valueOf(FALSE)},
                {"(&(objectclass=umcSubscriber)(objectclass=top))", "Objectclass=UMCSUBscriber,objectclass=top", String.valueOf(TRUE), "objectclass=top", String.valueOf(FALSE)},
                {"(&(&(objectclass=umcSubscriber)(objectclass=top))(mm>=0))", "Objectclass=UMCSUBscriber,objectclass=top", String.valueOf(UNDETERMINED), "objectclass=top", String.valueOf(FALSE)}
        };

        for (int i = 0; i < testData.length; i++) {
            System.out.println("Filter " + testData[i][0]);
            FilterExpressionTree fTree = parseFilter(testData[i][0]);
            for (int j = 1; j < testData[i].length; j += 2) {
                StringTokenizer tokens = new StringTokenizer(testData[i][j], ",");
                // Case-insensitive attribute IDs let "Objectclass" in the data match "objectclass"
                // in the filter when leaves look up their attribute.
                BasicAttributes bas = new BasicAttributes(true);
                while (tokens.hasMoreTokens()) {
                    String token = tokens.nextToken();
                    StringTokenizer tokens1 = new StringTokenizer(token, "=");
                    String name = tokens1.nextToken();
                    String value = tokens1.nextToken();
                    // Repeated names collect into one multi-valued attribute, so
                    // "Objectclass=UMCSUBscriber,objectclass=top" gives objectclass two values.
                    Attribute attr = bas.get(name);
                    if (attr == null) {
                        attr = new BasicAttribute(name);
                    }
                    attr.add(value);
                    bas.put(attr);
                }
                System.out.println("Evaluating " + testData[i][j]);
                int result = fTree.evaluateFilter(bas);
                System.out.println("Got result " + result);
                // A mismatch is only printed, and the run goes on with the next case.
                if (result != Integer.parseInt(testData[i][j + 1])) {
                    System.out.println("But should be " + testData[i][j + 1]);
                }
            }

        }

    }

    /**
     * Instances are created only through parseFilter.
     */
    private FilterExpressionTree() {}

}
