package net.jalnero.smgt.gateway.nic.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.StatisticsData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;

/**
 * Converts between StatisticsData and its CORBA form
 *
 */
public class StatisticsDataImpl {


  /**
   * This method will retrieve a StatisticsData from NicStatisticsData
   * @param data NicStatisticsData object to convert from
   * @return StatisticsData converted from NIC statistics
   * @throws DataCorruptedException
   */
  public static StatisticsData fromCORBA(NicStatisticsData data) throws DataCorruptedException {
  	
  	// Attribute names become map keys holding only the first value. A null componentStats throws
  	// NullPointerException.
  	Map newData = getData(data.componentStats); 
  	if ( newData != null) {
  		StatisticsData sd = new StatisticsData(newData);
  		sd.setComponentName(data.componentName);
  		return sd;
  	}
  	else {
  		return null;
  	}
    
  }
  
 /**
   * This method will extract StatisticsData from the array of StatisticsData
   * CORBA structs
   * @param dataAry NicStatisticsData array to convert from
   * @return List of StatisticsData converted from NIC statistics
   * @throws DataCorruptedException
   */
  public static List fromCORBA(NicStatisticsData[] dataAry) throws DataCorruptedException {
    // A null array gives an empty list, not null. Order follows the input array.
    List result = new ArrayList();
    if (dataAry != null) {
      int len = dataAry.length;
      for (int i = 0; i < len; i++) {
        StatisticsData data = fromCORBA(dataAry[i]);
        result.add(data);
      }
      return result;
    }else{
      return result;
    }
  }
  
  /**
   * Returns the map from the Attribute array
   * @param data attributes to read
   * @return map of each attribute name to its first value
   * @throws DataCorruptedException
   */
  private static final Map getData(Attr[] data) throws DataCorruptedException {
    // Duplicate names keep the last attribute's value. An attribute with an empty values array
    // throws ArrayIndexOutOfBoundsException.
    Map newData = new HashMap();
    for(int i = 0; i < data.length;i++) {
      newData.put(data[i].name, data[i].values[0]);
    }
    return newData;
  }
  
  /**
   * Converts a StatisticsData into its CORBA form; idMap is not used
   */
  public static NicStatisticsData toCORBA(StatisticsData sd, Map idMap) throws DataCorruptedException {

    // A null sd returns this object with its fields left at their defaults.
    NicStatisticsData corbaObj = new NicStatisticsData();
    
    if ( sd != null) {
    	Map stats = sd.getComponentStats();
        // Sized to the map, so the loop fills every slot exactly once.
        Attr []attrs = new Attr[stats.size()];
    	
        int i = 0;
    	for ( Iterator it = stats.entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry =(Map.Entry)it.next();
    		Attr attr = new Attr();
    		attr.name = (String)entry.getKey();
    		// Each value becomes a one-element array holding its toString(). getData reads back
    		// only that first element. A null value throws NullPointerException.
    		attr.values =  new String[] {entry.getValue().toString()}; 
    		attrs[i++] = attr;
    	}
    	
        corbaObj.componentName = sd.getComponentName();
        corbaObj.componentStats = attrs;
    	
    	return corbaObj;
    	
    }
    else {
    	return corbaObj;
    }
  	
  }

}
