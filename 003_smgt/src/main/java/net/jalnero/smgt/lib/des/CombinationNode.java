package net.jalnero.smgt.lib.des;

import javax.naming.directory.Attributes;

/**
 * This is BTCombination class that is the basic logic calculation structure.
 * This is a relation node.
 *
 */
class CombinationNode extends BTreeNode {
    /**
     * logical operator
     */
    private char relation;
    
    char getRelOperator() {
	return relation;
    }
    
    /**
     * Method to evaluate this BTNode tree.
     *
     * @param evt_attrs AttributeSet containing the attributes to evaluate
     * @return TRUE if attributeset meets the criteria
     * @return FALSE if it does not
     * @return UNDETERMINED if the result cannot be determined
     */
    int evaluate(Attributes evt_attrs) {
	// Both children are always evaluated; there is no short-circuit. & gives FALSE if either side
	// is FALSE, and TRUE only when both are TRUE. For example, TRUE & UNDETERMINED gives
	// UNDETERMINED, and FALSE & UNDETERMINED gives FALSE.
	int ret1,ret2;
	
	int ret = UNDETERMINED;

	switch (relation) {
	case '&':
	    ret1 = leftChild.evaluate(evt_attrs);
	    ret2 = rightChild.evaluate(evt_attrs);
	    if (ret1 == TRUE && ret2 == TRUE) {
	    	ret = TRUE;
	    } else if (ret1 == FALSE || ret2 == FALSE) {
	    	ret = FALSE;
	    }
	    break;
	case '|':
	    ret1 = leftChild.evaluate(evt_attrs);
	    ret2 = rightChild.evaluate(evt_attrs);
	    if (ret1 == TRUE || ret2 == TRUE) {
	    	ret = TRUE;
	    } else if (ret1 == FALSE && ret2 == FALSE) {
	      ret = FALSE;
	    }
	    break;
	case '!':
	    // ! uses only the left child. UNDETERMINED stays UNDETERMINED.
	    ret = leftChild.evaluate(evt_attrs);
	    if (ret == TRUE) { 
		ret = FALSE;
	    } else if (ret == FALSE) {
		ret = TRUE;
	    }
	    break;
	default:
	    throw new RuntimeException("Unknown relation operator: " 
				       + relation);
	}

	return ret;
    } 

    CombinationNode(char l_operator, BTreeNode leftMember, BTreeNode rightMember) {
	switch (l_operator) {
	// For !, rightMember is ignored and rightChild stays null.
	case '!':
	    this.relation = l_operator;
	    if (leftMember == null) {
		throw new IllegalArgumentException("! operation must have exactly one operands");
	    }
	    this.leftChild = leftMember;
	    break;
	case '&':
	case '|':
	    this.relation = l_operator;
	    // & and | reject a missing operand here, so evaluate never meets a null child.
	    if (leftMember == null || rightMember == null) {
		StringBuffer buf = new StringBuffer();
		buf.append(l_operator).append(" operation must have two operands");
		throw new IllegalArgumentException(buf.toString());
	    }
	    this.leftChild = leftMember;
	    this.rightChild = rightMember;
	    break;
	default:
	    throw new IllegalArgumentException("Illegal logic operator: " + l_operator);
	}
    }
    
}
