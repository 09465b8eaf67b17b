/*
 * A rule keeps its precedence, an optional classifier and an ordered list of actions. It reports
 * the parameter names its classifier and actions use, and adds precedence and classifier to the
 * listed fields.
 */
package net.jalnero.smgt.policy.om;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.impl.ExprNode;

/**
 * A rule of a policy list: its precedence (lower first), the traffic it classifies (a classifier
 * expression, null for all) and its actions.
 */
public class PolicyRule extends PolicyObject {

    private final int precedence;
    private final String classifier;
    private final List actions = new ArrayList();

    public int getPrecedence() {
        return precedence;
    }

    public String getClassifier() {
        return classifier;
    }

    /**
     * The live list, so changes made through it change the rule.
     */
    public List getActions() {
        return actions;
    }

    public void addAction(PolicyAction a) {
        actions.add(a);
    }

    void getReferencedParams(Set names) {
        if (classifier != null) {
            try {
                // Variables of the classifier expression join the caller's set; a classifier that
                // does not parse as an expression adds nothing, and the actions are still visited.
                names.addAll(ExprNode.variablesOf(classifier));
            } catch (SubstitutionFormatException e) {
                // a plain text classifier refers to no parameter
            }
        }
        for (Iterator it = actions.iterator(); it.hasNext();)
            ((PolicyAction) it.next()).getReferencedParams(names);
    }

    protected String getTypeName() {
        return "Policy rule";
    }

    protected Map getFields() {
        Map m = super.getFields();
        m.put("Precedence", Integer.toString(precedence));
        // A rule for all traffic lists no Classifier field at all.
        if (classifier != null)
            m.put("Classifier", classifier);
        return m;
    }

    public String toString() {
        // For example rule r1 with precedence 10 and no classifier prints as rule r1(10) followed
        // by its actions list, such as [].
        return "rule " + getId() + "(" + precedence + (classifier == null ? "" : ", " + classifier) + ")" + actions;
    }

    public PolicyRule(String name, String absoluteId, int precedence, String classifier) {
        super(name, absoluteId);
        this.precedence = precedence;
        this.classifier = classifier;
    }
}
