package net.jalnero.smgt.lib.des;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.InvalidSearchFilterException;

/**
 * FilterNode -- leaf node carrying a single attr=value item of an RFC2254 filter.
 * A value starting with '*' matches any value of the attribute.
 */

class FilterNode extends BTreeNode {
    Attribute attr;


    int evaluate(Attributes attrSet) {
        Attribute aa = attr;
        // An absent attribute gives UNDETERMINED, not FALSE.
        Attribute attrInSet = attrSet.get(aa.getID());
        if (attrInSet == null) {
            return FilterExpressionTree.UNDETERMINED;
        }
        String attrVal;
        try {
            // Only the first character is tested, so "*x" also matches any value. Otherwise the
            // comparison is whole-value and case-insensitive, and only the filter side is trimmed.
            attrVal = ((String) aa.get(0)).trim();
            //wildcard will match any value
            if (attrVal.charAt(0) == '*') {
                return FilterExpressionTree.TRUE;
            }
            //check all the values in the attribute
            for (int i = 0; i < attrInSet.size(); i++) {
                if (((String) attrInSet.get(i)).equalsIgnoreCase(attrVal)) {
                    return FilterExpressionTree.TRUE;
                }
            }
            //no value in the attribute matches
            return FilterExpressionTree.FALSE;
        } catch (NamingException ex) {
            //will never happen since we are inserting string into the attr
            //just catch the exception instead of defining throw clause
        }
        return FilterExpressionTree.FALSE;
    }


    FilterNode(String filterItem)
            throws InvalidSearchFilterException {
        StringTokenizer tokens = new StringTokenizer(filterItem, "=");
        // StringTokenizer skips empty tokens. "a=" yields one token and is rejected, while "a==b"
        // yields two and is read as a=b.
        if (tokens.countTokens() != 2) {
            throw new InvalidSearchFilterException(
                    "Invalid search filter at " + filterItem);
        }
        attr = new BasicAttribute(tokens.nextToken(), tokens.nextToken());
        leftChild = null;
        rightChild = null;
    }
}
