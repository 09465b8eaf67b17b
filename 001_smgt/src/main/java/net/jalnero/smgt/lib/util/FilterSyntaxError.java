package net.jalnero.smgt.lib.util;

/**
 * The exception signifying that the Filter class saw a problem filter.
 *
 */
public class FilterSyntaxError extends Exception {
  public FilterSyntaxError(String msg) {
    super(msg);
  }
}
