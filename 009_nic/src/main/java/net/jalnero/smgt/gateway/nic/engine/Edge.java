package net.jalnero.smgt.gateway.nic.engine;

import java.util.Set;

/**
 * A class that represents an edge in a strategy graph. An edge is used
 * to connect two entities. Each graph can have two types of edges: single
 * edges, that directly connect two objects and which have a unique relationship
 * and multiple edges, which provide several possible relationships. For more
 * information about vertices, see: Vertex
 * @see Vertex
 */
public interface Edge{
/**
 * Used to add another edge to this one. This effectively transforms
 * a single edge to a multiple edge.
 * @param e the edge that will be added.
 */
  void addEdge(Edge e);
/**
 * Returns true if this edge has the same constraints as
 * another edge.
 * @param other the other edge.
 * @return true if both edges have the same constraints.
 */
  boolean equalsConstraints(Edge other);
/**
 * Whenever this edge has more than one set of constraints, returns
 * one of those sets.
 * @param index the index of the constraint set in which we are interested.
 * @return the set of constraints corresponding to the specified index.
 * Throws ArrayIndexOutOfBoundsException if the specified index is too high.
 */
  Set getConstAtIndex(int index);
/**
 * Returns the number of different sets of constraints that this edge has.
 * @return the number of different sets of constraints that this edge has.
 */
  int getConstNumber();
/**
 * Returns the set of constraints that apply to this edge.
 * @return set of constraints that must be fulfilled in order to follow
 * this edge. If no constraints were defined for this edge, this method returns
 * an empty set.
 * @see #hasConstraints()
 */
  Set getConstraints();
/**
 * Returns one of the edges contained in this edge.
 * @param index the index of the edge that we want to retrieve. The ordering
 * of edges is the same as the ordering of constraints.Throws ArrayIndexOutOfBoundsException
 * if the specified index is too high.
 * @return the edge that corresponds to the specified index.
 */
  Edge getEdgeAtIndex(int index);
/**
 * Returns the vertex from which this edge starts in the strategy graph. The vertex
 * returned by this method could be the same as getToVertex since graphs that
 * contain loops (edge to same from and to vertices) are allowed.
 * @return the vertex from which this edge starts.
 */
  Vertex getFromVertex();
/**
 * Returns the role that defines this edge.
 * @return the name of the role that defines this strategy graph edge.
 */
  String getRole();
/**
 * Returns the roles associated with this edge.
 * @return the roles associated with this edge as a Set of strings. The return set may be empty
 * if this edge does not define any roles.
 */
  Set getRoles();
/**
 * Returns the vertex to which this edge points to in the
 * strategy graph.
 * @return the vertex to which this edge points.
 */
  Vertex getToVertex();
/**
 * Returns true if this edge has any constraints on it.
 * @return true if this edge has constraints.
 */
  boolean hasConstraints();
/**
 * Returns true if this edge is associated with the specified role. Unlike
 * getRoles, this method does not have to allocate a Set.
 * @param role the name of a role in which we are interested.
 * @return true if this edge is associated with the specified role.
 */
  boolean hasRole(String role);
/**
 * Tests whether this edge is a multiple edge.
 * @return whether this edge represents more than one
 * edge in the strategy graph all of which have the same from and to
 * vertices, but which have different constraints.
 */
  boolean isCollective();
/**
 * Returns whether this edge should only be used in order to produce
 * one value.
 * @return true if this type of edge should only be used to get
 * one value.
 */
  boolean isPickOne();
/**
 * Determines if this edge has a single set of constraints.
 * @return true if this edge has a single set of constraints.
 */
  boolean isSingleConstraint();
}
