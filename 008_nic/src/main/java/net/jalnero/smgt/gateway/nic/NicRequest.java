/*
 * A lookup request in a realm that turns an input value into one or more goal values, optionally
 * narrowed by constraints and split into sub-request steps. An undefined first goal marks the
 * request as unresolved, and addGoal replaces that placeholder. expandRequest splits a multi-goal
 * request into single-goal clones. findStepForGoal and getAllItermediateValues then find the step
 * whose goal is the very same object and collect its constraint values by type. timeToLive keeps
 * the smallest value seen among the request, its steps and any merged request.
 */
package net.jalnero.smgt.gateway.nic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.data.NetworkData;

public class NicRequest implements Cloneable {

    /**
     * Mirrors NicEvent.FOREVER, read once when this class initializes.
     */
    public static long FOREVER = NicEvent.FOREVER;

    /**
     * Never empty. The constructors and setGoal(List) reject empty input, and removeGoals puts a
     * placeholder back. The list given to the List constructor is kept rather than copied, so goal
     * edits also change the caller's list.
     */
    private List goal;

    private List constraints;

    /**
     * Sub-requests added by addStep, which also lowers timeToLive, or replaced wholesale by
     * setSteps and updateRequest.
     */
    private List/* <NicRequest> */steps;

    private NetworkData input;

    /**
     * In the shown code this only changes toString, which prefixes "*".
     */
    private boolean expectMultiple;

    private String realm;

    /**
     * Used in case of expansion of the request into sub requests. Holds the
     * shortest timeToLive
     */
    private long timeToLive;


    /**
     * <p>
     * Adds a new constraint to the current list of constraint
     * <p>
     * @param newConst : network data to be added to the list of constraints
     */
    public void addConstraint(NetworkData newConst) {
        if (constraints == null) {
            constraints = new ArrayList();
        }
        constraints.add(newConst);
    }

    /**
     * <p>
     * Addes a list of new constraints to the current list of constraints
     * <p>
     * @param newConst :A list of network datas to bea dded to the list of constraints
     */
    public void addConstraints(List newConst) {
        if (constraints == null) {
            constraints = new ArrayList();
        }
        constraints.addAll(newConst);
    }

    /**
     * A value already in the goal, compared with equals, is stored as a new instance built from
     * its string form, so every stored goal is a distinct object for the identity match in
     * findStepForGoal. Example: resolved goal [A], newGoal [A, B] gives goal [A, A', B] and
     * returns [A', B].
     */
    public List addGoal(List newGoal) {
        if ((newGoal == null) || (newGoal.size() == 0)) {
            throw new IllegalArgumentException(
                    "Attempting to add an empty goal to NIC request "
                            + this.toString());
        }
        // Only the undefined placeholder at index 0 is dropped, so real goals replace it instead
        // of following it.
        if (!isResolved()) {
            goal.remove(0);
        }
        List updated = new ArrayList(goal.size());
        for (Iterator it = newGoal.iterator(); it.hasNext();) {
            NetworkData nd = (NetworkData) it.next();
            if(goal.contains(nd))
                nd = nd.newInstance(nd.stringForm());
            goal.add(nd);
            updated.add(nd);
        }
        return updated;
    }

    /**
     * Same placeholder rule as the List form, but duplicates are not replaced by new instances.
     */
    public void addGoal(NetworkData newGoal) {
        if (!isResolved()) {
            goal.remove(0);
        }
        goal.add(newGoal);
    }

    /**
     * Example: with timeToLive FOREVER, adding a step of 30 sets it to 30; a later step of 60
     * leaves it at 30.
     */
    public void addStep(NicRequest newReq) {
        if (steps == null) {
            steps = new ArrayList();
        }
        steps.add(newReq);
        if (newReq.getTimeToLive() < timeToLive) {
            timeToLive = newReq.getTimeToLive();
        }
    }

    /**
     * Get the constraintValues array given a particular goal.
     * 
     * @param curGoal
     *            : the goal to stage for. If the goal doesn't match any of the
     *            steps, an exception is thrown.
     * @return: The constraint values for the particular goal.
     */
    public Map getAllItermediateValues(NetworkData curGoal)
            throws IllegalArgumentException {
        // Maps each constraint type name to the distinct string forms seen, in first-seen order.
        // Example: constraints of type T with values a, a, b give {T=[a, b]}.
        Map values = new HashMap();

        NicRequest reqForGostal = findStepForGoal(curGoal);
        if (reqForGostal == null) {
            throw new IllegalArgumentException("Request " + this
                    + " does not contain the goal " + curGoal
                    + ". No intermediate steps are availiable.");
        }

        if (reqForGostal.constraints == null) { // no constraints available
            return values;
        }
        for (Iterator it = reqForGostal.constraints.iterator(); it.hasNext();) {
            NetworkData data = (NetworkData) it.next();
            List dataValues = (List) values.get(data.getTypeName());
            if (dataValues == null) {
                dataValues = new ArrayList(2);
                values.put(data.getTypeName(), dataValues);
            }
            if (!dataValues.contains(data.stringForm())) {
                dataValues.add(data.stringForm());
            }
        }
        return values;
    }

