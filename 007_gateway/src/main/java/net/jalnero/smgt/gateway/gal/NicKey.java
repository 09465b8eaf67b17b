package net.jalnero.smgt.gateway.gal;

import java.util.Calendar;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * NicKey represents the query information used as a key for NIC operations.
 * <p>
 * This includes the key string and 0 or more constraints which consist of constraint type and string pairs.
 *
 */
public class NicKey implements Comparable
{
  /**
   * Expiration time used to indicate the TTL of this NicKey is ignored.
   */
  public static final long IGNORE_TIME = -1;
  /**
   * Time constant used as TTL of NicKey. This is used when the NicKey should be kept as long as it can.
   */
  public static final long FOREVER = Long.MAX_VALUE;

  private String key;             // Primary value to search for.
  private SortedMap constraints;  // Constraint list.
  /**
   * Absolute expiry in the ms scale of getCurrentTimeGMT; IGNORE_TIME (-1) means no expiry.
   */
  private long timeToLive;        // The epoch time that this NicKey expires. Default to IGNORE_TIME.

  // ---------- Member Functions ----------

  /**
   * Add a constraint to this NicKey.
   * <p>
   *
   * @param name  constraint type name
   * @param value constraint value
   */
  public void addConstraint(String name, String value)
  {
    if (constraints == null)
      constraints = new TreeMap();

    // Only the name is trimmed, so " realm" and "realm" are the same constraint and the later
    // value wins. The TreeMap keeps names sorted, so equals, hashCode and toString do not depend
    // on insertion order.
    constraints.put(name.trim(), value);
  }

  /**
   * Check if this instance of NicKey contains the same value as another instance.
   *
   * @param o Another object to compare to.
   * @return true if the two object are equal; otherwise false.
   */
  public boolean equals(Object o)
  {
    // timeToLive takes no part in equality, although compareTo does use it.
    try {
      if (o == null) return false;
      NicKey oKey = (NicKey) o;

      // Check both string key values.
      if (key == null ? oKey.key != null : !key.equals(oKey.key)) return false;

      // String key matched, check that both constraints are equal, or both nulls
      return (constraints == null ? oKey.constraints == null : constraints.equals(oKey.constraints));

    } catch (ClassCastException x) {
      return false; // Not the same kind of object. Automatically not equals.
    }
  }

  /**
   * Return the SortedMap of constraints.
   *
   * @return a SortedMap of constraints
   */
  public SortedMap getConstraints()
  {
    return constraints;
  }

  /**
   * Return the key string of this NicKey.
   *
   * @return a string representing the key
   */
  public String getKey()
  {
    return key;
  }

  /**
   * Return a hash code value for this NicKey instance. This method returns the hash code value for the underlying string representation of the key combined with the hashcode for the NicKey constraints.
   *
   * @return a hash code value for this NicKey
   */
  public int hashCode()
  {
    // Requires a non-null key.
    int hash = key.hashCode();

    if (constraints != null)
      hash ^= constraints.hashCode();

    return hash;
  }

  /**
   * Return a String representation of this NicKey instance.
   *
   * @return a string representation of this NicKey
   */
  public String toString()
  {
    // Example: key "joe" with constraint realm=x gives "joe{realm=x}".
    return getKey() + ((constraints != null) ? constraints.toString() : "");
  }

  /**
   * Returns the time to live in GMT in milliseconds.
   * <p>
   * getTimeToLive() returns directly from timeToLive, having no additional logic.
   * <p>
   *
   * @return the underlying time to live in member timeToLive
   */
  public long getTimeToLive()
  {
    return this.timeToLive;
  }

  /**
   * Calculates time to live in relative time and also set time to live in absolute (GMT) time.
   * <p>
   *
   * @param keyTtl                time to live in milliseconds to be used by this NicKey.
   * @param minimumTTLTobeMatched a second time to live in milliseconds; the smaller of the two is used.
   *                              IGNORE_TIME if only keyTtl is to be used.
   * @return the relative time to live in seconds.
   */
  public long setTimeToLive(long keyTtl, long minimumTTLTobeMatched)
  {
    // -1 is IGNORE_TIME. Example: keyTtl 30000 stores now+30000 and returns 30.
    if (minimumTTLTobeMatched == IGNORE_TIME) {
      // Only the key time is given. FOREVER is kept as is.
      if (keyTtl == FOREVER)
        timeToLive = keyTtl;
      else
        timeToLive = keyTtl + NicKey.getCurrentTimeGMT();
      return keyTtl / 1000; // Return the input time parameter as is, but adjust it to seconds.
    } else {
      // Use the smaller of the two times, relative to the current GMT time in milliseconds.
      long relTime = Math.min(keyTtl, minimumTTLTobeMatched);
      if (relTime == FOREVER)
        timeToLive = relTime;
      else
        timeToLive = relTime + NicKey.getCurrentTimeGMT();
      return relTime / 1000;
    }
  }

