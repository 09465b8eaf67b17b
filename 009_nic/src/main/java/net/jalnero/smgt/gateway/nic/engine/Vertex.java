/*
 * Represents a graph node that wraps one NetworkData type and keeps its outgoing Edge objects,
 * added through addEdge. Equality and hashing depend only on the wrapped type, never on edges, so
 * getEdge matches a destination by its type.
 */
package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;

public class Vertex {
   private static final int GROUP_INITIAL_CAPACITY = 5;

   private NetworkData dataType;

   // list of Edges
   private List toEdges;
   /**
    * The list is created lazily with room for five edges, and repeated edges are not filtered.
    */
   protected void addEdge(Edge e) {
      if (toEdges == null) {
         toEdges = new ArrayList(GROUP_INITIAL_CAPACITY);
      }
      toEdges.add(e);
   }

   public boolean equals(Object obj) {
      if (this == obj) return true;
      
      // A failed cast, or a null argument reaching other.dataType, is caught and yields false.
      try {
         Vertex other = (Vertex)obj;
         if ((dataType == null) ? (other.dataType == null) :
             dataType.equals(other.dataType)) {
            return true;
         }
         return false;
      } catch (Exception x) {}
      return false;
   }
   
   public int hashCode() {
      return (dataType == null) ? 0 : dataType.hashCode();
   }

   public NetworkData getDataType() {
      return dataType;
   }

   /**
    * Scans edges in insertion order and returns the first whose target equals dest, or null when
    * there are none.
    */
   public Edge getEdge(Vertex dest) {
      if ((toEdges != null) && (toEdges.size() > 0)) {
         Iterator i = toEdges.iterator();
         while (i.hasNext()) {
            Edge e = (Edge)i.next();
            if (e.getToVertex().equals(dest)) {
               return e;
            }
         }
      }
      return null;
   }

   public String getName() {
      return dataType.getTypeName();
   }
   
   public String toString() {
      return getName();
   }
   
   public Vertex(String dataTypeName)
         throws IllegalArgumentException {
      // The factory's checked failure is rethrown as an unchecked IllegalArgumentException naming
      // the type.
      try {
         dataType =
               NetworkDataFactory.instantiate(dataTypeName,null);
      } catch (DataCorruptedException x) {
         throw new IllegalArgumentException("Couldn't create vertex " +
                                            dataTypeName + " due to " + x);
      }
   }

   public Vertex(NetworkData aDataType) {
      dataType = aDataType;
   }

}// Vertex
