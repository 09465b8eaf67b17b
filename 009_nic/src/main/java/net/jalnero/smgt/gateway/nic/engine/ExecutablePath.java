package net.jalnero.smgt.gateway.nic.engine;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A path that corresponds to a strategy graph. An executable path could be
 * a single path or an aggregate of paths.
 */
public interface ExecutablePath{
/**
 * Returns one of the possible alternative paths associated with this object.
 * Every executable path will have at least one alternative path.
 * @param index the index of the desired executable path. An index out of range
 * will cause an exception.
 * @return the executable path at the specified position.
 */
  ExecutablePath getAlternativeAt(int index);
/**
 * Returns all the alternative paths associated with this object. Every
 * executable path will have at least one alternative path.
 * @see #getAlternativesNumber()
 * @return all the alternative paths associated with this object.
 */
  ExecutablePath[] getAlternatives();
/**
 * Used to test the number of alternative paths available for this
 * path.
 * @return the number of alternative paths available. The return value
 * will be at least one.
 */
  int getAlternativesNumber();
/**
 * Returns the set of constraints corresponding to this path.
 * @return a Set of Constraint objects. The set will be empty if
 * no constraints were associated with this path.
 */
  Set getConstraints();
/**
 * If this path has alternatives, returns the constraints associated with a specific
 * alternative path. To know the number of valid indexes that can be passed, the
 * getAlternativesNumber method should be called.
 * @see #getAlternativesNumber()
 * @param index a valid index. Passing an invalid index will result in
 * ArrayIndexOutOfBoundsException.
 * @return a Set of Constraint objects. The set will be empty if
 * no constraints were associated with this path.
 */
  Set getConstraintsForAlternative(int index);
/**
 * Returns an edge from this path. The edge should be used only as a definition
 * of the path, but must not be used to retrieve alternatives or other associated information.
 * @return an edge that defines the path in question.
 */

  Edge getEdge();
/**
 * An iterator that allows to go through all the Edge objects that
 * are contained in this path.
 * @return an iterator of edges.
 */
  Iterator getEdgeIterator();
/**
 * Returns all the edges that comprise this path.
 * @return a Set of edges objects. The set represents all
 * the edges in this path.
 */
  Set getEdges();
/**
 * Provides a list representation of the edges that are contained in this path.
 * @return a list representation of all the edges contained in this path.
 */
  List getEdgesAsList();
/**
 * Used to determine the length of this path in terms of edges.
 * @return the length of this path (number of edges it uses) for the
 * current path.
 */
  int getLength();
/**
 * Used to determine if this path has a single set of constraints.
 * @return true if this path has a single set of constraints.
 */
  boolean isSingleConstraint();
/**
 * Used to determine if this path only contains a single edge.
 * @return whether this object represents a single
 * edge in the strategy graph.
 */
  boolean isSingleEdged();
}