  /**
   * Returns the GMT time Epoch in milliseconds. The GMT Epoch is adjusted by standard GMT offset.
   *
   * @return GMT time in milliseconds
   */
  public static long getCurrentTimeGMT()
  {
    // Adjust for standard GMT offset.
    Calendar cal = Calendar.getInstance();
    // Subtracts only the standard zone offset, not daylight saving. At +1h the result is 3600000
    // ms below the UTC epoch. Setting and checking expiry both use this method, so they stay
    // consistent.
    return (cal.getTime().getTime() - cal.get(Calendar.ZONE_OFFSET));
  }

  /**
   * Check if this NicKey is already outdated. The epoch is counted in GMT.
   * <p>
   *
   * @return boolean indicating if the NicKey is already outdated.
   */
  public boolean isOutdated()
  {
    // A FOREVER key is also never outdated, because no current time exceeds Long.MAX_VALUE.
    if (timeToLive == IGNORE_TIME) return false; // -1 means this entry never expires.
    boolean outdated = false;
    if (timeToLive < NicKey.getCurrentTimeGMT())
      outdated = true;    // Time left is less than 0, so outdated.
    return outdated;
  }

  /**
   * Compares this key with the specified key for order.  Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
   * <p>
   *
   * @param anotherKey the NicKey instance to be compare to.
   * @return a negative integer, zero, or a positive integer as this key is less than, equal to, or greater than the specified key.
   */
  public int compareTo(Object anotherKey)
  {
    int cmp = 0;

    NicKey otherKey = (NicKey) anotherKey;

    // Expiry takes part only when both keys have one. Otherwise the order falls through to the key
    // string.
    if ((this.timeToLive != NicKey.IGNORE_TIME) && (otherKey.getTimeToLive() != NicKey.IGNORE_TIME))
      cmp = (new Long(this.timeToLive)).compareTo(new Long(otherKey.getTimeToLive()));

    // Same expiration time, compare the strings of the "key".
    if (cmp == 0) {
      // A null key string throws NullPointerException here.
      cmp = this.key.compareTo(otherKey.key);
      if (cmp == 0) {
        // they have the same timetolive and same key, check to see if there's any constraints.
        cmp = this.compareConstraints(anotherKey);
      }
    }

    return cmp;
  }

  // ---------- End of Member Functions ----------


  // ---------- Private Methods ----------

  private final int compareConstraints(Object anotherKey)
  {
    // A key with no constraints sorts before one that has them.
    SortedMap anotherConstraints = ((NicKey) anotherKey).constraints;
    int result = 0;

    if ((constraints != null) && (anotherConstraints != null)) { // if both have constraints, continue...
      Iterator it;

      // Check if both have the same constraints for the same constraintTypes.

      int thisSize = constraints.size();
      int anotherSize = ((NicKey) anotherKey).constraints.size();

      // Example: a key with 1 constraint sorts before one with 2, whatever the values.
      if (thisSize != anotherSize)
        return (thisSize < anotherSize) ? -1 : 1; // This is a shortcut, making the one with
      // less constraints to sort as less than the other.

      // Go through each of this constraint item and compare it with the same constraint type in the other.
      it = constraints.keySet().iterator();
      // Types are visited in sorted order. The first shared type with differing values decides the
      // result.
      while (it.hasNext()) {
        String cType = (String) it.next();
        if (anotherConstraints.containsKey(cType)) {
          result = ((String) constraints.get(cType)).compareTo((String) anotherConstraints.get(cType));
          if (result != 0) return result;
        }
      }

      // If the NicKeys have the same number of constraints & all shared constraint values matched,
      // compare the constraint types of each set in sorted order.
      Iterator ot = anotherConstraints.keySet().iterator();
      it = constraints.keySet().iterator();
      while (result == 0 && it.hasNext())
        result = ((String) it.next()).compareTo((String) ot.next());

    } else if ((constraints == null) && (anotherConstraints != null))
      result = -1;
    else if ((constraints != null) && (anotherConstraints == null))
      result = 1;

    return result;
  }

  private final void initFields()
  {
    key = null;
    constraints = null;
    // Every new NicKey starts with no constraints and no expiry.
    timeToLive = IGNORE_TIME;
  }

  // ---------- Constructor Methods ----------

  /**
   * Constructs an instance of NicKey containing the specified key string.
   *
   * @param aKey a string containing the key
   */
  public NicKey(String aKey)
  {
    this.initFields();

    this.key = aKey;
  }
}