    private final NicRequest findStepForGoal(NetworkData curGoal) {
        // With no steps, or with a single goal and several steps, the request itself serves as the
        // step for any goal.
        if ((steps == null) || steps.size() == 0 || (this.goal.size() == 1 && steps.size()>1)) {
            return this;
        }
        // look for the step request
        for (Iterator it = steps.iterator(); it.hasNext();) {
            NicRequest step = (NicRequest) it.next();
            if (step.getGoal().size() == 1) {
                // Identity comparison, so curGoal must be the object stored in the step's goal,
                // not an equal copy; steps with several goals are skipped.
                if (step.goal.get(0) == curGoal) {
                    return step;
                }
            }
        }
        return null;
    }

    public Object clone() {
        try {
            // goal and constraints are shallow copies, and steps are cloned recursively; input and
            // realm stay shared. The catch cannot run, because the class implements Cloneable.
            NicRequest cloned = (NicRequest) super.clone();
            
            cloned.goal = new ArrayList(goal);
            if (constraints != null) {
                cloned.constraints = new ArrayList(constraints);
            }

            if (steps != null) {
                cloned.steps = new ArrayList(steps.size());
                Iterator it = steps.iterator();
                while (it.hasNext()) {
                    cloned.steps.add(((NicRequest) it.next()).clone());
                }
            }

            return cloned;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Null and empty lists count as equal. timeToLive and expectMultiple are not compared. A null
     * or non-NicRequest argument raises an exception inside the try and yields false.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        try {
            NicRequest other = (NicRequest) obj;
            if (!(realm == null ? (other.realm == null) : realm
                    .equals(other.realm))) {
                return false;
            }

            if (!(input == null ? (other.input == null) : input
                    .equals(other.input))) {
                return false;
            }

            if ((goal == null) || (goal.size() == 0)) {
                if ((other.goal != null) && (other.goal.size() != 0)) {
                    return false;
                }
            } else {
                if (!goal.equals(other.goal)) {
                    return false;
                }
            }

            if ((constraints == null) || (constraints.size() == 0)) {
                if ((other.constraints != null)
                        && (other.constraints.size() != 0)) {
                    return false;
                }
            } else {
                if (!constraints.equals(other.constraints)) {
                    return false;
                }
            }

            if ((steps == null) || (steps.size() == 0)) {
                if ((other.steps != null) && (other.steps.size() != 0)) {
                    return false;
                }
            } else {
                if (!steps.equals(other.steps)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first constraint with the same type name; null when none matches or there are no
     * constraints.
     */
    public NetworkData getConstraintGivenType(NetworkData type) {
        if (constraints == null) {
            return null;
        }
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            NetworkData value = (NetworkData) it.next();
            if (value.getTypeName().equals(type.getTypeName())) {
                return value;
            }
        }
        return null;
    }

    public List getConstraints() {
        return constraints;
    }

    /**
     * When constraints is null the set is empty and leaves out the input's type; otherwise it
     * holds the input's type too. Duplicates collapse only as far as NetworkData.equals allows.
     */
    public Set getConstraintsTypeAsSet() {
        if (constraints == null) {
            return new HashSet();
        }
        HashSet types = new HashSet();
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            types.add(getType((NetworkData) it.next()));
        }
        types.add(getType(input));
        return types;
    }

    public List getGoal() {
        return goal;
    }

    public NetworkData[] getGoalArray() {
        NetworkData[] goalAry = new NetworkData[goal.size()];
        goal.toArray(goalAry);
        return goalAry;
    }

    /**
     * Same rule as NicEvent's templates: an undefined value is its own type, and a defined one
     * yields newInstance(null).
     */
    private final static NetworkData getType(NetworkData value) {
        return (value.isUndefined() ? value : value.newInstance(null));
    }

    public NetworkData getGoalType() {
        return getType((NetworkData) goal.get(0));
    }

    /**
     * If every goal is removed, type is added back as a placeholder, so goal stays non-empty and
     * isResolved can still read index 0.
     */
    public void removeGoals(List goalsToRemove, NetworkData type) {
        if (goalsToRemove != null) {
            if (goalsToRemove.size() > 0) {
                goal.removeAll(goalsToRemove);
                if (goal.size() == 0) {
                    goal.add(type);
                }
            }
        }
    }

    public NetworkData getInputType() {
        return getType(input);
    }

    public NetworkData getInput() {
        return input;
    }

    /**
     * The input wins over a constraint of the same type name.
     */
    public NetworkData getInputDataValue(NetworkData type) {
        if (type.getTypeName().equals(input.getTypeName())) {
            return input;
        }
        return getConstraintGivenType(type);

    }

    public String getRealm() {
        return realm;
    }

    public List getSteps() {
        return steps;
    }

    /**
     * Empty and null lists are skipped, matching equals, which treats them alike; timeToLive and
     * expectMultiple are left out as they are in equals.
     */
    public int hashCode() {
        int hash = (input == null ? 0 : input.hashCode()) ^ (realm == null ? 0 : realm.hashCode());
        hash = updateHashCode(hash, goal);
        hash = updateHashCode(hash, constraints);
        hash = updateHashCode(hash, steps);
        return hash;
    }

    public boolean isExpectMultiple() {
        return expectMultiple;
    }

    public boolean isResolved() {
        // Only the first goal decides; later goals are not checked.
        NetworkData g = (NetworkData) goal.get(0);
        return !(g.isUndefined());
    }

    /**
     * The array is copied into a growable list, so later constraints can be added. The List
     * overload copies as well.
     */
    public void setConstraints(NetworkData[] newConstraints) {
        constraints = new ArrayList(Arrays.asList(newConstraints));
    }

    /**
     * null clears the constraints; any other list is copied, so the caller's list is not shared.
     */
    public void setConstraints(List newConstraints) {
        if(newConstraints == null)
            {
                constraints = null;
                return;
            }
        constraints = new ArrayList(newConstraints);
    }

    public void setExpectMultiple(boolean newExpectMultiple) {
        expectMultiple = newExpectMultiple;
    }

    public void setGoal(List newGoal) {
        if ((newGoal == null) || (newGoal.size() == 0)) {
            throw new IllegalArgumentException(
                    "Attempting to set an empty goal to NIC request "
                            + this.toString());
        }
        // Refills the existing list, which may be the one passed to the List constructor.
        goal.clear();
        goal.addAll(newGoal);
    }

    public void setGoal(NetworkData newGoal) {
        goal.clear();
        goal.add(newGoal);
    }

    /**
     * The list is kept as given, and unlike addStep this does not lower timeToLive.
     */
    public void setSteps(List newSteps) {
        steps = newSteps;
    }

    /**
     * Example: realm r, expectMultiple true, input x and goal [g] print as "r*<x,[g]>".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (realm != null) {
            sb.append(realm);
        }
        if (expectMultiple) {
            sb.append("*<");
        } else {
            sb.append("<");
        }
        sb.append(input.toString()).append(",");
        sb.append(goal.toString());
        sb.append(">");
        return sb.toString();
    }

    private final int updateHashCode(int hash, List list) {
        if (list != null) {
            if (list.size() > 0) {
                hash = hash ^ (list.hashCode());
            }
        }
        return hash;
    }

    /**
     * Shares object's goal and steps lists rather than copying them, and keeps the smaller time to
     * live; realm, input and constraints stay unchanged.
     */
    public void updateRequest(NicRequest object) {
        goal = object.goal;
        steps = object.steps;
        if (object.getTimeToLive() < timeToLive) {
            timeToLive = object.getTimeToLive();
        }
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Splits a request into multiples ones based on the type of the goals
     * 
     * @return A list of requests :<NicRequeset>; Guarantee non null
     */
    public List expandRequest() {
        // A single-goal request comes back as an immutable one-element list holding this object
        // itself.
        if (goal.size() <= 1) {
            return Collections.singletonList(this);
        }

        List expanded = new ArrayList(goal.size());
        // Example: goal [A, B] gives two clones, with goals [A] and [B], each with its own
        // constraint list and cloned steps.
        for (Iterator it = goal.iterator(); it.hasNext();) {
            NicRequest req = (NicRequest) clone();
            req.setGoal((NetworkData) it.next());
            expanded.add(req);
        }
        return expanded;
    }

    private final void this_() {
        timeToLive = FOREVER;
    }

    /**
     * The goal is checked only after realm and input are assigned; an empty or null goal throws
     * IllegalArgumentException.
     */
    public NicRequest(String _realm, NetworkData _input, List _goal) {
        this_();
        realm = _realm;
        input = _input;
        if ((_goal == null) || (_goal.size() == 0)) {
            throw new IllegalArgumentException(
                    "Attemptting to create a NIC request for realm " + _realm
                            + " and input " + _input
                            + " without specifying a goal");
        }
        goal = _goal;
    }

    /**
     * goalType may be an undefined placeholder, leaving the request unresolved until addGoal
     * replaces it.
     */
    public NicRequest(String _realm, NetworkData _input, NetworkData goalType) {
        this_();
        realm = _realm;
        input = _input;
        goal = new ArrayList();
        goal.add(goalType);
    }

}
