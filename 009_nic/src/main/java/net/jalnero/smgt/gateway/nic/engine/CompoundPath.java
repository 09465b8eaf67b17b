/*
 * Joins an ordered list of ExecutablePath objects into one path whose only alternative is itself.
 * Constraints, edges and length are rebuilt on each call by walking the contained paths in list
 * order. The constructor keeps the given list without copying it, so later changes to that list
 * show in every result, and getEdge and isSingleEdged read its first element.
 */
package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A class that implements a compound path. This class will maintain an ordered
 * list of paths that are contained with this compound path. A compound path
 * has no alternatives other than itself.
 *
 * @see ExecutablePath
 */
public class CompoundPath implements ExecutablePath{
  List paths;

  public ExecutablePath getAlternativeAt(int index){
    if(index == 0) return this;
    else throw new ArrayIndexOutOfBoundsException("This compound path has no alternative paths.");
  }

  public ExecutablePath[] getAlternatives(){
    return new ExecutablePath[]{this};
  }

  public int getAlternativesNumber(){
    return 1;
  }

  /**
   * Merging into a HashSet keeps a constraint shared by several sub-paths only once and drops
   * their order.
   */
  public Set getConstraints(){
    Set constraints = new HashSet();
    Iterator it = paths.iterator();
    while(it.hasNext()){
      constraints.addAll(((ExecutablePath)it.next()).getConstraints());
    }
    return constraints;
  }

  public Set getConstraintsForAlternative(int index){
    if(index == 0) return getConstraints();
    else throw new ArrayIndexOutOfBoundsException("This compound path has only one set of constraints.");
  }

  /**
   * Only the first sub-path's edge is used; with an empty list, get(0) throws.
   */
  public Edge getEdge(){
    return ((ExecutablePath)paths.get(0)).getEdge();
  }

  public Iterator getEdgeIterator(){
    return getEdgesAsList().iterator();
  }

  /**
   * The LinkedHashSet keeps first-seen order and drops repeats: sub-paths [A,B] and [B,C] give
   * [A,B,C].
   */
  public Set getEdges(){
    Set edges = new LinkedHashSet();//Need to preserve order...
    Iterator it = paths.iterator();
    while(it.hasNext()){
      edges.addAll(((ExecutablePath)it.next()).getEdges());
    }
    return edges;
  }

  public List getEdgesAsList(){
    Set edgeSet = getEdges();
    List edges = new ArrayList(edgeSet.size());
    edges.addAll(edgeSet);
    return edges;
  }

  /**
   * Shared edges are counted again: the sub-paths [A,B] and [B,C] give 4, while getEdges returns
   * 3.
   */
  public int getLength(){
    int length = 0;
    Iterator it = paths.iterator();
    while(it.hasNext()){
      length+= ((ExecutablePath)it.next()).getLength();
    }
    return length;
  }

  public boolean isSingleConstraint(){
    return true;
  }

  /**
   * True only for exactly one sub-path that is itself single-edged.
   */
  public boolean isSingleEdged(){
    boolean singleEdged = false;
    if(paths.size() == 1){
      if(((ExecutablePath)paths.get(0)).isSingleEdged())singleEdged = true;
    }
    return singleEdged;
  }

  public String toString(){
    return paths.toString();
  }

  public CompoundPath(List paths){
    this.paths = paths;
  }
}
