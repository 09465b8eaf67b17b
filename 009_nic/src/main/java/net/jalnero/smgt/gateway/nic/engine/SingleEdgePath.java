/*
 * Wraps one edge as an ExecutablePath of length one. Its alternatives are built lazily and cached
 * in altPaths. An edge with several constraint sets yields one SingleEdgePath per set via
 * getEdgeAtIndex; an edge with one set yields an array holding this path. The alternative
 * accessors fill the cache first, and for a multi-set edge getConstraints returns the first
 * alternative's set.
 */
package net.jalnero.smgt.gateway.nic.engine;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An ExecutablePath that represents a single edge.
 */
public class SingleEdgePath implements ExecutablePath {

   Edge edge;
   ExecutablePath[] altPaths;

   public ExecutablePath getAlternativeAt(int i) {
      if (altPaths == null) {
         getAlternatives();
      }
      return altPaths[i];
   }

   public ExecutablePath[] getAlternatives() {
      if (altPaths != null) {
         return altPaths;
      }
      // Before caching, the count is the edge's number of constraint sets; afterwards it is the
      // cached array's length.
      int size = getAlternativesNumber();
      if (size != 1) {
         altPaths = new ExecutablePath[size];
         for (int i = 0; i < size; i++) {
            altPaths[i] = new SingleEdgePath(edge.getEdgeAtIndex(i));
         }
      } else {
         altPaths = new ExecutablePath[] {this};
      }
      return altPaths;
   }

   public int getAlternativesNumber() {
      if (altPaths != null) {
         return altPaths.length;
      } else {
         return edge.getConstNumber();
      }
   }

   public Set getConstraints() {
      if (getAlternativesNumber() == 1) {
         return edge.getConstraints();
      } else {
         return getConstraintsForAlternative(0);
      }
   }

   public Set getConstraintsForAlternative(int index) {
      if (altPaths == null) {
         getAlternatives();
      }
      return altPaths[index].getConstraints();
   }

   public Edge getEdge() {
      return edge;
   }

   public Iterator getEdgeIterator() {
      return getEdgesAsList().iterator();
   }

   public Set getEdges() {
      return Collections.singleton(edge);
   }

   public List getEdgesAsList() {
      return Collections.singletonList(edge);
   }

   public int getLength() {
      return 1;
   }

   public boolean isSingleConstraint() {
      return edge.isSingleConstraint();
   }

   public boolean isSingleEdged() {
      return true;
   }

   public String toString() {
      if (getAlternativesNumber() == 1) {
         return edge.toString();
      } else {
         StringBuffer sb = new StringBuffer();
         ExecutablePath[] alts = getAlternatives();
         for (int i = 0; i < alts.length; i++) {
            sb.append(alts[i].toString());
            sb.append(" OR ");
         }
         // Drops the trailing " OR " (four characters) after the last alternative.
         return sb.substring(0, sb.length() - 4);
      }
   }

   private final void clearAlternatives() {
      altPaths = null;
   }

   public SingleEdgePath(Edge e) {
      clearAlternatives();
      edge = e;
   }
}
