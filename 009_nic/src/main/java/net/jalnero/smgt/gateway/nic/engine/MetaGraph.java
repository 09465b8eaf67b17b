/*
 * Plans conversions between data types over a graph whose vertices are types and whose edges are
 * groups of meta edges. Edges are registered with addEdge. Then initCache seeds a map from each
 * ordered vertex pair to a single-edge path and extends it with paths through intermediate
 * vertices; until then the map is empty and every path lookup returns null. A request is planned
 * by taking the cached path for its input and goal types, choosing the first alternative whose
 * constraints can be met, and first planning sub-paths that produce missing constraint types.
 */
package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Meta Graph: A graph of edges and vertices that help
 * construct network connections.
 */
public class MetaGraph {

   private static LogWriter debug = LogWriter.getLogWriter("MetaGraph",
      (byte) 10);

   /**
    * Key for the path cache: an ordered (from, to) pair.
    */
   protected class VertexPair {

      private Vertex fromVertex;
      private Vertex toVertex;

      protected Vertex getFromVertex() {
         return fromVertex;
      }

      protected Vertex getToVertex() {
         return toVertex;
      }

      /**
       * Summing both hashes puts (a,b) and (b,a) in the same bucket; equals still tells the two
       * directions apart.
       */
      public int hashCode() {
         return fromVertex.hashCode() + toVertex.hashCode();
      }

      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         try {
            VertexPair other = (VertexPair) obj;
            if (!getFromVertex().equals(other.getFromVertex())) {
               return false;
            } else if (getToVertex().equals(other.getToVertex())) {
               return true;
            } else {
               return false;
            }
         } catch (ClassCastException e) {
            return false;
         }
      }

      public String toString() {
         return new StringBuffer("(").append(fromVertex).append(',').append(
            toVertex).append(')').toString();
      }

