package net.jalnero.smgt.gateway.nic.resolver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;

/** Specification for a filter present in the resolver registry.
*/
public class Filter {
    /** The pattern of a filter, as defined in the resolver registry:
     * =[Method, Type]?
     */
    private static final Pattern filterFormat = Pattern.compile("=\\[([^,]+),[ ]*([^\\]]+)\\]([\\?]??)");

    /** The name of the filter. */
    private String name;

    /** The type {class} of the goals that the filter is applied to. */
    private NetworkData filteredType;

    /** The method within NetworkData to call to retrieve the data to filter. */
    private Method filteredTypeMethod;

    /** The type of constraint to base our filter upon. This is retrieved from
     * the request.
     */
    private NetworkData constraintType;

    /** Is this filter optional? */
    private boolean optional;

    /** Removes from a resolved request all goals whose filtered value doesn't
     * match the request's constraint of the filter's constraint type.
     * @param req The request to filter.
     * @exception MappingNotFoundException If the request has no such constraint
     *                                     and the filter isn't optional.
     */
    public void evaluate(NicRequest req) throws MappingNotFoundException {
        if (req.isResolved()) {
            // Evaluated only when assertions are enabled. Type names, not classes, are compared.
            assert req.getGoalType().getTypeName().equals(filteredType.getTypeName());
            // get the constraint we're looking for in the reflected method
            NetworkData constObj = req.getConstraintGivenType(constraintType);
            if (constObj == null) {
                // no constraint with the specified type was found.
                if (optional) {
                    // filter is optional, don't care if not found
                    return;
                } else {
                    // Thrown only when the constraint is absent and the filter is not optional,
                    // not when goals fail to match.
                    throw new MappingNotFoundException("Failed to resolve request " + req + " since no objects passed the specified filter.");
                }
            }

            // use the constraint object's string form instead of the hashcode
            // or a reflected implementation.
            String constVal = constObj.stringForm();

            // go through the goals and invoke the method to get the data for it.
            List filteredOut = new ArrayList(req.getGoal().size());

            // ITERATOR CONSTRAINT WAIVED: reading only
            Iterator goalIt = req.getGoal().iterator();
            // Non-matching goals are collected and removed after the loop, so the goal collection
            // is never modified while it is being iterated.
            while (goalIt.hasNext()) {
                try {
                    Object curGoal = goalIt.next();
                    // A goal the method cannot be invoked on, or one whose result is not a String,
                    // lands in the catch and is kept. A null result does not equal the constraint,
                    // so that goal is filtered out.
                    String goalVal = (String)filteredTypeMethod.invoke(curGoal);
                    if (!constVal.equals(goalVal)) {
                        // we don't match, add to list to be filtered out of the request
                        filteredOut.add(curGoal);
                    }
                } catch (Exception ignore) {
                    // some net data might not implement the method correctly,
                    // ignore and go on.
                }
            }

            // filter all the non-matching goals out of the request
            req.removeGoals(filteredOut, filteredType);
        }
    }

    /** A getter method for the filter's name. */
    public String getName() {
        return name;
    }

    /** Creates a filter given the filter name, filter string as specified in the
     * resolver registry, and the network data type that goals will be being filtered.
     */
    public static Filter createFilter(String name, String filterStr, NetworkData filteredType) {
        // create a filter and ensure that it follows the given format
        Matcher filterMatcher = filterFormat.matcher(filterStr);
        // matches() requires the whole string to fit the pattern, including the leading "=" and
        // the brackets.
        if (!filterMatcher.matches()) {
            throw new IllegalArgumentException("Couldn't create filter " + filterStr + " due to syntax error.");
        }

        // retrieve the relevant filter data. group zero is the whole string
        String methodName = filterMatcher.group(1);
        // For "=[getName, Ip]?", group 1 is "getName", group 2 is "Ip" and group 3 is "?". Spaces
        // before the method name or after the type are kept as part of the groups.
        String constDataType = filterMatcher.group(2);
        // Group 3 is "?" only when the string ends in a question mark.
        String optionalStr = filterMatcher.group(3);

        // instantiate a filter for this set of data.
        return new Filter(name, filteredType, methodName, constDataType, "?".equals(optionalStr));
    }

    /** CTOR for filter, private b/c simply a container for static creation
     * factory method.
     * @param filterName The name of the filter.
     * @param type The network data type that is being filtered.
     */
    private Filter(String filterName, NetworkData type, String methodName, String constDataType, boolean isOptional) throws IllegalArgumentException {
        name = filterName;
        this.filteredType = type;

        // hold the filtered type's method used to access
        try {
            // Only a public method with no parameters is found, looked up on the runtime class of
            // the type given here.
            filteredTypeMethod = type.getClass().getMethod(methodName);
        } catch (Exception x) {
            // Every lookup failure, including a missing or non-public method, is reported as an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Couldn't create filter due to invalid method name " + methodName);
        }

        // hold the type of the pre-defined constraint type
        try {
            // The instance created with a null value serves only to pick the request constraint of
            // that type.
            constraintType = NetworkDataFactory.instantiate(constDataType, null);
        } catch (DataCorruptedException x) {
            throw new IllegalArgumentException("Couldn't create filter due to invalid constraint type " + constDataType);
        }

        // hold whether or not the filter is optional
        optional = isOptional;
    }
}
