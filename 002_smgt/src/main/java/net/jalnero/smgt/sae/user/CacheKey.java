/*
 * Value key built from two integer ids and an optional label, with equals and hashCode kept
 * consistent so it can key hash-based maps.
 */
package net.jalnero.smgt.sae.user;

/**
 * A class representing a key caching object. 
 *
 */
public class CacheKey {

  private int primaryId;
  private int secondaryId;
  private String label;
 
 
  public boolean equals(Object otherObj) {
    if (this==otherObj) return true;
    // A null or non-CacheKey argument raises an exception in this block, and the catches below
    // turn it into false.
    try {
      CacheKey otherKey=(CacheKey)otherObj;
      if (this.primaryId!=otherKey.primaryId)
        return false;
      if (this.secondaryId!=otherKey.secondaryId)
        return false;
      if (this.label==null?otherKey.label!=null:!label.equals(otherKey.label))
        return false;
      return true;
    } catch (ClassCastException _e) {
    } catch (NullPointerException _e) {
    }
    return false;
  }


  public int hashCode() {
    // Multiplication binds tighter than XOR, so ids 2 and 3 give 174 ^ 261 = 427, while equal ids
    // cancel to 0 before the label hash is added.
    int hashCode=87*primaryId^87*secondaryId;
    if (label!=null)
      hashCode+=label.hashCode();
    
    return hashCode;
    
  }

  
  public CacheKey(int primaryId, int secondaryId, String label) {
    super();
    this.primaryId=primaryId;
    this.secondaryId=secondaryId;
    this.label=label;
  }

  
}
