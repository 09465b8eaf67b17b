package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.gateway.nic.data.NetworkData;

/**
 * A class that corresponds to a constraint associated with an edge.
 * Constraint restrict relationships between vertices by the conditions
 * that they must fulfill. Direct comparison between two constraint objects
 * can be performed using the equals method. This is useful when trying
 * to determine if two constraints correspond to the same fact. However,
 * in order to determine if a value corresponds to a constraint, use the isConstraintMet
 * method.
 *
 * @see Edge
 */

public class Constraint{

/**
 * Whether this constraint is mandatory.
 */
  private boolean mandatory;
/**
 * NetworkData values that fulfill this constraint.
 */
  private List values;
/**
 * The class corresponding to the data type that fulfills this constraint.
 */
  private NetworkData type;
/**
 * Used to add new values to a constraint.
 * @param newData the new value that is being added.
 */

  protected void addValue(NetworkData newData){
    // Types are matched by type name, not by NetworkData equality.
    if(!type.getTypeName().equals(newData.getTypeName())){
/*Values must have the same type as the constraint*/
      throw new IllegalArgumentException("Attempting to assign a value of type " +
        newData.getTypeName() + " to a constraint object of type " +
        type.getTypeName());
    }
/*
 * Only add the value if it is not already in the defined set of values.
 */
    if(!values.contains(newData)){
      values.add(newData);
    }
  }

/**
 * Compares two constraints. To be identical the constraints must have
 * the same data type and the same list of values.
 * @param o the Object that must be compared with this Constraint.
 * @return true if the compared constraints are identical.
 */
  public boolean equals(Object o){
    // Only type and the value list take part; mandatory is ignored. List.equals is
    // order-sensitive, so the same values in a different order are not equal. A null or
    // non-Constraint argument ends in the catch and yields false.
    if (this == o) return true;
    try {
      Constraint other = (Constraint) o;
      if (type == null ? other.type != null : !type.equals(other.type)) return false;
      if (values == null ? other.values != null : !values.equals(other.values)) return false;
      else return true;
    }
    catch (Exception e) {
      return false;
    }
  }

/**
 * Returns the type of data that is defined by this constraint as a NetworkData instance.
 * The returned type can be used to construct new constraint objects that deal with the same
 * type of data.
 * @return the data type corresponding to the constraint.
 */
  public NetworkData getType(){
    return type;
  }
/**
 * Returns the name of the data type recognized by this constraint. To find out more about the data
 * in question, a new instance of the NetworkData should be constructed.
 * @return the name of the data type corresponding to this constraint.
 * @see #getType()
 */
  public String getTypeName(){
     return type.getTypeName();
   }

  public int hashCode(){
    // Uses the same two fields as equals. The hash changes when addValue adds a value, so a
    // constraint held as a set or map key should not gain values afterwards.
    int hash = type.hashCode();
    hash = hash ^ values.hashCode();
    return hash;
  }

/**
 * Used to check if a constraint is met by a specific value.
 * @param data a value that we must verify.
 * @return true if the constraint is met.
 */
  public boolean isConstraintMet(NetworkData data){
/*If this is a dynamic selector, any entity of the same type can fulfill it.*/
    if(isDynamicSelector()){
      // A dynamic selector accepts any value whose type name matches.
      return getTypeName().equals(data.getTypeName());
    }
    else return values.contains(data);
  }
/**
 * Used to check if a constraint is met by any value in a list.
 * @param data list of items, each corresponding to the type of a constraint.
 * If any of them fulfill the constraint, we consider that the constraint was met.
 * @return true if the constraint is met.
 */
  public boolean isConstraintMet(List data){
    // An empty list never meets the constraint.
    Iterator it = data.iterator();
    while(it.hasNext()){
      if(isConstraintMet((NetworkData)it.next())) return true;
    }
    return false;
  }
/**
 * A constraint that is not initialized to a specific value is a dynamic selector.
 * Dynamic selectors are constraints such that that any entry of their speciified
 * type will satisfy them.
 * @return true if the constraints is a dynamic selector.
 */
  public boolean isDynamicSelector(){
    boolean dynamicSelector = false;
    // No values means a dynamic selector.
    if(values.size() == 0)dynamicSelector = true;
    return dynamicSelector;
  }
/**
 * Called to determine if this constraint is a required one.
 * @return true if this constraint is required.
 */
  public boolean isMandatory(){
    return mandatory;
  }
  public String toString(){
    // A leading "?" marks an optional constraint. A dynamic selector prints its type, otherwise
    // its values are printed.
    return ((mandatory)?"":"?") + ((values.size() == 0)?type.toString():values.toString());
  }
/**
 * Returns the first value of this constraint, or null if it has no values.
 *
 * @return the first value.
 */
  public NetworkData getFirstValue(){
    if(values.size() == 0) return null;
    else return (NetworkData)values.get(0);
  }
/**
 * Returns the list of values for this constraint.
 * To preserve the internal constraint state, the
 * returned list should NOT be modified.
 * @return a list of values for this constraint. If it is a dynamic selector,
 * the list may be empty.
 */
  protected List getValues(){
    return values;
  }

/*
 * Creates a constraint of the given data's type. A defined value becomes
 * the constraint's single value; an undefined one makes a dynamic selector.
 */
  public Constraint(NetworkData data, boolean mand){
    this.mandatory = mand;
    values = new ArrayList(2);
    // An undefined value serves directly as the type. A defined value becomes the sole value, and
    // a fresh instance from newInstance(null) serves as the type.
    if(data.isUndefined()){
      this.type = data;
    }
    else{
      this.type = data.newInstance(null);
      values.add(data);
    }
  }
}
