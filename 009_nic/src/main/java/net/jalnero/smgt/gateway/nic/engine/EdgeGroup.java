package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A class that groups one or more edges together and which is
 * itself an edge.
 */
public class EdgeGroup implements Edge{
  /**
   * Group edges by constraint set. Once more than one set exists, each entry in edges stands for
   * one set.
   */
  private static final int GROUP_INITIAL_CAPACITY = 3;
/**
 * Contains all the edges contained in this edge group.
 */
  protected List edges;
/*
 * Number of different constraint sets, minus one.
 */
  int constNum;

  public void addEdge(Edge e){
    // The first edge, or one whose constraints match the first edge while only one set exists,
    // joins the flat list.
    if(edges.size() == 0 || (isSingleConstraint()&&((MetaEdge)edges.get(0)).equalsConstraints(e))){
/*
 * If we have no edges or if all edges have the same constraints, add to
 * this current node.
 */
      edges.add(e);
    }
    else{
      // The count rises only when the new edge starts a set of its own.
      // Already split: look for an entry whose constraints match the new edge.
      if(constNum > 0){
        Edge foundEdge = null;
        Iterator it = edges.iterator();
        while(it.hasNext() && foundEdge == null){
          Edge curEdge = (Edge)it.next();
          if(curEdge.equalsConstraints(e)){
      /*We find one edge or a single const edge group that can accommodate this new edge.*/
            foundEdge = curEdge;
            // A plain edge that matches is replaced by a SingleConstEdgeGroup holding it, and the
            // new edge joins that group.
            if(!foundEdge.isCollective()){
      /*This is not a single constraint edge group, but we have at least two edges. Convert them to a
       * single constraint group.*/
              it.remove();
              SingleConstEdgeGroup group = new SingleConstEdgeGroup(this,(MetaEdge)foundEdge);
              edges.add(group);
              foundEdge = group;
            }
            foundEdge.addEdge(e);
          }
        }
        if(foundEdge == null){//We have to create a new edge entry for this one.
          edges.add(e);
          constNum++;//This is a new constraint.
        }
      }
      else{
        constNum++;//This is a new constraint.
/*We have a single edge group and a different edge. Make them
 * subordinates of a multiple constraint edge group.
 */
        if(edges.size() > 1){//Not already split...
          SingleConstEdgeGroup group = new SingleConstEdgeGroup(edges);
          edges = new ArrayList();
          edges.add(group);
        }
        edges.add(e);
      }
    }
  }

  /**
   * Only the from and to vertices are compared, not the edges or constraints.
   */
  public boolean equals(Object obj){
    if (this == obj) return true;
    try {
      EdgeGroup other = (EdgeGroup)obj;
      if(!getFromVertex().equals(other.getFromVertex())) return false;
      if(!getToVertex().equals(other.getToVertex())) return false;
      else return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  public boolean equalsConstraints(Edge other){
    return false;//Edge groups never match another edge's constraints.
  }

  public Set getConstAtIndex(int index){
    if(index > edges.size()){
      throw new ArrayIndexOutOfBoundsException("Index  " + index +
        " is out of range. This edge group has only " + edges.size() +
        " constraints sets.");
    }
    return ((Edge)edges.get(index)).getConstraints();
  }

  public int getConstNumber(){
    // constNum is one less than the number of sets. For example, 1 gives 2.
    return constNum+1;
  }

  public Set getConstraints(){
    // With one set, all edges share constraints, so the first edge's set stands for all.
    if(isSingleConstraint())return ((Edge)edges.get(0)).getConstraints();
    else{
      Set constSet = new HashSet();
      Iterator it = edges.iterator();
      while(it.hasNext()){
        constSet.addAll(((Edge)it.next()).getConstraints());
      }
      return constSet;
    }
  }

  public Edge getEdgeAtIndex(int index){
    if(index > edges.size()){
      throw new ArrayIndexOutOfBoundsException("Index  " + index +
        " is out of range. This edge group has only " + edges.size() +
        " edges.");
    }
    // With one set, the index is ignored and a new group over all edges is returned.
    return (isSingleConstraint())?new SingleConstEdgeGroup(edges):((Edge)edges.get(index));
  }

  public Vertex getFromVertex(){
    // The constructor always adds one edge, so index 0 exists.
    return ((Edge)edges.get(0)).getFromVertex();
  }

  public String getRole(){
/*We will return here the role associated with the first edge in this
  group. */
    return ((Edge)edges.get(0)).getRole();
  }

  public Set getRoles(){
    Set roles = new HashSet();
    Iterator it = edges.iterator();
    while(it.hasNext()){
      roles.addAll(((Edge)it.next()).getRoles());
    }
    return roles;
  }

  public Vertex getToVertex(){
    return ((Edge)edges.get(0)).getToVertex();
  }

  public boolean hasConstraints(){
    Iterator it = edges.iterator();
    while(it.hasNext()){
      Edge edge = (Edge)it.next();
      if(edge.hasConstraints()) return true;
    }
    return false;
  }

  public boolean hasRole(String role){
    Iterator it = edges.iterator();
    while(it.hasNext()){
      Edge e = (Edge)it.next();
      if(e.hasRole(role)) return true;
    }
    return false;
  }

  public boolean isCollective(){
    return true;//An edge group by definition has alternative paths.
  }

  public boolean isPickOne(){
    return ((Edge)edges.get(0)).isPickOne();//All edges in this group have the same pick_one_value.
  }

  public boolean isSingleConstraint(){
    boolean singleConstraint = false;
    if(constNum == 0) singleConstraint = true;
    return singleConstraint;
  }

  public String toString(){
    return ((isPickOne())?"pick_1":"")+edges.toString();
  }
  private final void initFields(){
    constNum = 0;
  }
  /**
   * constNum and edges must be ready before the first addEdge, which reads both.
   */
  public EdgeGroup(Edge edge){
    initFields();
    edges = new ArrayList(GROUP_INITIAL_CAPACITY);
    addEdge(edge);
  }
}
