/*
 * Models one directed edge of the meta graph: a role name, a source and target vertex, a pick-one
 * flag and a set of Constraint objects parsed from a bracketed constraint string. The constructor
 * splits the string into bracket groups. Each group is parsed into a type, an optional value and a
 * mandatory flag, turned into NetworkData by NetworkDataFactory, and merged into the set so each
 * type appears once. To code that handles edges uniformly it looks like an edge with one
 * constraint set and one role, where index 0 resolves to itself.
 */
package net.jalnero.smgt.gateway.nic.engine;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;

public class MetaEdge implements Edge {

   private static final int CONST_INITIAL_CAPACITY = 3;

   /**
    * Holds at most one Constraint per type, which the merge in addConstraint(Constraint) enforces;
    * it is created in the constructor and never replaced.
    */
   private Set constraints; // Set of Constraint
   private String role;
   private Vertex fromVertex;
   private Vertex toVertex;
   private boolean pickOne;

   /**
    * Parses one bracket body. A trailing '?' marks the constraint optional and is stripped before
    * the first '=' splits type from value, so "A=1?" gives type A, value 1, optional, while in
    * "A?=1" the '?' stays in the type. Without '=' the value stays null. Factory failures come out
    * as IllegalArgumentException naming the edge.
    */
   private final void addConstraint(String constString) throws IllegalArgumentException {
      boolean isMandatory = true;

      if (constString.endsWith("?")) {
         isMandatory = false;
         constString = constString.substring(0, constString.length() - 1).trim();
      }

      String value = null;
      int index;

      if ((index = constString.indexOf("=")) != -1) {
         value = constString.substring(index + 1, constString.length()).trim();
         constString = constString.substring(0, index).trim();
      }

      try {
         NetworkData data = NetworkDataFactory.instantiate(constString, value);
         Constraint constraint = new Constraint(data, isMandatory);
         if (!constraints.contains(constraint)) {
            addConstraint(constraint);
         }
      } catch (DataCorruptedException x) {
         throw new IllegalArgumentException(new StringBuffer("Couldn't create constraint ").append(constString).
                 append(" on edge ").append(toString()).append(" due to ").append(x).
                 toString());
      }
   }

   /**
    * Finds an existing constraint of the same type by linear scan. A repeated type with a
    * different mandatory flag is rejected. With the same flag, the new constraint's first value
    * goes to the existing constraint's addValue, unless it is a dynamic selector, and no second
    * entry is added, so "[A=1][A=2]" yields one constraint of type A.
    */
   private final void addConstraint(Constraint newConstraint) throws IllegalArgumentException {
      Constraint oldConstraint = null;
      for (Iterator it = constraints.iterator(); it.hasNext();) {
         Constraint c = (Constraint) it.next();
         if (c.getType().equals(newConstraint.getType())) {
            oldConstraint = c;
            break;
         }
      }
      if (oldConstraint != null) {
         if (oldConstraint.isMandatory() != newConstraint.isMandatory()) {
            throw new IllegalArgumentException(new StringBuffer("Invalid Graph: A constraint of type ").
                    append(newConstraint.getType()).append(" on edge ").append(toString()).
                    append(" existed before with a different mandatory flag.").toString());
         } else {
            if (!newConstraint.isDynamicSelector()) {
               oldConstraint.addValue(newConstraint.getFirstValue());
            }
         }
      } else {
         constraints.add(newConstraint);
      }
   }

   /**
    * Walks the string bracket by bracket and skips any text outside brackets. For "[A=1][B?]" it
    * parses "A=1", resumes after the first ']', then parses "B?". A '[' with no closing ']' makes
    * indexOf return -1, so substring throws, and that is reported as an invalid constraint string.
    */
   private final void addConstraints(String constString) {
      int startIndex = 0;
      try {
         while (startIndex != -1 && startIndex < constString.length()) {
            startIndex = constString.indexOf('[', startIndex);
            if (startIndex == -1) {
               break;
            }
            int endIndex = constString.indexOf(']', startIndex + 1);
            String str = constString.substring(startIndex + 1, endIndex).
                    trim();
            addConstraint(str);
            startIndex = endIndex + 1; // Skip the ']'
         }
      } catch (StringIndexOutOfBoundsException e) {
         throw new IllegalArgumentException(new StringBuffer(
                 "Invalid constraint string : ").append(constString).
                 toString());
      }
   }

   public void addEdge(Edge edge) {
      throw new UnsupportedOperationException(
              "Attempting to add an edge to a meta edge: A meta edge only supports one edge.");
   }

   /**
    * Set.equals ignores order; both sides must hold equal Constraint objects.
    */
   public boolean equalsConstraints(Edge other) {
      if (constraints == null ? other.getConstraints() == null : constraints.equals(other.getConstraints())) {
         return true;
      } else {
         return false;
      }
   }

   public Set getConstAtIndex(int index) {
      if (index == 0) {
         return constraints;
      } else {
         throw new ArrayIndexOutOfBoundsException("A meta edge has only one set of constraints.");
      }
   }

   public int getConstNumber() {
      return 1;
   }

   public Set getConstraints() {
      return constraints;
   }

   public Edge getEdgeAtIndex(int index) {
      if (index == 0) {
         return this;
      } else {
         throw new ArrayIndexOutOfBoundsException("A meta edge has only one set of constraints.");
      }
   }

   public Vertex getFromVertex() {
      return fromVertex;
   }

   public String getRole() {
      return role;
   }

   public Set getRoles() {
      return Collections.singleton(role);
   }

   public Vertex getToVertex() {
      return toVertex;
   }

   public boolean hasConstraints() {
      boolean result = false;
      if (constraints.size() != 0) {
         result = true;
      }
      return result;
   }

   public boolean hasRole(String string) {
      return role.equalsIgnoreCase(string);
   }

   public boolean isCollective() {
      return false;
   }

   public boolean isPickOne() {
      return pickOne;
   }

   public boolean isSingleConstraint() {
      return true;
   }

   /**
    * Renders as <(from,to)[constraints]role>, leaving out the constraint part when the set is
    * empty; error messages during construction call it.
    */
   public String toString() {
      return new StringBuffer("<(").append(fromVertex).append(',').
              append(toVertex).append(')').
              append(constraints.size() > 0 ? constraints.toString() : "").
              append(role).append('>').toString();
   }

   private MetaEdge(Vertex from, Vertex to, String name, String constString) {
      this(from, to, name, constString, false);
   }

   /**
    * Vertices, role and the empty set are assigned before parsing because addConstraint and its
    * error messages use the set and toString. A null constString leaves the edge unconstrained.
    */
   public MetaEdge(Vertex from, Vertex to, String name, String constString, boolean oneEdge) {
      pickOne = oneEdge;
      fromVertex = from;
      toVertex = to;
      role = name;
      constraints = new HashSet(CONST_INITIAL_CAPACITY);
      if (constString != null) {
         addConstraints(constString);
      }
   }
}
