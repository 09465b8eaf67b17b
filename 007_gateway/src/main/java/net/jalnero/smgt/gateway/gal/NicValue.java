package net.jalnero.smgt.gateway.gal;

import java.util.List;
import java.util.Map;

/**
 * NicValue represents the value information returned from a data resolution lookup.
 * <p>
 * This class contains the final result and a derivation path map containing the results of each transformation along the way.
 *
 */
public class NicValue
{
  private String value;               // The resultant value.
  /**
   * Maps a data type name to a List of String values.
   */
  private Map interimValues;   // Map of String -> List of String (Strings for each derivation step.)

  // ----------------------- Public Methods ------------------------

  /**
   * Return the final value for the data lookup.
   *
   * @return a string containing the final value
   */
  public String getValue()
  {
    return this.value;
  }

  /**
   * Return a map containing the values of all derivations steps.
   *
   * @return an instance of Map containing all the derivation strings
   */
  public Map getAllIntermediateValues()
  {
    return interimValues;
  }

  /**
   * Return a list of values associated with this data type name.
   *
   * @param dataTypeName the data type name whose value is to be retrieved
   * @return an array of string contsaining the value mapped to dataTypeName.
   */
  public String[] getIntermediateValues(String dataTypeName)
  {
    // Returns null when there is no derivation map or no entry for the type.
    if (interimValues == null) return null;

    List values = (List) interimValues.get(dataTypeName);
    if (values == null) return null;
    // Copies into a new array, so changes to the array do not reach the stored list.
    String[] valAry = new String[values.size()];
    values.toArray(valAry);
    return valAry;
  }

  /**
   * Return a single value associated with this dataTypeName.
   *
   * @param dataTypeName the data type name whose value is to be retrieved
   * @return a string containing the first value mapped to dataTypeName.
   */
  public String getIntermediateValue(String dataTypeName)
  {
    if (interimValues == null) return null;

    List values = (List) interimValues.get(dataTypeName);
    if (values == null) return null;
    // An entry holding an empty list throws IndexOutOfBoundsException.
    return (String) values.get(0);
  }

  /**
   * Return a String representing this instance of NicValue.
   *
   * @return a string representing this NicValue
   */
  public String toString()
  {
    return this.getValue();
  }

  /**
   * Check if this instance of NicValue contains the same value as another instance.
   *
   * @param o Another NicValue object to compare to.
   * @return true if the two object are equal; otherwise false.
   */
  public boolean equals(Object o)
  {
    try {
      NicValue oVal = (NicValue) o;

      // Check the string values first.
      return oVal != null && (value == null ? oVal.value == null : value.equals(oVal.value));

    } catch (ClassCastException x) {
      return false; // Not the same kind of object. Automatically not equals.
    }
  }

  /**
   * Return a hash code value for this NicValue.
   *
   * @return a hash code value for this NicValue
   */
  public int hashCode()
  {
    // A null value hashes to 0, consistent with equals treating null values as equal.
    return value == null ? 0 : value.hashCode();
  }

  // --------------- End of Public Methods ---------------


  // ---------------- Private Methods ------------------

  private final void initFields()
  {
    value = null;
  }

  // ------------- Constructor Methods ---------------

  /**
   * Constructs an instance of NicValue with the specified value string and the derivation map.
   *
   * @param newVal a String of the final value
   * @param steps  a map of the derivation values
   */
  public NicValue(String newVal, Map steps)
  {
    this.initFields();
    value = newVal;
    interimValues = steps;
  }

  /**
   * Constructs an instance of NicValue with the specified string value.
   * <p>
   *
   * @param newVal a String to be used as the data value
   */
  public NicValue(String newVal)
  {
    // interimValues stays null, so both intermediate-value getters return null.
    this.initFields();
    value = newVal;
  }
}
