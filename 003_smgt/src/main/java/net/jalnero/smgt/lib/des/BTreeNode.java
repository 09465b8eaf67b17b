package net.jalnero.smgt.lib.des;

import javax.naming.directory.Attributes;

/**
 * This is <code>BTreeNode</code> superclass that is the basic logic calculation structure.
 *
 */
// Two types of node AbstractNode (defined by relation operator)
//			       comparison Node
//
// Comparison node is always leaf node.
// Combination node is always inner node.
abstract class BTreeNode {
    String info;
    BTreeNode leftChild;
    BTreeNode rightChild;

    /** 
     * Method to get left child of the node.
     * @return BTNode the left member of the node, null if no left member
     */
    BTreeNode getLeftChild() {
	return leftChild;
    }
    
    /** 
     * Method to get right child of the node.
     * @return BTNode the right member of the node, null if no right member
     */
    BTreeNode getRightChild() {
	return rightChild;
    }
 
    /**
     * Results of evaluating this BTNode tree against a set of attributes.
     */
    static final int TRUE = 1;
    static final int FALSE = 0;
    static final int UNDETERMINED = -1;
    /**
     * Must return one of the three constants above, because CombinationNode compares against
     * exactly these.
     */
    abstract int evaluate(Attributes t);

}
