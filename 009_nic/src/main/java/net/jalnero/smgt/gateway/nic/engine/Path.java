package net.jalnero.smgt.gateway.nic.engine;

import java.util.List;

/**
 * A class that constructs paths in the graph.
 */
public class Path {

   /**
    * Constructs a path based on the paths it passes in.
    * @param paths A list of paths.
    * @return A path that runs through the input paths.
    */
   public static ExecutablePath constructPath(List paths) {
      // Wraps a whole plan from getPath into one path.
      return new CompoundPath(paths);
   }

   /**
    * Constructs a base path.
    * @param e The edge the path is made of.
    * @return The ExecutablePath that corresponds to the edge.
    */
   public static ExecutablePath constructPath(Edge e) {
      // Base case: one edge, no segments.
      return new SingleEdgePath(e);
   }

   /**
    * Constructs a path by concatenating two subpaths.
    * @param p1 The first segment of the path.
    * @param p2 The second segment of the path.
    * @return The concatenated path.
    */
   public static ExecutablePath constructPath(ExecutablePath p1, ExecutablePath p2) {
      // Used by the transitive closure to chain a path into a path.
      return new TwoStepPath(p1, p2);
   }
}
