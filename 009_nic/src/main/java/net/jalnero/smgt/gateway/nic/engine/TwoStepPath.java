/*
 * Joins two paths end to end into one path whose alternatives are the cross product of the two
 * segments' alternatives. The alternative array is built lazily and cached; until then the count
 * is the product of the segment counts. Edges, lengths and constraints combine both segments,
 * while getEdge returns the first segment's edge.
 */
package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A path made of two consecutive segments, each of which is itself a path.
 */
public class TwoStepPath implements ExecutablePath {

   ExecutablePath firstSegment;
   ExecutablePath secondSegment;
   ExecutablePath[] altPaths;

   public ExecutablePath getAlternativeAt(int index) {
      if (altPaths == null) {
         getAlternatives();
      }
      return altPaths[index];
   }

   public ExecutablePath[] getAlternatives() {
      if (altPaths != null) {
         return altPaths;
      }
      // The first segment's index is the outer loop. With 2 and 3 alternatives there are 6, and
      // alternative 4 = 1×3+1 pairs alt1[1] with alt2[1].
      int size = getAlternativesNumber();
      if (size != 1) {
         ExecutablePath[] alt1 = firstSegment.getAlternatives();
         ExecutablePath[] alt2 = secondSegment.getAlternatives();
         altPaths = new ExecutablePath[size];
         int curIndex = 0;
         for (int i = 0; i < alt1.length; i++) {
            for (int j = 0; j < alt2.length; j++) {
               altPaths[curIndex++] = new TwoStepPath(alt1[i], alt2[j]);
            }
         }
      } else {
         altPaths = new ExecutablePath[] {this};
      }
      return altPaths;
   }

   public int getAlternativesNumber() {
      if (altPaths != null) {
         return altPaths.length;
      }
      int num1 = firstSegment.getAlternativesNumber();
      int num2 = secondSegment.getAlternativesNumber();
      return num1 * num2;
   }

   /**
    * With a single alternative, returns a fresh union of both segments' sets, so changing the
    * result leaves the segments untouched; otherwise returns the first alternative's union.
    */
   public Set getConstraints() {
      if (getAlternativesNumber() == 1) {
         Set constraints = new HashSet();
         constraints.addAll(firstSegment.getConstraints());
         constraints.addAll(secondSegment.getConstraints());
         return constraints;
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
      return firstSegment.getEdge();
   }

   public Iterator getEdgeIterator() {
      return getEdgesAsList().iterator();
   }

   public Set getEdges() {
      // LinkedHashSet keeps edge order and drops an edge that appears in both segments;
      // getEdgesAsList keeps such duplicates.
      Set edges = new LinkedHashSet();
      edges.addAll(firstSegment.getEdges());
      edges.addAll(secondSegment.getEdges());
      return edges;
   }

   public List getEdgesAsList() {
      List edges = new ArrayList(5);
      edges.addAll(firstSegment.getEdgesAsList());
      edges.addAll(secondSegment.getEdgesAsList());
      return edges;
   }

   /**
    * Counts edges along the path, so joining two single-edge paths gives 2.
    */
   public int getLength() {
      return firstSegment.getLength() + secondSegment.getLength();
   }

   /**
    * True only when both segments report a single constraint set.
    */
   public boolean isSingleConstraint() {
      boolean result = false;
      if (firstSegment.isSingleConstraint() &&
          secondSegment.isSingleConstraint()) {
         result = true;
      }
      return result;
   }

   public boolean isSingleEdged() {
      return false;
   }

   public String toString() {
      int size = getAlternativesNumber();
      if (size == 1) {
         // Renders as first---->second.
         return new StringBuffer().append(firstSegment.toString()).append(
            "----").append(">").append(secondSegment.
                                       toString()).
            toString();
      } else {
         StringBuffer sb = new StringBuffer();
         ExecutablePath[] alts = getAlternatives();
         for (int i = 0; i < alts.length; i++) {
            sb.append(alts[i].toString());
            sb.append(" OR ");
         }
         return sb.substring(0, sb.length() - 4);
      }
   }

   private final void clearAlternatives() {
      altPaths = null;
   }

   public TwoStepPath(ExecutablePath p1, ExecutablePath p2) {
      clearAlternatives();
      firstSegment = p1;
      secondSegment = p2;
   }
}
