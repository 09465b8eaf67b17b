/*
 * Bundles edges that share one constraint set and presents them as a single edge with one
 * alternative. Vertices, constraints, role and pick-one strategy come from the first edge. Roles,
 * role matching and the has-constraints test cover every member. With an empty list, each accessor
 * that reads the first edge throws.
 */
package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An encapsulation of a list of edges that share a single set of
 * constraints.
 */
public class SingleConstEdgeGroup implements Edge {

   private static final int GROUP_INITIAL_CAPACITY = 3;
   private List edges;

   public void addEdge(Edge o) {
      edges.add(o);
   }

   public boolean equalsConstraints(Edge o) {
      // There should be only one anyway...
      return ((Edge) edges.get(0)).equalsConstraints(o);
   }

   /**
    * Requires the first edge to be a MetaEdge; any other edge type fails the cast.
    */
   public java.util.Set getConstAtIndex(int index) {
      if (index == 0) {
         return ((MetaEdge) edges.get(0)).getConstraints();
      } else {
         throw new ArrayIndexOutOfBoundsException(
            "This edge group has only one set of constraints.");
      }
   }

   public int getConstNumber() {
      return 1;
   }

   public java.util.Set getConstraints() {
      return ((Edge) edges.get(0)).getConstraints();
   }

   /**
    * Index 0 returns the group itself, so a path over it sees one alternative.
    */
   public Edge getEdgeAtIndex(int index) {
      if (index == 0) {
         return this;
      } else {
         throw new ArrayIndexOutOfBoundsException(
            "This edge group has only one set of constraints.");
      }
   }

   public Vertex getFromVertex() {
      return ((Edge) edges.get(0)).getFromVertex();
   }

   public String getRole() {
      return ((Edge) edges.get(0)).getRole();
   }

   /**
    * Union of every member's roles; the HashSet collapses duplicates.
    */
   public java.util.Set getRoles() {
      Set roles = new HashSet();
      for (Iterator it = edges.iterator(); it.hasNext(); ) {
         roles.addAll(((Edge) it.next()).getRoles());
      }
      return roles;
   }

   public Vertex getToVertex() {
      return ((Edge) edges.get(0)).getToVertex();
   }

   public boolean hasConstraints() {
      for (Iterator it = edges.iterator(); it.hasNext(); ) {
         Edge e = (Edge) it.next();
         if (e.hasConstraints()) {
            return true;
         }
      }
      return false;
   }

   public boolean hasRole(String string) {
      for (Iterator it = edges.iterator(); it.hasNext(); ) {
         Edge e = (Edge) it.next();
         if (e.hasRole(string)) {
            return true;
         }
      }
      return false;
   }

   public boolean isCollective() {
      return true;
   }

   public boolean isPickOne() {
      return ((Edge) edges.get(0)).isPickOne();
   }

   public boolean isSingleConstraint() {
      return true;
   }

   public String toString() {
      return edges.toString();
   }

   /**
    * Keeps the caller's list itself, so later changes to that list show through the group.
    */
   public SingleConstEdgeGroup(List e) {
      edges = e; // It is the job of the caller to make sure this is legit.
   }

   public SingleConstEdgeGroup(Edge parent, MetaEdge e) {
      edges = new ArrayList(GROUP_INITIAL_CAPACITY);
      edges.add(e);
   }

}
