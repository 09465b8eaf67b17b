package net.jalnero.smgt.policy.om;

import java.util.Properties;

import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.impl.ExprNode;

/**
 * Parameter values given as expressions (10+20, rate*2, "if-"+port), in the syntax of the
 * substitution engine.
 */
public class Expression {

    /** True when the value is not a plain value of its type but an expression to evaluate. */
    public static boolean isExpression(String value, int type) {
        if (value == null || Parameter.isLiteral(value, type) && type != Parameter.TYPE_STRING)
            return false;
        try {
            return !ExprNode.parse(value).toString().equals(value.trim())
                    || !ExprNode.variablesOf(value).isEmpty();
        } catch (SubstitutionFormatException e) {
            return false;
        }
    }

    /**
     * The value of the expression, its parameters taking their values from the properties; the
     * result must be valid for the type.
     */
    public static String evaluateExpression(Object owner, String name, String value, int type,
            Properties values) throws SubstitutionFormatException {
        String result = ExprNode.evaluate(value, values);
        String error = Parameter.validateValue(owner, null, name, result, type, true);
        if (error != null)
            throw new SubstitutionFormatException(error);
        return result;
    }

    private Expression() {
    }
}
