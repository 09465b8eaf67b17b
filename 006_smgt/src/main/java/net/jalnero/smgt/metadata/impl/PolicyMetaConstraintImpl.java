/*
 * Holds six lists of allowed policy values (devices, roles, applicability, rule types, application
 * protocols and protocols) read from constraint containers, and decides whether another constraint
 * object fits inside them. setConstraints, which the list constructor calls, clears the lists and
 * fills each one from a single named attribute of a single named container. The single-value
 * setters replace a list with one entry, which is how a user context can be built to pass to
 * evaluate. evaluate applies three rules: no XML constraints allows only an empty context, an
 * empty context is always allowed, and otherwise each pair of non-empty lists is checked for
 * containment.
 */
package net.jalnero.smgt.metadata.impl;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.metadata.MetaConstraint;
import net.jalnero.smgt.metadata.PolicyMetaConstraint;

public class PolicyMetaConstraintImpl extends SmgtObjectImpl
        implements PolicyMetaConstraint {

    /**
     * Each list starts empty in the constructor, and its getter returns that same list object, so
     * a caller that changes a returned list changes this constraint.
     */
    private ArrayList supportedDevices;
    private ArrayList supportedRoles;
    private ArrayList supportedApplicability;
    private ArrayList supportedRuleType;
    private ArrayList supportedApplicationProtocolType;
    private ArrayList supportedProtocolType;

    /**
     * The version of this metadata constraint object.
     *
     * @return The version of this metadata constraint object
     */
    public String getVersion() {
        return "1.0";
    }

    /**
     * Set the constraints of object; does nothing.
     *
     * @param constraintObject The container contains constraint definitions
     */
    public void setConstraints(SmgtObject constraintObject) {

    }

    /**
     * Set the constraints of the object
     *
     * @param theConstraintList The list of containers
     */
    public void setConstraints(List theConstraintList) {
        //init private fields
        supportedDevices = new ArrayList();
        supportedRoles = new ArrayList();
        supportedApplicability = new ArrayList();
        supportedRuleType = new ArrayList();
        supportedApplicationProtocolType = new ArrayList();
        supportedProtocolType = new ArrayList();

        //get each container

        SmgtObject theCurrentObj = null;
        // The lists have just been replaced with empty ones, so values from an earlier call or
        // setter are dropped rather than merged. Container names are compared case-sensitively and
        // any other name is skipped. If two containers share a name, their values are appended
        // together.
        for (int i = 0; i < theConstraintList.size(); i++) {
            theCurrentObj = (SmgtObject) theConstraintList.get(i);

            if (theCurrentObj.getName().equals("Equipment")) {
                List theValues = theCurrentObj.getAttributeValues("device");
                // When getAttributeValues returns null the list is left unchanged, so a missing
                // attribute has the same effect as an attribute with no values.
                if (theValues != null) {
                    supportedDevices.addAll(theValues);
                }//if
            }
            //get applicability and roles
            else if (theCurrentObj.getName().equals("PolicyList")) {
                // One PolicyList container feeds two lists, applicability and roles, and each has
                // its own null check.
                List theValues = theCurrentObj.getAttributeValues("applicability");
                if (theValues != null) {
                    supportedApplicability.addAll(theValues);
                }
                theValues = theCurrentObj.getAttributeValues("roles");
                if (theValues != null) {
                    supportedRoles.addAll(theValues);
                }
            }
            //get rule Type
            else if (theCurrentObj.getName().equals("PolicyRule")) {
                List theValues = theCurrentObj.getAttributeValues("ruletype");
                if (theValues != null) {
                    supportedRuleType.addAll(theValues);
                }

            }
            //get ClassifyTrafficCondition
            else if (theCurrentObj.getName().equals("ClassifyTrafficCondition")) {
                // ClassifyTrafficCondition also feeds two lists, one from "applicationprotocol"
                // values and one from "protocol" values.
                List theValues = theCurrentObj.getAttributeValues("applicationprotocol");
                if (theValues != null) {
                    supportedApplicationProtocolType.addAll(theValues);
                }

                theValues = theCurrentObj.getAttributeValues("protocol");
                if (theValues != null) {
                    supportedProtocolType.addAll(theValues);
                }

            }

        }//for
    }

    /**
     * The textual description of this metadata constraint object.
     *
     * @return Textual description of this metadata constraint object.
     */
    public String getDescription() {
        return "";
    }

    public List getDevices() {

        return supportedDevices;
    }

    /**
     * Replaces every value with this single one; for example, devices [A, B] become [C] after
     * setDevices("C").
     */
    public void setDevices(String strDevice) {
        supportedDevices.clear();
        supportedDevices.add(strDevice);

    }

    public List getRoles() {

        return supportedRoles;
    }

    public void setRoles(String strRole) {
        supportedRoles.clear();
        supportedRoles.add(strRole);

    }

    public List getApplicability() {
        return supportedApplicability;
    }

    public void setApplicability(String strAppl) {
        supportedApplicability.clear();
        supportedApplicability.add(strAppl);

    }

    public List getRuleType() {

        return supportedRuleType;

    }

    public void setRuleType(String strRuleType) {
        supportedRuleType.clear();
        supportedRuleType.add(strRuleType);

    }

    public List getApplicationProtocolType() {

        return supportedApplicationProtocolType;
    }

    public void setApplicationProtocolType(String strApplicationProtocolType) {
        supportedApplicationProtocolType.clear();
        supportedApplicationProtocolType.add(strApplicationProtocolType);
    }

    public List getProtocolType() {
        return supportedProtocolType;
    }

    public void setProtocolType(String strProtocolType) {
        supportedProtocolType.clear();
        supportedProtocolType.add(strProtocolType);
    }

    //check if Constraints are defined for this object
    private final boolean isXmlConstraintNotDefined() {
        boolean result = false;
        // True only when all six lists are empty; one value in any list is enough for the XML
        // constraint to count as defined.
        if (getDevices().size() == 0 && getRoles().size() == 0 &&
                getApplicability().size() == 0 && getRuleType().size() == 0 &&
                getApplicationProtocolType().size() == 0 && getProtocolType().size() == 0) {
            result = true;
        }
        return result;
    }

    // check if there is something defined in given input.
    private final boolean isUserConstraintEmpty(PolicyMetaConstraint userContext) {
        boolean result = false;
        // Applies the same six-way emptiness test to the getters of the given context instead of
        // to this object's lists.
        if (userContext.getDevices().size() == 0 && userContext.getRoles().size() == 0 &&
                userContext.getApplicability().size() == 0 && userContext.getRuleType().size() == 0 &&
                userContext.getApplicationProtocolType().size() == 0 && userContext.getProtocolType().size() == 0) {
            result = true;
        }

        return result;
    }

    // evaluate given constraints to user context
    private final boolean evaluateConstraint(PolicyMetaConstraint userContext) {

        // find out XML constraint
        List xmlDevices = getDevices();
        // and input device constraint
        List inputDevices = userContext.getDevices();

        List xmlRoles = getRoles();
        List inputRoles = userContext.getRoles();

        List xmlApp = getApplicability();
        List inputApp = userContext.getApplicability();

        List xmlRuleType = getRuleType();
        List inputRuleType = userContext.getRuleType();

        List xmlProtocolType = getProtocolType();
        List inputProtocolType = userContext.getProtocolType();

        List xmlApplicationProtocolType = getApplicationProtocolType();
        List inputApplicationProtocolType = userContext.getApplicationProtocolType();

        // each check is skipped if either the XML or the input list is empty
        if (xmlDevices.size() > 0 && (inputDevices.size() > 0)) {
            // This checks containment, not equality: XML devices [A, B] accept input [A] but
            // reject input [A, C] because C is missing.
            if (xmlDevices.containsAll(inputDevices) == false) {
                return false;
            }
        }

        if (xmlRoles.size() > 0 && (inputRoles.size() > 0)) {
            if (xmlRoles.containsAll(inputRoles) == false) {
                return false;
            }
        }

        if (xmlApp.size() > 0 && (inputApp.size() > 0)) {
            if (xmlApp.containsAll(inputApp) == false) {
                return false;
            }
        }

        if (xmlRuleType.size() > 0 && (inputRuleType.size() > 0)) {
            if (xmlRuleType.containsAll(inputRuleType) == false) {
                return false;
            }
        }

        if (xmlProtocolType.size() > 0 && (inputProtocolType.size() > 0)) {
            if (xmlProtocolType.containsAll(inputProtocolType) == false) {
                return false;
            }
        }

        if (xmlApplicationProtocolType.size() > 0 && (inputApplicationProtocolType.size() > 0)) {
            if (xmlApplicationProtocolType.containsAll(inputApplicationProtocolType) == false) {
                return false;
            }
        }
        // Reached when no pair of non-empty lists failed containment, including the case where
        // every pair had at least one empty side.
        return true;
    }

    /**
     * This method should be called to evaluate the constraints of this object against the given context.
     *
     * @param theContext The context container
     * @return The result of evaluation
     */
    public boolean evaluate(MetaConstraint theContext) {
        // Any context that is not a PolicyMetaConstraint, null included, is rejected with false.
        if (theContext instanceof PolicyMetaConstraint) {
            PolicyMetaConstraint source = (PolicyMetaConstraint) theContext;
            // With no XML constraints nothing may be asked for, so an empty context gives true
            // while a context holding even one role gives false.
            if (isXmlConstraintNotDefined()) {
                return isUserConstraintEmpty(source);
            } else if (isUserConstraintEmpty(source)) {
                // policy are allowed if, XML constraints are set
                // and user input constraints are empty
                return true;
            } else {
                // Both sides have values here, so each category is checked for containment.
                return evaluateConstraint(source);
            }

        }
        return false;
    }


    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Each list is printed only when it is non-null; after construction none of them is null,
        // so the output normally names all six, such as "applicability = [], device = [A], ...".
        if (null != supportedApplicability) {
            buf.append("applicability = ");
            buf.append(supportedApplicability);
        }
        if (null != supportedDevices) {
            buf.append(", device = ");
            buf.append(supportedDevices);
        }
        if (null != supportedRoles) {
            buf.append(", role = ");
            buf.append(supportedRoles);
        }
        if (null != supportedRuleType) {
            buf.append(", ruleType = ");
            buf.append(supportedRuleType);
        }
        if (null != supportedApplicationProtocolType) {
            buf.append(", applicationProtocolType = ");
            buf.append(supportedApplicationProtocolType);
        }
        if (null != supportedProtocolType) {
            buf.append(", protocolType = ");
            buf.append(supportedProtocolType);
        }

        return (buf.toString());
    } //toString

    /**
     * Sets all six lists to null; the no-argument constructor then assigns a fresh empty list to
     * each one.
     */
    private final void initFields() {
        supportedDevices = null;
        supportedRoles = null;
        supportedApplicability = null;
        supportedRuleType = null;
        supportedApplicationProtocolType = null;
        supportedProtocolType = null;
    }

    /**
     * Starts with six empty lists, so the getters never return null and evaluate treats the new
     * object as having no constraints.
     */
    public PolicyMetaConstraintImpl() {
        //init private fields
        initFields();
        supportedDevices = new ArrayList();
        supportedRoles = new ArrayList();
        supportedApplicability = new ArrayList();
        supportedRuleType = new ArrayList();
        supportedApplicationProtocolType = new ArrayList();
        supportedProtocolType = new ArrayList();
    }

    /**
     * this() creates the empty lists before setConstraints fills them from the given containers; a
     * null argument throws NullPointerException when setConstraints calls size().
     */
    public PolicyMetaConstraintImpl(List theConstraintList) {
        this();
        setConstraints(theConstraintList);
    }
}