      protected VertexPair(Vertex from, Vertex to) {
         fromVertex = from;
         toVertex = to;
      }
   }

   public interface GraphInitListener {

      void edgeEncountered(Edge edge);
   }

   private List vertices = new ArrayList();
   /**
    * Maps each VertexPair to the first ExecutablePath found between the two vertices; only
    * initCache fills it.
    */
   private Map vertexPairToPath = new HashMap();

   /**
    * Merges the edge into the existing group from its source to its target, or starts a new group
    * on the source vertex. A merged edge must share the group's pick-one strategy and bring a role
    * not yet in it. Returns the group only when it was just created and null after a merge, so
    * callers collect each group once.
    */
   protected Edge addEdge(MetaEdge edge) {
      Vertex src = edge.getFromVertex();
      Vertex dest = edge.getToVertex();
      EdgeGroup group = (EdgeGroup) src.getEdge(dest);
      boolean newGroup = false;
      if (group != null) {
         if (group.isPickOne() != edge.isPickOne()) {
            throw new IllegalArgumentException(new StringBuffer(
               "Attempting to add an edge (").append(src.toString()).append(
               ", ").append(dest.toString()).append(
               ") with a different strategy than an existing edge.").toString());
         }
         if (group.hasRole(edge.getRole())) {
            throw new IllegalArgumentException(new StringBuffer(
               "Attempting to add an edge (").append(src.toString()).append(
               ", ").append(dest.toString()).append(
               ") with the same name, ").append(edge.getRole()).append(
               ", as an existing edge").toString());
         }
         group.addEdge(edge);
      } else {
         group = new EdgeGroup(edge);
         src.addEdge(group);
         newGroup = true;
      }
      return (newGroup ? group : null);
   }

   /**
    * Floyd–Warshall order: the intermediate vertex is the outer loop, so paths built through
    * earlier intermediates are reused when later ones are tried, which gives multi-hop paths. Only
    * empty pairs are filled, so a direct edge or an earlier composition is kept. Example: with A→B
    * and B→C cached, the pass for B stores TwoStepPath(A→B, B→C) under (A, C). The closure never
    * fills a pair from a vertex to itself, and its cost is cubic in the vertex count.
    */
   private final void computeTransitiveClosure() {
      int size = vertices.size();
      for (int i = 0; i < size; i++) {
         Vertex thruVertex = (Vertex) vertices.get(i);
         for (int j = 0; j < size; j++) {
            if (j != i) {
               Vertex fromVertex = (Vertex) vertices.get(j);
               for (int k = 0; k < size; k++) {
                  if (k != i && k != j) {
                     Vertex toVertex = (Vertex) vertices.get(k);
                     VertexPair curPair = new VertexPair(fromVertex, toVertex);
                     if (vertexPairToPath.get(curPair) == null) {
                        ExecutablePath fromthru = (ExecutablePath)
                           vertexPairToPath.get(
                              new VertexPair(fromVertex, thruVertex));
                        ExecutablePath thruTo = (ExecutablePath)
                           vertexPairToPath.get(
                              new VertexPair(thruVertex, toVertex));
                        if (fromthru != null && thruTo != null) {
                           ExecutablePath p = Path.constructPath(fromthru,
                              thruTo);
                           vertexPairToPath.put(curPair, p);
                           if (debug.isActive()) {
                              debug.println(new StringBuffer(
                                 "Added path ").append(p).append(
                                 " to the meta graph.").toString());
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Names match ignoring case, so "Foo" and "foo" share one vertex.
    */
   public Vertex getorCreateVertex(String vertexType) {
      Vertex v = getVertex(vertexType);
      if (v == null) {
         v = new Vertex(vertexType);
         vertices.add(v);
         if (debug.isActive()) {
            debug.println(
               new StringBuffer("Added vertex ").append(v).
               append(" to the meta graph.").toString());
         }
      }
      return v;
   }

   /**
    * Tries the cached path's alternatives in order and returns a plan list: sub-plans that produce
    * missing types, then the chosen alternative. An unmet constraint is resolved by recursively
    * planning from the same start to the vertex named by its type. On success that sub-plan is
    * added, and the vertex's data type is appended to the shared constraints list so later checks
    * see it as met. Returns null when the pair has no path or no alternative fits.
    */
   public List getPath(Vertex from, Vertex to, List constraints,
      NicRequest req) {
      VertexPair pair = new VertexPair(from, to);
      ExecutablePath path = (ExecutablePath) vertexPairToPath.get(pair);
      if (path == null) {
         return null;
      }
      List curPlan = new ArrayList();
      boolean foundPath = false;
      for (int i = 0; i < path.getAlternativesNumber() && !foundPath; i++) {
         Set curConstraints = path.getConstraintsForAlternative(i);
         // Remembers the list size so the types appended while trying this alternative can be
         // removed if it fails.
         int constraintsSize = constraints.size();
         if (debug.isActive()) {
            debug.println(new StringBuffer(
               "Attempting to find a path for ").append(pair).append(
               ". Constraints are ").append(curConstraints).toString());
         }
         boolean allFullfilled = true;
         for (Iterator it = curConstraints.iterator(); it.hasNext(); ) {
            Constraint curConst = (Constraint) it.next();
            if (!curConst.isConstraintMet(constraints)) {
               // Try to resolve
               Vertex thruVertex =
                  getVertex(curConst.getTypeName());
               List thruPath = null;
               if (thruVertex != null) {
                  thruPath = getPath(from, thruVertex, constraints, req);
               }
               if (thruPath != null) {
                  curPlan.addAll(thruPath);
                  constraints.add(thruVertex.getDataType());
               } else {
                  // An unresolvable optional constraint is ignored, unless it is not a dynamic
                  // selector and the request carries a defined value of its type; then this
                  // alternative cannot honour the request and is dropped.
                  if (!curConst.isMandatory()) {
                     if (!curConst.isDynamicSelector()) {
                        NetworkData nd = req.getConstraintGivenType(
                           curConst.getType());
                        if (nd != null && !nd.isUndefined()) {
                           allFullfilled = false;
                           break;
                        }
                     }
                     if (debug.isActive()) {
                        debug.println(new StringBuffer("Optional constraint ").
                           append(curConst).append(
                           " could not be resolved. Ignoring it.").toString());
                     }
                  } else {
                     if (debug.isActive()) {
                        debug.println(new StringBuffer("Mandatory constraint ").
                           append(curConst).append(
                           " could not be resolved. No path was found for ").
                           append(pair).toString());
                     }
                     allFullfilled = false;
                     break;
                  }
               }
            }
         }
         foundPath = allFullfilled;
         if (foundPath) {
            curPlan.add(path.getAlternativeAt(i));
         } else {
            // Rolling back both the plan and the appended types lets the next alternative start
            // from the caller's state.
            curPlan.clear();
            constraints.subList(constraintsSize, constraints.size()).clear();
         }
      }
      return (!foundPath ? null : curPlan);
   }

   /**
    * Copies the request's constraints because the planner appends to the list; null becomes an
    * empty list. Returns null when either type has no vertex or no plan exists, and otherwise
    * wraps the plan into one path.
    */
   public ExecutablePath getPath(NicRequest req) {
      Vertex fromVertex =
         getVertex(req.getInput().getTypeName());
      Vertex toVertex =
         getVertex(req.getGoalType().getTypeName());
      if (fromVertex == null || toVertex == null) {
         return null;
      }
      List constraints =
         (req.getConstraints() == null ? new ArrayList() : new ArrayList(req.getConstraints()));
      List path = getPath(fromVertex, toVertex, constraints, req);
      if (path == null) {
         return null;
      }
      return Path.constructPath(path);
   }

   public Vertex getVertex(String vertexType) {
      for (Iterator it = vertices.iterator(); it.hasNext();) {
         Vertex v = (Vertex) it.next();
         if (v.getName().equalsIgnoreCase(vertexType)) {
            return v;
         }
      }
      return null;
   }

   /**
    * Matches by Vertex.equals against a Vertex built from the data.
    */
   public Vertex getVertex(NetworkData d) {
      int index = vertices.indexOf( new Vertex(d));
      return (index == -1 ? null : (Vertex) vertices.get(index));
   }

   public boolean hasVertex(String vertexType) {
      boolean result = false;
      if (getVertex(vertexType) != null) {
         result = true;
      }
      return result;
   }

   /**
    * Rebuilds the whole cache. Every element is seeded as a one-edge path and passed to the
    * listener, which must be non-null, before the closure runs.
    */
   protected void initCache(List edgeGroups, GraphInitListener listener) {
      vertexPairToPath.clear();
      for (Iterator it = edgeGroups.iterator(); it.hasNext();) {
         Edge e = (Edge) it.next();
         VertexPair pair = new VertexPair(e.getFromVertex(), e.getToVertex());
         if (debug.isActive()) {
            debug.println(new StringBuffer("Added edge ").append(e).
               append(" to the meta graph.").toString());
         }
         vertexPairToPath.put(pair, Path.constructPath(e));
         listener.edgeEncountered(e);
      }
      computeTransitiveClosure();
   }

   public int order() {
      int i = 0;
      if (vertices != null) {
         i = vertices.size();
      }
      return i;
   }
}
